/*
 * Fills four fields of a RegainAccessibilityService (repository, settings, timer and usage reader)
 * from providers held since construction. The constructor is private, so create is the only way to
 * build the injector. injectMembers pulls one value from each provider and writes it through a
 * static setter for each field. The setters assign the fields directly, so those fields cannot be
 * private in RegainAccessibilityService.
 */
package com.evverix.system;

import com.evverix.data.SettingsStore;
import com.evverix.domain.StudyRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class RegainAccessibilityService_MembersInjector implements MembersInjector<RegainAccessibilityService> {
  private final Provider<StudyRepository> repositoryProvider;

  private final Provider<SettingsStore> settingsProvider;

  private final Provider<TimerEngine> timerProvider;

  private final Provider<UsageReader> usageProvider;

  private RegainAccessibilityService_MembersInjector(Provider<StudyRepository> repositoryProvider,
      Provider<SettingsStore> settingsProvider, Provider<TimerEngine> timerProvider,
      Provider<UsageReader> usageProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
    this.timerProvider = timerProvider;
    this.usageProvider = usageProvider;
  }

  @Override
  public void injectMembers(RegainAccessibilityService instance) {
    // Fields are set in the order repository, settings, timer, usage. If one provider's get()
    // throws, the fields after it stay unset.
    injectRepository(instance, repositoryProvider.get());
    injectSettings(instance, settingsProvider.get());
    injectTimer(instance, timerProvider.get());
    injectUsage(instance, usageProvider.get());
  }

  public static MembersInjector<RegainAccessibilityService> create(
      Provider<StudyRepository> repositoryProvider, Provider<SettingsStore> settingsProvider,
      Provider<TimerEngine> timerProvider, Provider<UsageReader> usageProvider) {
    return new RegainAccessibilityService_MembersInjector(repositoryProvider, settingsProvider, timerProvider, usageProvider);
  }

  public static void injectRepository(RegainAccessibilityService instance,
      StudyRepository repository) {
    instance.repository = repository;
  }

  public static void injectSettings(RegainAccessibilityService instance, SettingsStore settings) {
    instance.settings = settings;
  }

  public static void injectTimer(RegainAccessibilityService instance, TimerEngine timer) {
    instance.timer = timer;
  }

  public static void injectUsage(RegainAccessibilityService instance, UsageReader usage) {
    instance.usage = usage;
  }
}
