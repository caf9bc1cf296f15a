package com.lordevio.ui.base.data.preferences;

import android.content.SharedPreferences;

import javax.inject.Provider;

public final class AppPreferencesFactory implements Provider<AppPreferences> {
  private final Provider<SharedPreferences> providerProvider;

  public AppPreferencesFactory(Provider<SharedPreferences> providerProvider) {
    this.providerProvider = providerProvider;
  }

  public static AppPreferencesFactory create(Provider<SharedPreferences> providerProvider) {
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
