/*
 * Builds FirebasePreferences objects from SharedPreferences taken from an injected Provider; the
 * constructor and create only store that provider for later use.
 */
package com.lordevio.ui.base.data.preferences;

import android.content.SharedPreferences;

import javax.inject.Provider;

public final class FirebasePreferencesFactory implements Provider<FirebasePreferences> {
  private final Provider<SharedPreferences> preferencesProvider;

  public FirebasePreferencesFactory(Provider<SharedPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  public static FirebasePreferencesFactory create(Provider<SharedPreferences> preferencesProvider) {
    return new FirebasePreferencesFactory(preferencesProvider);
  }

  public static FirebasePreferences newInstance(SharedPreferences preferences) {
    return new FirebasePreferences(preferences);
  }

  @Override
  public FirebasePreferences get() {
    // Asks the provider on every call and wraps its result, so each call returns a new
    // FirebasePreferences.
    return newInstance(preferencesProvider.get());
  }
}
