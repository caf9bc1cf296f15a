/*
 * Builds GiftPreferences objects from SharedPreferences taken from an injected Provider; the
 * constructor and create only store that provider for later use.
 */
package com.lordevio.ui.base.data.preferences;

import android.content.SharedPreferences;

import javax.inject.Provider;

public final class GiftPreferencesFactory implements Provider<GiftPreferences> {
  private final Provider<SharedPreferences> preferencesProvider;

  public GiftPreferencesFactory(Provider<SharedPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  public static GiftPreferencesFactory create(Provider<SharedPreferences> preferencesProvider) {
    return new GiftPreferencesFactory(preferencesProvider);
  }

  public static GiftPreferences newInstance(SharedPreferences preferences) {
    return new GiftPreferences(preferences);
  }

  @Override
  public GiftPreferences get() {
    // Asks the provider on every call and wraps its result, so each call returns a new
    // GiftPreferences.
    return newInstance(preferencesProvider.get());
  }
}
