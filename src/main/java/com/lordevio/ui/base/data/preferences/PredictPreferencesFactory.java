package com.lordevio.ui.base.data.preferences;

import android.content.SharedPreferences;

import javax.inject.Provider;

public final class PredictPreferencesFactory implements Provider<PredictPreferences> {
  private final Provider<com.google.gson.Gson> gsonProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  public PredictPreferencesFactory(Provider<com.google.gson.Gson> gsonProvider,
      Provider<SharedPreferences> preferencesProvider) {
    this.gsonProvider = gsonProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public static PredictPreferencesFactory create(Provider<com.google.gson.Gson> gsonProvider,
      Provider<SharedPreferences> preferencesProvider) {
    return new PredictPreferencesFactory(gsonProvider, preferencesProvider);
  }

  /**
   * Argument order matches the constructor: gson first, then preferences.
   */
  public static PredictPreferences newInstance(com.google.gson.Gson gson, SharedPreferences preferences) {
    return new PredictPreferences(gson, preferences);
  }

  @Override
  public PredictPreferences get() {
    // Queries both providers on every call, gson first, then preferences, and builds a new
    // instance each time.
    return newInstance(gsonProvider.get(), preferencesProvider.get());
  }
}
