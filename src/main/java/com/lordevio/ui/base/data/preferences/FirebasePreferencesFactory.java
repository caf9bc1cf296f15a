package com.lordevio.ui.base.data.preferences;

import android.content.SharedPreferences;

import javax.inject.Provider;

public final class FirebasePreferencesFactory implements Provider<FirebasePreferences> {
  private final Provider<SharedPreferences> providerProvider;

  public FirebasePreferencesFactory(Provider<SharedPreferences> providerProvider) {
    this.providerProvider = providerProvider;
  }

  public static FirebasePreferencesFactory create(Provider<SharedPreferences> providerProvider) {
    return new FirebasePreferencesFactory(providerProvider);
  }

  /**
   * Builds straight from the given preferences, without any provider.
   */
  public static FirebasePreferences newInstance(SharedPreferences provider) {
    return new FirebasePreferences(provider);
  }

  @Override
  public FirebasePreferences get() {
    // Queries the provider on every call and builds a new FirebasePreferences; nothing is cached.
    return newInstance(providerProvider.get());
  }
}
