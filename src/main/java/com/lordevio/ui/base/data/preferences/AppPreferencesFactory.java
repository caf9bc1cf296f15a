package com.lordevio.ui.base.data.preferences;

import android.content.SharedPreferences;

public final class AppPreferencesFactory implements n.a.a {
  private final n.a.a<SharedPreferences> providerProvider;

  public AppPreferencesFactory(n.a.a<SharedPreferences> providerProvider) {
    this.providerProvider = providerProvider;
  }

  public static AppPreferencesFactory create(n.a.a<SharedPreferences> providerProvider) {
    return new AppPreferencesFactory(providerProvider);
  }

  /**
   * Builds straight from the given preferences, without any provider.
   */
  public static AppPreferences newInstance(SharedPreferences provider) {
    return new AppPreferences(provider);
  }

  @Override
  public AppPreferences get() {
    // Queries the provider on every call and builds a new AppPreferences; nothing is cached.
    return newInstance(providerProvider.get());
  }
}
