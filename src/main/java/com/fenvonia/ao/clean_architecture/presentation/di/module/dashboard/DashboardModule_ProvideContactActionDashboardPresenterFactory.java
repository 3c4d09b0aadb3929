/*
 * Dagger Factory that builds ContactActionDashboardPresenter. It holds the DashboardModule and one
 * Provider per dependency, resolves all four on each get(), and forwards them to the module's
 * provide method. The static create method builds the factory, and the static provide method calls
 * the module directly, so a component can skip the instance.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.dashboard;

import com.fenvonia.ao.clean_architecture.domain.dashboard.DashboardInteractor;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.contact_dashboard.ContactActionDashboardPresenter;
import com.fenvonia.ao.pubnub.models.NotifyContactAndDashboardListsPubnubEvent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.PublishSubject;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DashboardModule_ProvideContactActionDashboardPresenterFactory implements Factory<ContactActionDashboardPresenter> {
  // The module instance whose eventDescriptor, dashboardType and relationId end up inside every
  // presenter this factory produces.
  private final DashboardModule module;

  private final Provider<ResourceManager> resourceManagerProvider;

  private final Provider<DashboardInteractor> dashboardInteractorProvider;

  // Kept as a Provider rather than the subject itself, so the subject is only looked up when get()
  // runs.
  private final Provider<PublishSubject<NotifyContactAndDashboardListsPubnubEvent>> notifyContactListPublishSubjectProvider;

  private final Provider<Router> routerProvider;

  public DashboardModule_ProvideContactActionDashboardPresenterFactory(DashboardModule module,
      Provider<ResourceManager> resourceManagerProvider,
      Provider<DashboardInteractor> dashboardInteractorProvider,
      Provider<PublishSubject<NotifyContactAndDashboardListsPubnubEvent>> notifyContactListPublishSubjectProvider,
      Provider<Router> routerProvider) {
    this.module = module;
    this.resourceManagerProvider = resourceManagerProvider;
    this.dashboardInteractorProvider = dashboardInteractorProvider;
    this.notifyContactListPublishSubjectProvider = notifyContactListPublishSubjectProvider;
    this.routerProvider = routerProvider;
  }

  @Override
  public ContactActionDashboardPresenter get() {
    // Providers are resolved in parameter order on every call, and nothing is cached here, so two
    // get() calls create two separate presenters with their own item mappers.
    return provideContactActionDashboardPresenter(module, resourceManagerProvider.get(), dashboardInteractorProvider.get(), notifyContactListPublishSubjectProvider.get(), routerProvider.get());
  }

  public static DashboardModule_ProvideContactActionDashboardPresenterFactory create(
      DashboardModule module, Provider<ResourceManager> resourceManagerProvider,
      Provider<DashboardInteractor> dashboardInteractorProvider,
      Provider<PublishSubject<NotifyContactAndDashboardListsPubnubEvent>> notifyContactListPublishSubjectProvider,
      Provider<Router> routerProvider) {
    // Equivalent to calling the constructor; the arguments are stored without null checks.
    return new DashboardModule_ProvideContactActionDashboardPresenterFactory(module, resourceManagerProvider, dashboardInteractorProvider, notifyContactListPublishSubjectProvider, routerProvider);
  }

  public static ContactActionDashboardPresenter provideContactActionDashboardPresenter(
      DashboardModule instance, ResourceManager resourceManager,
      DashboardInteractor dashboardInteractor,
      PublishSubject<NotifyContactAndDashboardListsPubnubEvent> notifyContactListPublishSubject,
      Router router) {
    // Every argument is passed through unchecked; only a null return from the module method is
    // caught, as a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideContactActionDashboardPresenter(resourceManager, dashboardInteractor, notifyContactListPublishSubject, router));
  }
}
