/*
 * Binds PubnubEventRepository to PubnubEventRepositoryImpl for a fragment-scoped component. The
 * implementation receives, in this order, the Android Context, the logout executor, the
 * FileInteractor, the conversation-history repository, the memo-update and file-preview subjects,
 * and the user repository. The memo-update and file-preview subject types are the same ones that
 * MemoModule's presenters request.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.pubnub_event;

import android.content.Context;

import com.fenvonia.ao.clean_architecture.data.pubnub_event.PubnubEventRepositoryImpl;
import com.fenvonia.ao.clean_architecture.domain.converse_history.ConverseHistoryRepository;
import com.fenvonia.ao.clean_architecture.domain.data_source.UserRelationshipDataSource;
import com.fenvonia.ao.clean_architecture.domain.file.FileInteractor;
import com.fenvonia.ao.clean_architecture.domain.pubnub_event.PubnubEventRepository;
import com.fenvonia.ao.clean_architecture.domain.user.UserRepository;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.UserRemovedExecutor;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.eventbus.UpdateFilePreviewEvent;
import com.fenvonia.ao.eventbus.msgevents.MemoUpdateEvent;
import com.fenvonia.ao.eventbus.msgevents.MessageDeletedEvent;

import dagger.Module;
import dagger.Provides;

import io.reactivex.subjects.PublishSubject;

@Module
public class PubnubEventModule {

    @Provides
    @FragmentScope
    PubnubEventRepository providePubnubEventRepository(Context context,
            ApplicationLogoutExecutor applicationLogoutExecutor, UserRemovedExecutor userRemovedExecutor,
            UserRelationshipDataSource userRelationshipDataSource, FileInteractor fileInteractor,
            PublishSubject<MessageDeletedEvent> messageDeletedEventSubject,
            ConverseHistoryRepository converseHistoryRepository, PublishSubject<MemoUpdateEvent> memoUpdateEventSubject,
            PublishSubject<UpdateFilePreviewEvent> updateFilePreviewEventSubject, UserRepository userRepository) {
        // Because the binding is fragment-scoped, a new repository is built for each new component
        // of that scope and reused for every injection within it.
        return new PubnubEventRepositoryImpl(context, applicationLogoutExecutor, fileInteractor, converseHistoryRepository,
                memoUpdateEventSubject, updateFilePreviewEventSubject, userRepository);
    }
}
