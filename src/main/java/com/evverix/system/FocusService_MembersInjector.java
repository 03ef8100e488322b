/*
 * Sets the timer field of a FocusService to a TimerEngine taken from a provider. injectMembers
 * fetches the engine and passes it to the static injectTimer, which other code can also call
 * directly with a ready engine.
 */
package com.evverix.system;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class FocusService_MembersInjector implements MembersInjector<FocusService> {
  private final Provider<TimerEngine> timerProvider;

  private FocusService_MembersInjector(Provider<TimerEngine> timerProvider) {
    this.timerProvider = timerProvider;
  }

  @Override
  public void injectMembers(FocusService instance) {
    // A new get() runs on every injection, so whether services share one engine depends on how the
    // provider is scoped.
    injectTimer(instance, timerProvider.get());
  }

  public static MembersInjector<FocusService> create(Provider<TimerEngine> timerProvider) {
    return new FocusService_MembersInjector(timerProvider);
  }

  public static void injectTimer(FocusService instance, TimerEngine timer) {
    instance.timer = timer;
  }
}
