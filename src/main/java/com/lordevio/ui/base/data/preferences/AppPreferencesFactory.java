/*
 * Builds AppPreferences objects from SharedPreferences taken from an injected Provider; the
 * constructor and create only store that provider for later use.
 */
package com.lordevio.ui.base.data.preferences;

import android.content.SharedPreferences;

import javax.inject.Provider;

public final class AppPreferencesFactory implements Provider<AppPreferences> {
  private final Provider<SharedPreferences> preferencesProvider;

  public AppPreferencesFactory(Provider<SharedPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  public static AppPreferencesFactory create(Provider<SharedPreferences> preferencesProvider) {
    return new AppPreferencesFactory(preferencesProvider);
  }

  public static AppPreferences newInstance(SharedPreferences preferences) {
    return new AppPreferences(preferences);
  }

  @Override
  public AppPreferences get() {
    // Asks the provider on every call and wraps its result, so each call returns a new
    // AppPreferences.
    return newInstance(preferencesProvider.get());
  }
}
