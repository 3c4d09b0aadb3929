/*
 * Dagger Factory that produces the RelationshipRepository binding declared in RepositoryModule.
 * The constructor, or the equivalent create, stores the module and one Provider per parameter of
 * the module method. Each get() asks every Provider for a value and hands the values to the static
 * provideRelationshipRepository, which calls the module and rejects a null result. The factory
 * caches nothing, so each get() runs the module method again and builds a new repository.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module;

import android.content.Context;

import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.data.net.ExceptionMapper;
import com.fenvonia.ao.clean_architecture.data.net.api.InviteApi;
import com.fenvonia.ao.clean_architecture.data.net.api.RelationshipApi;
import com.fenvonia.ao.clean_architecture.domain.data_source.UserRelationshipDataSource;
import com.fenvonia.ao.clean_architecture.domain.relationship.RelationshipRepository;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.UserRemovedExecutor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoryModule_ProvideRelationshipRepositoryFactory implements Factory<RelationshipRepository> {
  /**
   * Needed because the provide method is an instance method of the module. It is called on this
   * object every time get() runs.
   */
  private final RepositoryModule module;

  /**
   * Every Provider field is consulted on each get(). A scoped Provider hands back its cached
   * object, while an unscoped one creates a new value.
   */
  private final Provider<Context> contextProvider;

  private final Provider<AuthHolder> authHolderProvider;

  private final Provider<ExceptionMapper> exceptionMapperProvider;

  private final Provider<RelationshipApi> relationshipApiProvider;

  private final Provider<ApplicationLogoutExecutor> applicationLogoutExecutorProvider;

  private final Provider<ResourceManager> resourceManagerProvider;

  private final Provider<UserRemovedExecutor> userRemovedExecutorProvider;

  private final Provider<UserRelationshipDataSource> userRelationshipDataSourceProvider;

  private final Provider<InviteApi> inviteApiProvider;

  /**
   * Only stores references. No Provider is called until get(), so creating the factory does not
   * force any dependency to be built.
   */
  public RepositoryModule_ProvideRelationshipRepositoryFactory(RepositoryModule module,
      Provider<Context> contextProvider, Provider<AuthHolder> authHolderProvider,
      Provider<ExceptionMapper> exceptionMapperProvider,
      Provider<RelationshipApi> relationshipApiProvider,
      Provider<ApplicationLogoutExecutor> applicationLogoutExecutorProvider,
      Provider<ResourceManager> resourceManagerProvider,
      Provider<UserRemovedExecutor> userRemovedExecutorProvider,
      Provider<UserRelationshipDataSource> userRelationshipDataSourceProvider,
      Provider<InviteApi> inviteApiProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.authHolderProvider = authHolderProvider;
    this.exceptionMapperProvider = exceptionMapperProvider;
    this.relationshipApiProvider = relationshipApiProvider;
    this.applicationLogoutExecutorProvider = applicationLogoutExecutorProvider;
    this.resourceManagerProvider = resourceManagerProvider;
    this.userRemovedExecutorProvider = userRemovedExecutorProvider;
    this.userRelationshipDataSourceProvider = userRelationshipDataSourceProvider;
    this.inviteApiProvider = inviteApiProvider;
  }

  @Override
  public RelationshipRepository get() {
    // Java evaluates arguments left to right, so dependencies are resolved from context through to
    // inviteApi. If a Provider throws, the Providers after it are not called and no repository is
    // built.
    return provideRelationshipRepository(module, contextProvider.get(), authHolderProvider.get(), exceptionMapperProvider.get(), relationshipApiProvider.get(), applicationLogoutExecutorProvider.get(), resourceManagerProvider.get(), userRemovedExecutorProvider.get(), userRelationshipDataSourceProvider.get(), inviteApiProvider.get());
  }

  /**
   * Static equivalent of the constructor, taking the same ten arguments in the same order.
   */
  public static RepositoryModule_ProvideRelationshipRepositoryFactory create(
      RepositoryModule module, Provider<Context> contextProvider,
      Provider<AuthHolder> authHolderProvider, Provider<ExceptionMapper> exceptionMapperProvider,
      Provider<RelationshipApi> relationshipApiProvider,
      Provider<ApplicationLogoutExecutor> applicationLogoutExecutorProvider,
      Provider<ResourceManager> resourceManagerProvider,
      Provider<UserRemovedExecutor> userRemovedExecutorProvider,
      Provider<UserRelationshipDataSource> userRelationshipDataSourceProvider,
      Provider<InviteApi> inviteApiProvider) {
    return new RepositoryModule_ProvideRelationshipRepositoryFactory(module, contextProvider, authHolderProvider, exceptionMapperProvider, relationshipApiProvider, applicationLogoutExecutorProvider, resourceManagerProvider, userRemovedExecutorProvider, userRelationshipDataSourceProvider, inviteApiProvider);
  }

  /**
   * Usable without a factory when all ten values are already at hand. The four parameters whose
   * names end in Provider hold resolved objects, not Provider instances.
   */
  public static RelationshipRepository provideRelationshipRepository(RepositoryModule instance,
      Context context, AuthHolder authHolder, ExceptionMapper exceptionMapper,
      RelationshipApi relationshipApi,
      ApplicationLogoutExecutor applicationLogoutExecutorProvider,
      ResourceManager resourceManagerProvider, UserRemovedExecutor userRemovedExecutorProvider,
      UserRelationshipDataSource userRelationshipDataSourceProvider, InviteApi inviteApi) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null. The shown
    // module method always returns a new RelationshipRepositoryImpl, so the check passes. The call
    // compiles because this class shares the module's package and the method is package-private.
    return Preconditions.checkNotNullFromProvides(instance.provideRelationshipRepository(context, authHolder, exceptionMapper, relationshipApi, applicationLogoutExecutorProvider, resourceManagerProvider, userRemovedExecutorProvider, userRelationshipDataSourceProvider, inviteApi));
  }
}
