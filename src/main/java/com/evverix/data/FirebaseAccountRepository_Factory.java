/*
 * Builds FirebaseAccountRepository objects through Dagger's Factory interface. Each get call takes
 * a Context from the provider and constructs a new repository, so this class caches no instance.
 * create wraps a provider, and newInstance is the direct constructor path.
 */
package com.evverix.data;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FirebaseAccountRepository_Factory implements Factory<FirebaseAccountRepository> {
  private final Provider<Context> contextProvider;

  private FirebaseAccountRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public FirebaseAccountRepository get() {
    return newInstance(contextProvider.get());
  }

  public static FirebaseAccountRepository_Factory create(Provider<Context> contextProvider) {
    return new FirebaseAccountRepository_Factory(contextProvider);
  }

  public static FirebaseAccountRepository newInstance(Context context) {
    return new FirebaseAccountRepository(context);
  }
}
