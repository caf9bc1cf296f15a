package com.lordevio.ui.base.data.preferences;

import android.content.SharedPreferences;

import javax.inject.Provider;

public final class NotifyPreferencesFactory implements Provider<NotifyPreferences> {
  private final Provider<SharedPreferences> providerProvider;

  public NotifyPreferencesFactory(Provider<SharedPreferences> providerProvider) {
    this.providerProvider = providerProvider;
  }

  public static NotifyPreferencesFactory create(Provider<SharedPreferences> providerProvider) {
    return new NotifyPreferencesFactory(providerProvider);
  }

  /**
   * Builds straight from the given preferences, without any provider.
   */
  public static NotifyPreferences newInstance(SharedPreferences provider) {
    return new NotifyPreferences(provider);
  }

  @Override
  public NotifyPreferences get() {
    // Queries the provider on every call and builds a new NotifyPreferences; nothing is cached.
    return newInstance(providerProvider.get());
  }
}
