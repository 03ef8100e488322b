/*
 * Supplies a RegainDao through Dagger's Factory interface: each get call pulls a RegainDatabase
 * from the held provider and passes it to the static dao method. That method asks
 * AppModule.INSTANCE for the DAO and throws if the module returns null.
 */
package com.evverix.data;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_DaoFactory implements Factory<RegainDao> {
  private final Provider<RegainDatabase> dbProvider;

  private AppModule_DaoFactory(Provider<RegainDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public RegainDao get() {
    return dao(dbProvider.get());
  }

  public static AppModule_DaoFactory create(Provider<RegainDatabase> dbProvider) {
    return new AppModule_DaoFactory(dbProvider);
  }

  public static RegainDao dao(RegainDatabase db) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.dao(db));
  }
}
