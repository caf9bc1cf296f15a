package com.lordevio.ui.base.data.preferences;

import android.content.SharedPreferences;

public final class FirebasePreferencesFactory implements n.a.a {
  private final n.a.a<SharedPreferences> providerProvider;

  public FirebasePreferencesFactory(n.a.a<SharedPreferences> providerProvider) {
    this.providerProvider = providerProvider;
  }

  public static FirebasePreferencesFactory create(n.a.a<SharedPreferences> providerProvider) {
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
