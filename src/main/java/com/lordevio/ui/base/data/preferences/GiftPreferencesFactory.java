package com.lordevio.ui.base.data.preferences;

import android.content.SharedPreferences;

import javax.inject.Provider;

public final class GiftPreferencesFactory implements Provider<GiftPreferences> {
  private final Provider<SharedPreferences> providerProvider;

  public GiftPreferencesFactory(Provider<SharedPreferences> providerProvider) {
    this.providerProvider = providerProvider;
  }

  public static GiftPreferencesFactory create(Provider<SharedPreferences> providerProvider) {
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
