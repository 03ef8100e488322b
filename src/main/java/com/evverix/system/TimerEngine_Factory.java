/*
 * Builds TimerEngine objects from a StudyRepository, a SettingsStore and an Android Context, each
 * taken from its provider when get() is called. create wraps the three providers. newInstance
 * holds the constructor call, so callers with ready values can skip the providers.
 */
package com.evverix.system;

import android.content.Context;

import com.evverix.data.SettingsStore;
import com.evverix.domain.StudyRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TimerEngine_Factory implements Factory<TimerEngine> {
  private final Provider<StudyRepository> repositoryProvider;

  private final Provider<SettingsStore> preferencesProvider;

  private final Provider<Context> contextProvider;

  private TimerEngine_Factory(Provider<StudyRepository> repositoryProvider,
      Provider<SettingsStore> preferencesProvider, Provider<Context> contextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.preferencesProvider = preferencesProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public TimerEngine get() {
    // The argument order repository, preferences, context must match the TimerEngine constructor.
    // Each call builds a new engine, so any sharing depends on how callers scope this factory.
    return newInstance(repositoryProvider.get(), preferencesProvider.get(), contextProvider.get());
  }

  public static TimerEngine_Factory create(Provider<StudyRepository> repositoryProvider,
      Provider<SettingsStore> preferencesProvider, Provider<Context> contextProvider) {
    return new TimerEngine_Factory(repositoryProvider, preferencesProvider, contextProvider);
  }

  public static TimerEngine newInstance(StudyRepository repository, SettingsStore preferences,
      Context context) {
    return new TimerEngine(repository, preferences, context);
  }
}
