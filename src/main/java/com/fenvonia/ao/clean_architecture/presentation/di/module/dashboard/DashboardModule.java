/*
 * Builds the dashboard screen's presenters and interactor for a fragment-scoped component. The
 * three constructor values are fixed per module instance and are passed into both presenters.
 * Shared services such as ResourceManager, Router and the event subjects come from the graph. Both
 * presenters receive the same DashboardInteractor binding, which wraps the injected
 * DashboardRepository.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.dashboard;

import com.fenvonia.ao.clean_architecture.data.dashboard.DashboardRepository;
import com.fenvonia.ao.clean_architecture.domain.dashboard.DashboardInteractor;
import com.fenvonia.ao.clean_architecture.domain.dashboard.DashboardInteractorImpl;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.DashboardPresenter;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.DashboardType;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.contact_dashboard.ContactActionDashboardPresenter;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.entities.DashboardItemMapper;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.eventbus.historyevents.ConverseHistoryRefreshedEvent;
import com.fenvonia.ao.pubnub.models.NotifyContactAndDashboardListsPubnubEvent;
import com.fenvonia.ao.utils.eventdescriptor.EventDescriptor;

import dagger.Module;
import dagger.Provides;

import io.reactivex.subjects.PublishSubject;

@Module
@SuppressWarnings("WeakerAccess")
public class DashboardModule {

    /**
     * Set once at construction and never checked for null, so a null dashboardType or relationId
     * passes straight into the presenters.
     */
    private final EventDescriptor eventDescriptor;
    private final DashboardType dashboardType;
    private final String relationId;

    public DashboardModule(EventDescriptor eventDescriptor, DashboardType dashboardType, String relationId) {
        this.eventDescriptor = eventDescriptor;
        this.dashboardType = dashboardType;
        this.relationId = relationId;
    }

    @Provides
    @FragmentScope
    DashboardPresenter provideDashboardPresenter(ResourceManager resourceManager, DashboardInteractor dashboardInteractor,
                                                 PublishSubject<NotifyContactAndDashboardListsPubnubEvent> notifyContactListPublishSubject, Router router,
                                                 PublishSubject<ConverseHistoryRefreshedEvent> converseHistoryRefreshedEventPublishSubject) {
        // A new DashboardItemMapper is built for each presenter from the module's EventDescriptor
        // and the injected ResourceManager; it is not a graph binding, so it cannot be replaced
        // through injection. dashboardType and relationId go before the history-refresh subject in
        // the constructor call.
        return new DashboardPresenter(resourceManager, dashboardInteractor, new DashboardItemMapper(eventDescriptor, resourceManager),
                notifyContactListPublishSubject, router, dashboardType, relationId, converseHistoryRefreshedEventPublishSubject);
    }

    @Provides
    @FragmentScope
    ContactActionDashboardPresenter provideContactActionDashboardPresenter(ResourceManager resourceManager, DashboardInteractor dashboardInteractor,
                                                                           PublishSubject<NotifyContactAndDashboardListsPubnubEvent> notifyContactListPublishSubject, Router router) {

        // Same wiring as the dashboard presenter minus the history-refresh subject, so this
        // presenter gets no ConverseHistoryRefreshedEvent stream.
        return new ContactActionDashboardPresenter(resourceManager, dashboardInteractor, new DashboardItemMapper(eventDescriptor, resourceManager),
                notifyContactListPublishSubject, router, dashboardType, relationId);
    }

    @Provides
    @FragmentScope
    DashboardInteractor provideDashboardInteractor(DashboardRepository dashboardRepository) {
        // Under @FragmentScope, both presenters in one component share this single interactor
        // instance.
        return new DashboardInteractorImpl(dashboardRepository);
    }
}
