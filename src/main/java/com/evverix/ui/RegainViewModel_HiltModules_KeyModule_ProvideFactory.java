/*
 * Supplies the true value that KeyModule registers for RegainViewModel, returned through one
 * shared factory instance.
 */
package com.evverix.ui;

import dagger.internal.Factory;

public final class RegainViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RegainViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RegainViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder delays creating the single instance until create() first runs, and Java's
   * class-initialization rules make that creation thread-safe.
   */
  private static final class InstanceHolder {
    static final RegainViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RegainViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
