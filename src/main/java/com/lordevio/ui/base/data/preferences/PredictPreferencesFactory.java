package com.lordevio.ui.base.data.preferences;

import android.content.SharedPreferences;

public final class PredictPreferencesFactory implements n.a.a {
  private final n.a.a<h.d.d.e_2> dependencyProvider;

  private final n.a.a<SharedPreferences> preferencesProvider;

  public PredictPreferencesFactory(n.a.a<h.d.d.e_2> dependencyProvider,
      n.a.a<SharedPreferences> preferencesProvider) {
    this.dependencyProvider = dependencyProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public static PredictPreferencesFactory create(n.a.a<h.d.d.e_2> dependencyProvider,
      n.a.a<SharedPreferences> preferencesProvider) {
    return new PredictPreferencesFactory(dependencyProvider, preferencesProvider);
  }

  /**
   * Argument order matches the constructor: dependency first, then preferences.
   */
  public static PredictPreferences newInstance(h.d.d.e_2 dependency, SharedPreferences preferences) {
    return new PredictPreferences(dependency, preferences);
  }

  @Override
  public PredictPreferences get() {
    // Queries both providers on every call, dependency first, then preferences, and builds a new
    // instance each time.
    return newInstance(dependencyProvider.get(), preferencesProvider.get());
  }
}
