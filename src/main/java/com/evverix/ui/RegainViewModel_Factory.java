/*
 * Builds RegainViewModel objects from five dependencies: a StudyRepository, a SettingsStore, a
 * TimerEngine, a UsageReader and an Android Context. get() resolves the five providers in that
 * order and hands the values to newInstance, which calls the constructor. The constructor is
 * private, so create is the public way to obtain the factory.
 */
package com.evverix.ui;

import android.content.Context;

import com.evverix.data.SettingsStore;
import com.evverix.domain.StudyRepository;
import com.evverix.system.TimerEngine;
import com.evverix.system.UsageReader;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RegainViewModel_Factory implements Factory<RegainViewModel> {
  private final Provider<StudyRepository> repositoryProvider;

  private final Provider<SettingsStore> storeProvider;

  private final Provider<TimerEngine> timerEngineProvider;

  private final Provider<UsageReader> usageReaderProvider;

  private final Provider<Context> contextProvider;

  private RegainViewModel_Factory(Provider<StudyRepository> repositoryProvider,
      Provider<SettingsStore> storeProvider, Provider<TimerEngine> timerEngineProvider,
      Provider<UsageReader> usageReaderProvider, Provider<Context> contextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.storeProvider = storeProvider;
    this.timerEngineProvider = timerEngineProvider;
    this.usageReaderProvider = usageReaderProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public RegainViewModel get() {
    // Each provider is queried once per call, so one get() yields one view model. If any provider
    // throws, no view model is built and the values already fetched are dropped.
    return newInstance(repositoryProvider.get(), storeProvider.get(), timerEngineProvider.get(), usageReaderProvider.get(), contextProvider.get());
  }

  public static RegainViewModel_Factory create(Provider<StudyRepository> repositoryProvider,
      Provider<SettingsStore> storeProvider, Provider<TimerEngine> timerEngineProvider,
      Provider<UsageReader> usageReaderProvider, Provider<Context> contextProvider) {
    return new RegainViewModel_Factory(repositoryProvider, storeProvider, timerEngineProvider, usageReaderProvider, contextProvider);
  }

  /**
   * The parameter order must follow the RegainViewModel constructor. Adding a dependency means
   * changing the fields, get, create and this method together.
   */
  public static RegainViewModel newInstance(StudyRepository repository, SettingsStore store,
      TimerEngine timerEngine, UsageReader usageReader, Context context) {
    return new RegainViewModel(repository, store, timerEngine, usageReader, context);
  }
}
