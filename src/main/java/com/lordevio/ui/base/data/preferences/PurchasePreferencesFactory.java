package com.lordevio.ui.base.data.preferences;

import android.content.SharedPreferences;

public final class PurchasePreferencesFactory implements n.a.a {
  private final n.a.a<SharedPreferences> providerProvider;

  public PurchasePreferencesFactory(n.a.a<SharedPreferences> providerProvider) {
    this.providerProvider = providerProvider;
  }

  public static PurchasePreferencesFactory create(n.a.a<SharedPreferences> providerProvider) {
    return new PurchasePreferencesFactory(providerProvider);
  }

  /**
   * Builds straight from the given preferences, without any provider.
   */
  public static PurchasePreferences newInstance(SharedPreferences provider) {
    return new PurchasePreferences(provider);
  }

  @Override
  public PurchasePreferences get() {
    // Queries the provider on every call and builds a new PurchasePreferences; nothing is cached.
    return newInstance(providerProvider.get());
  }
}
