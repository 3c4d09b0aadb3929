/*
 * Dagger Factory that yields RelationshipApi by handing the Retrofit from its provider to
 * ApiModule.provideRelationshipApi.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.api;

import com.fenvonia.ao.clean_architecture.data.net.api.RelationshipApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiModule_ProvideRelationshipApiFactory implements Factory<RelationshipApi> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ApiModule_ProvideRelationshipApiFactory(ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public RelationshipApi get() {
    // Resolves Retrofit afresh on each call and stores no result, so repeated get() calls build a
    // new proxy each time.
    return provideRelationshipApi(module, retrofitProvider.get());
  }

  public static ApiModule_ProvideRelationshipApiFactory create(ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideRelationshipApiFactory(module, retrofitProvider);
  }

  public static RelationshipApi provideRelationshipApi(ApiModule instance, Retrofit retrofit) {
    // A null return from the module method is turned into a NullPointerException here rather than
    // being injected.
    return Preconditions.checkNotNullFromProvides(instance.provideRelationshipApi(retrofit));
  }
}
