/*
 * Dagger module that builds the feedback interactor over FeedbackRepository and passes it, with
 * ResourceManager, into the feedback presenter.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.feedback;

import com.fenvonia.ao.clean_architecture.domain.feedback.FeedbackInteractor;
import com.fenvonia.ao.clean_architecture.domain.feedback.FeedbackInteractorImpl;
import com.fenvonia.ao.clean_architecture.domain.feedback.FeedbackRepository;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.feedback.FeedbackPresenter;

import dagger.Module;
import dagger.Provides;

@Module
public class FeedbackModule {

    /**
     * Despite the method name, this binds FeedbackInteractor. Dagger keys bindings by return type,
     * so the name has no effect on resolution.
     */
    @Provides
    @FragmentScope
    FeedbackInteractor provideVaultInteractor(FeedbackRepository feedbackRepository) {
        return new FeedbackInteractorImpl(feedbackRepository);
    }

    /**
     * Scoped like the interactor, so within one component the presenter and the interactor are
     * each built once.
     */
    @Provides
    @FragmentScope
    FeedbackPresenter provideFeedbackPresenter(FeedbackInteractor interactor, ResourceManager resourceManager) {
        return new FeedbackPresenter(interactor, resourceManager);
    }
}
