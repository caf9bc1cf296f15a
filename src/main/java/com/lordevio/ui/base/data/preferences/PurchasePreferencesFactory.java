/*
 * Builds PurchasePreferences objects from SharedPreferences taken from the injected
 * providerProvider; the constructor and create only store it for later use.
 */
package com.lordevio.ui.base.data.preferences;

import android.content.SharedPreferences;

import javax.inject.Provider;

public final class PurchasePreferencesFactory implements Provider<PurchasePreferences> {
  private final Provider<SharedPreferences> providerProvider;

  public PurchasePreferencesFactory(Provider<SharedPreferences> providerProvider) {
    this.providerProvider = providerProvider;
  }

  public static PurchasePreferencesFactory create(Provider<SharedPreferences> providerProvider) {
    return new PurchasePreferencesFactory(providerProvider);
  }

  public static PurchasePreferences newInstance(SharedPreferences provider) {
    return new PurchasePreferences(provider);
  }

  @Override
  public PurchasePreferences get() {
    // Asks providerProvider on every call and wraps its result, so each call returns a new
    // PurchasePreferences.
    return newInstance(providerProvider.get());
  }
}
