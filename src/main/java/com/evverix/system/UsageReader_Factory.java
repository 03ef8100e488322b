/*
 * Produces UsageReader objects, each wrapping the Context its provider returns when get() is
 * called. newInstance does the bare construction.
 */
package com.evverix.system;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UsageReader_Factory implements Factory<UsageReader> {
  private final Provider<Context> contextProvider;

  private UsageReader_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public UsageReader get() {
    // Asks the provider for a Context on every call and returns a new reader each time.
    return newInstance(contextProvider.get());
  }

  public static UsageReader_Factory create(Provider<Context> contextProvider) {
    return new UsageReader_Factory(contextProvider);
  }

  public static UsageReader newInstance(Context context) {
    return new UsageReader(context);
  }
}
