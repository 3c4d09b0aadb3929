/*
 * Dagger Factory that builds DashboardPresenter. It holds the DashboardModule and five Providers,
 * resolves each one when get() is called, and passes the values to the module's provide method. It
 * matches the contact-action factory except for the extra ConverseHistoryRefreshedEvent subject
 * provider. The static create and provide methods let a component build the factory or call the
 * module without an instance of this class.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.dashboard;

import com.fenvonia.ao.clean_architecture.domain.dashboard.DashboardInteractor;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.DashboardPresenter;
import com.fenvonia.ao.eventbus.historyevents.ConverseHistoryRefreshedEvent;
import com.fenvonia.ao.pubnub.models.NotifyContactAndDashboardListsPubnubEvent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.PublishSubject;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DashboardModule_ProvideDashboardPresenterFactory implements Factory<DashboardPresenter> {
  // The module whose constructor values, dashboardType and relationId, every DashboardPresenter
  // from this factory receives.
  private final DashboardModule module;

  private final Provider<ResourceManager> resourceManagerProvider;

  private final Provider<DashboardInteractor> dashboardInteractorProvider;

  private final Provider<PublishSubject<NotifyContactAndDashboardListsPubnubEvent>> notifyContactListPublishSubjectProvider;

  private final Provider<Router> routerProvider;

  // The only dependency here beyond those of the contact-action factory; it is the presenter's
  // source of history-refresh events.
  private final Provider<PublishSubject<ConverseHistoryRefreshedEvent>> converseHistoryRefreshedEventPublishSubjectProvider;

  public DashboardModule_ProvideDashboardPresenterFactory(DashboardModule module,
      Provider<ResourceManager> resourceManagerProvider,
      Provider<DashboardInteractor> dashboardInteractorProvider,
      Provider<PublishSubject<NotifyContactAndDashboardListsPubnubEvent>> notifyContactListPublishSubjectProvider,
      Provider<Router> routerProvider,
      Provider<PublishSubject<ConverseHistoryRefreshedEvent>> converseHistoryRefreshedEventPublishSubjectProvider) {
    this.module = module;
    this.resourceManagerProvider = resourceManagerProvider;
    this.dashboardInteractorProvider = dashboardInteractorProvider;
    this.notifyContactListPublishSubjectProvider = notifyContactListPublishSubjectProvider;
    this.routerProvider = routerProvider;
    this.converseHistoryRefreshedEventPublishSubjectProvider = converseHistoryRefreshedEventPublishSubjectProvider;
  }

  @Override
  public DashboardPresenter get() {
    // All five providers are queried on every call, in parameter order; no presenter is kept, so
    // scoping to one per fragment component depends on how the caller holds this factory.
    return provideDashboardPresenter(module, resourceManagerProvider.get(), dashboardInteractorProvider.get(), notifyContactListPublishSubjectProvider.get(), routerProvider.get(), converseHistoryRefreshedEventPublishSubjectProvider.get());
  }

  public static DashboardModule_ProvideDashboardPresenterFactory create(DashboardModule module,
      Provider<ResourceManager> resourceManagerProvider,
      Provider<DashboardInteractor> dashboardInteractorProvider,
      Provider<PublishSubject<NotifyContactAndDashboardListsPubnubEvent>> notifyContactListPublishSubjectProvider,
      Provider<Router> routerProvider,
      Provider<PublishSubject<ConverseHistoryRefreshedEvent>> converseHistoryRefreshedEventPublishSubjectProvider) {
    // Same as the constructor; the six arguments are stored without any null checks.
    return new DashboardModule_ProvideDashboardPresenterFactory(module, resourceManagerProvider, dashboardInteractorProvider, notifyContactListPublishSubjectProvider, routerProvider, converseHistoryRefreshedEventPublishSubjectProvider);
  }

  public static DashboardPresenter provideDashboardPresenter(DashboardModule instance,
      ResourceManager resourceManager, DashboardInteractor dashboardInteractor,
      PublishSubject<NotifyContactAndDashboardListsPubnubEvent> notifyContactListPublishSubject,
      Router router,
      PublishSubject<ConverseHistoryRefreshedEvent> converseHistoryRefreshedEventPublishSubject) {
    // Forwards the five resolved values unchanged; a null presenter from the module method becomes
    // a NullPointerException here instead of being injected.
    return Preconditions.checkNotNullFromProvides(instance.provideDashboardPresenter(resourceManager, dashboardInteractor, notifyContactListPublishSubject, router, converseHistoryRefreshedEventPublishSubject));
  }
}
