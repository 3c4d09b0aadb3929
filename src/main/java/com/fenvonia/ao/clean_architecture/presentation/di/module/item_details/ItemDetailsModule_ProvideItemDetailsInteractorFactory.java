/*
 * Adapts ItemDetailsModule.provideItemDetailsInteractor to Dagger's Factory interface so the graph
 * can request the interactor on demand. The constructor stores the module and one Provider per
 * dependency. get() pulls a value from each provider at call time and hands them to the static
 * method. That method invokes the module and rejects a null result through
 * Preconditions.checkNotNullFromProvides. Nothing is cached here: every get() reaches the module
 * again and builds a new ItemDetailsInteractorImpl.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.item_details;

import com.fenvonia.ao.clean_architecture.domain.file.FileInteractor;
import com.fenvonia.ao.clean_architecture.domain.item_details.ItemDetailsInteractor;
import com.fenvonia.ao.clean_architecture.domain.item_details.ItemDetailsRepository;
import com.fenvonia.ao.clean_architecture.domain.move_to_vault.MoveToVaultInteractor;
import com.fenvonia.ao.clean_architecture.domain.vault.VaultVersionedInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ItemDetailsModule_ProvideItemDetailsInteractorFactory implements Factory<ItemDetailsInteractor> {
  private final ItemDetailsModule module;

  private final Provider<ItemDetailsRepository> itemDetailsRepositoryProvider;

  private final Provider<FileInteractor> fileInteractorProvider;

  private final Provider<VaultVersionedInteractor> vaultVersionedInteractorProvider;

  private final Provider<MoveToVaultInteractor> moveToVaultInteractorProvider;

  public ItemDetailsModule_ProvideItemDetailsInteractorFactory(
      ItemDetailsModule module,
      Provider<ItemDetailsRepository> itemDetailsRepositoryProvider,
      Provider<FileInteractor> fileInteractorProvider,
      Provider<VaultVersionedInteractor> vaultVersionedInteractorProvider,
      Provider<MoveToVaultInteractor> moveToVaultInteractorProvider) {
    this.module = module;
    this.itemDetailsRepositoryProvider = itemDetailsRepositoryProvider;
    this.fileInteractorProvider = fileInteractorProvider;
    this.vaultVersionedInteractorProvider = vaultVersionedInteractorProvider;
    this.moveToVaultInteractorProvider = moveToVaultInteractorProvider;
  }

  /**
   * Providers are resolved here rather than in the constructor, so each call sees whatever the
   * upstream bindings return at that moment. The argument order must match the module method's
   * parameter list.
   */
  @Override
  public ItemDetailsInteractor get() {
    return provideItemDetailsInteractor(
        module,
        itemDetailsRepositoryProvider.get(),
        fileInteractorProvider.get(),
        vaultVersionedInteractorProvider.get(),
        moveToVaultInteractorProvider.get());
  }

  /**
   * Equivalent to the constructor and performs no null checks on the module or providers, so a
   * missing one surfaces only when get() runs.
   */
  public static ItemDetailsModule_ProvideItemDetailsInteractorFactory create(
      ItemDetailsModule module,
      Provider<ItemDetailsRepository> itemDetailsRepositoryProvider,
      Provider<FileInteractor> fileInteractorProvider,
      Provider<VaultVersionedInteractor> vaultVersionedInteractorProvider,
      Provider<MoveToVaultInteractor> moveToVaultInteractorProvider) {
    return new ItemDetailsModule_ProvideItemDetailsInteractorFactory(module, itemDetailsRepositoryProvider, fileInteractorProvider, vaultVersionedInteractorProvider, moveToVaultInteractorProvider);
  }

  /**
   * Usable without a Factory instance. A null return from the module becomes an exception here
   * instead of a null injected downstream.
   */
  public static ItemDetailsInteractor provideItemDetailsInteractor(ItemDetailsModule instance,
      ItemDetailsRepository itemDetailsRepository, FileInteractor fileInteractor,
      VaultVersionedInteractor vaultInteractor, MoveToVaultInteractor moveToVaultInteractor) {
    return Preconditions.checkNotNullFromProvides(instance.provideItemDetailsInteractor(itemDetailsRepository, fileInteractor, vaultInteractor, moveToVaultInteractor));
  }
}
