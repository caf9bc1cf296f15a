package com.lordevio.ui.base.data.preferences;

import android.content.SharedPreferences;

import javax.inject.Provider;

public final class PredictPreferencesFactory implements Provider<PredictPreferences> {
  private final Provider<com.google.gson.Gson> dependencyProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  public PredictPreferencesFactory(Provider<com.google.gson.Gson> dependencyProvider,
      Provider<SharedPreferences> preferencesProvider) {
    this.dependencyProvider = dependencyProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public static PredictPreferencesFactory create(Provider<com.google.gson.Gson> dependencyProvider,
      Provider<SharedPreferences> preferencesProvider) {
    return new PredictPreferencesFactory(dependencyProvider, preferencesProvider);
  }

  /**
   * Argument order matches the constructor: dependency first, then preferences.
   */
  public static PredictPreferences newInstance(com.google.gson.Gson dependency, SharedPreferences preferences) {
    return new PredictPreferences(dependency, preferences);
  }

  @Override
  public PredictPreferences get() {
    // Queries both providers on every call, dependency first, then preferences, and builds a new
    // instance each time.
    return newInstance(dependencyProvider.get(), preferencesProvider.get());
  }
}
