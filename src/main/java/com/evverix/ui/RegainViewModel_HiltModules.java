/*
 * Registers RegainViewModel in two maps keyed lazily by its class. BindsModule maps the key to the
 * view model typed as ViewModel, and KeyModule maps the same key to true.
 */
package com.evverix.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RegainViewModel_HiltModules {
  private RegainViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(RegainViewModel.class)
    public abstract ViewModel binds(RegainViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(RegainViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
