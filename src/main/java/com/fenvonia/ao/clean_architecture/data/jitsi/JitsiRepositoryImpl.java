/*
 * Provides the JitsiRepository implementation on top of BaseHttpRepository. The base class
 * receives the context, the session holder, the exception mapper and the logout and user-removed
 * executors. This class declares no fields or methods of its own, so all of its behavior comes
 * from the base class.
 */
package com.fenvonia.ao.clean_architecture.data.jitsi;

import android.content.Context;

import com.fenvonia.ao.clean_architecture.data.BaseHttpRepository;
import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.data.net.ExceptionMapper;
import com.fenvonia.ao.clean_architecture.data.net.api.JitsiApi;
import com.fenvonia.ao.clean_architecture.domain.jitsi.JitsiRepository;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.UserRemovedExecutor;

public class JitsiRepositoryImpl extends BaseHttpRepository implements JitsiRepository {

    public JitsiRepositoryImpl(Context context,
                               JitsiApi api,
                               AuthHolder authHolder,
                               JitsiEntityMapper mapper,
                               ExceptionMapper exceptionMapper,
                               ApplicationLogoutExecutor applicationLogoutExecutor,
                               UserRemovedExecutor userRemovedExecutor) {
        // The base class gets the collaborators it shares with other repositories, which read
        // mAuthHolder and the HTTP error handlers from it.
        super(context, authHolder, exceptionMapper, applicationLogoutExecutor, userRemovedExecutor);
    }
}
