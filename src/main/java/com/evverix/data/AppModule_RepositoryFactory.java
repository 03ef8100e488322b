/*
 * Supplies the StudyRepository binding through Dagger's Factory interface: each get call takes a
 * RoomStudyRepository from the provider and passes it to the static repository method.
 */
package com.evverix.data;

import com.evverix.domain.StudyRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_RepositoryFactory implements Factory<StudyRepository> {
  private final Provider<RoomStudyRepository> implProvider;

  private AppModule_RepositoryFactory(Provider<RoomStudyRepository> implProvider) {
    this.implProvider = implProvider;
  }

  @Override
  public StudyRepository get() {
    return repository(implProvider.get());
  }

  public static AppModule_RepositoryFactory create(Provider<RoomStudyRepository> implProvider) {
    return new AppModule_RepositoryFactory(implProvider);
  }

  /**
   * Returns whatever AppModule.INSTANCE.repository gives for the implementation, typed as the
   * StudyRepository interface, and throws instead of returning null if the module method returns
   * null.
   */
  public static StudyRepository repository(RoomStudyRepository impl) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.repository(impl));
  }
}
