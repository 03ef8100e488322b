/*
 * Creates AccountViewModel objects from a FirebaseAccountRepository and a SavedStateHandle,
 * pulling both from providers on each get(). create stores the providers, and newInstance builds
 * the view model from values that are already resolved.
 */
package com.evverix.ui;

import androidx.lifecycle.SavedStateHandle;

import com.evverix.data.FirebaseAccountRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AccountViewModel_Factory implements Factory<AccountViewModel> {
  private final Provider<FirebaseAccountRepository> repositoryProvider;

  private final Provider<SavedStateHandle> savedProvider;

  private AccountViewModel_Factory(Provider<FirebaseAccountRepository> repositoryProvider,
      Provider<SavedStateHandle> savedProvider) {
    this.repositoryProvider = repositoryProvider;
    this.savedProvider = savedProvider;
  }

  @Override
  public AccountViewModel get() {
    // The repository is fetched before the handle, and both are passed in constructor order, so
    // every call yields a new view model.
    return newInstance(repositoryProvider.get(), savedProvider.get());
  }

  public static AccountViewModel_Factory create(
      Provider<FirebaseAccountRepository> repositoryProvider,
      Provider<SavedStateHandle> savedProvider) {
    return new AccountViewModel_Factory(repositoryProvider, savedProvider);
  }

  /**
   * Bypasses the providers entirely, so callers must supply a non-provider handle themselves.
   */
  public static AccountViewModel newInstance(FirebaseAccountRepository repository,
      SavedStateHandle saved) {
    return new AccountViewModel(repository, saved);
  }
}
