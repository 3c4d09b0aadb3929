/*
 * Dagger Factory that yields InviteApi by handing the Retrofit from its provider to
 * ApiModule.provideInviteApi.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.api;

import com.fenvonia.ao.clean_architecture.data.net.api.InviteApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiModule_ProvideInviteApiFactory implements Factory<InviteApi> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ApiModule_ProvideInviteApiFactory(ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public InviteApi get() {
    // Pulls a Retrofit from the provider on every call and caches nothing, so each get() runs the
    // module method again.
    return provideInviteApi(module, retrofitProvider.get());
  }

  public static ApiModule_ProvideInviteApiFactory create(ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideInviteApiFactory(module, retrofitProvider);
  }

  public static InviteApi provideInviteApi(ApiModule instance, Retrofit retrofit) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null,
    // because the binding is not marked @Nullable.
    return Preconditions.checkNotNullFromProvides(instance.provideInviteApi(retrofit));
  }
}
