/*
 * Binds the OnlinePresenceRepository interface to OnlinePresenceRepositoryImpl from the data
 * layer. The implementation is backed by a UserRelationshipDataSource bound elsewhere, and one
 * instance is kept per fragment-scoped component.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.online_presence;

import com.fenvonia.ao.clean_architecture.data.online_presence.OnlinePresenceRepositoryImpl;
import com.fenvonia.ao.clean_architecture.domain.data_source.UserRelationshipDataSource;
import com.fenvonia.ao.clean_architecture.domain.online_presence.OnlinePresenceRepository;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;

import dagger.Module;
import dagger.Provides;

@Module
public class OnlinePresenceModule {

    /**
     * Consumers request OnlinePresenceRepository, so the implementation type stays hidden behind
     * this binding.
     */
    @Provides
    @FragmentScope
    OnlinePresenceRepository provideOnlinePresenceRepository(UserRelationshipDataSource userRelationshipDataSource) {
        return new OnlinePresenceRepositoryImpl(userRelationshipDataSource);
    }
}
