/*
 * Builds NotifyPreferences objects from SharedPreferences taken from an injected Provider; the
 * constructor and create only store that provider for later use.
 */
package com.lordevio.ui.base.data.preferences;

import android.content.SharedPreferences;

import javax.inject.Provider;

public final class NotifyPreferencesFactory implements Provider<NotifyPreferences> {
  private final Provider<SharedPreferences> preferencesProvider;

  public NotifyPreferencesFactory(Provider<SharedPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  public static NotifyPreferencesFactory create(Provider<SharedPreferences> preferencesProvider) {
    return new NotifyPreferencesFactory(preferencesProvider);
  }

  public static NotifyPreferences newInstance(SharedPreferences preferences) {
    return new NotifyPreferences(preferences);
  }

  @Override
  public NotifyPreferences get() {
    // Asks the provider on every call and wraps its result, so each call returns a new
    // NotifyPreferences.
    return newInstance(preferencesProvider.get());
  }
}
