package com.lordevio.ui.base.data.preferences;

import android.content.SharedPreferences;

public final class GiftPreferencesFactory implements n.a.a {
  private final n.a.a<SharedPreferences> providerProvider;

  public GiftPreferencesFactory(n.a.a<SharedPreferences> providerProvider) {
    this.providerProvider = providerProvider;
  }

  public static GiftPreferencesFactory create(n.a.a<SharedPreferences> providerProvider) {
    return new GiftPreferencesFactory(providerProvider);
  }

  /**
   * Builds straight from the given preferences, without any provider.
   */
  public static GiftPreferences newInstance(SharedPreferences provider) {
    return new GiftPreferences(provider);
  }

  @Override
  public GiftPreferences get() {
    // Queries the provider on every call and builds a new GiftPreferences; nothing is cached.
    return newInstance(providerProvider.get());
  }
}
