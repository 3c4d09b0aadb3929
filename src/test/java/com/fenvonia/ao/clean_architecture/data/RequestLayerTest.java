/*
 * Drives the app's data layer directly, with objects taken from its own dependency module after
 * the real login flow has reached the PIN screen. Each test calls one repository, API or service
 * and checks either the mapped result or error, or the side effect it leaves: the saved auth
 * token, an event on the app's bus, or a row in the content provider. Asynchronous work is waited
 * on with RxJava's blocking and test helpers, or with mHost.runUntil when it goes through a
 * service.
 */
package com.fenvonia.ao.clean_architecture.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.AppTestBase;
import com.fenvonia.ao.clean_architecture.data.net.api.InviteApi;
import com.fenvonia.ao.clean_architecture.data.net.api.RelationshipApi;
import com.fenvonia.ao.clean_architecture.data.relationship.RelationshipRepositoryImpl;
import com.fenvonia.ao.clean_architecture.data.relationship.entities.RelationshipDomainEntityMapper;
import com.fenvonia.ao.clean_architecture.data.util.UserShortNameCreator;
import com.fenvonia.ao.clean_architecture.domain.auth.entities.AuthResult;
import com.fenvonia.ao.clean_architecture.domain.exceptions.DefaultException;
import com.fenvonia.ao.clean_architecture.domain.exceptions.UserNotAuthorizedException;
import com.fenvonia.ao.clean_architecture.presentation.di.CompatDIModule;
import com.fenvonia.ao.eventbus.BusProvider;
import com.fenvonia.ao.eventbus.userevents.UserInfoLoadedEvent;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.services.AOService;
import com.fenvonia.ao.ui.PinCodeActivity;
import com.fenvonia.ao.utils.PrefsUtils;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.TimeUnit;

import io.reactivex.observers.TestObserver;
import retrofit2.HttpException;

/** The request and data layers against the stand-in server, after the app's own login (alice reaches the PIN screen). */
public class RequestLayerTest extends AppTestBase {

    /**
     * The app's own module: repositories and APIs built from it share the app's Retrofit, auth
     * holder and exception mapper.
     */
    private CompatDIModule mDi;

    @Override
    @Before
    public void setUp() {
        // super.setUp makes a fresh host whose preferences point at mHost.server; the login below
        // then goes through the splash and login screens.
        super.setUp();
        mHost.login("demo", "alice", "Alice-pass1");
        // Waits up to 20 s for the PIN screen, so every test starts with alice's password accepted
        // but her PIN not yet entered.
        assertTrue(mHost.runUntil(() -> mHost.top() instanceof PinCodeActivity, 20000));
        mDi = AOApplication.getApplication(mHost.app).getCompatDIModule();
    }

    @Test
    public void authRepositoryLogsInWithThePin() {
        // Blocks until the server answers; 1234 is alice's PIN, the same one loginToMain enters.
        AuthResult result = mDi.getAuthRepository().verifyPinCodeOnServer("1234", true, false).blockingGet();

        assertEquals("alice", result.getCompatUserLoginEvent().getSystemUserName());
        // The token in the result equals the one in the preferences, which shows the repository
        // stored it.
        assertEquals(result.getCompatUserLoginEvent().getAuthToken(), PrefsUtils.getUserAuthToken());
    }

    @Test
    public void wrongPinIsMappedToTheServersMessage() {
        // test() subscribes without blocking; the observer is then given up to 10 s to finish.
        TestObserver<AuthResult> login = mDi.getAuthRepository().verifyPinCodeOnServer("9999", true, false).test();

        assertTrue(login.awaitTerminalEvent(10, TimeUnit.SECONDS));
        // The server's refusal text reaches the DefaultException's message as it is.
        login.assertError(e -> e instanceof DefaultException && "The PIN is not correct".equals(e.getMessage()));
    }

    @Test
    public void unknownTokenIsMappedToNotAuthorized() {
        // The API is called directly with a token the server does not know; errors().get(0) throws
        // if the call succeeded instead of failing.
        Throwable error = mDi.getRetrofit().create(RelationshipApi.class).getUserRelations("no-such-token", "alice")
                .test().awaitCount(1).errors().get(0);

        assertTrue(error instanceof HttpException);
        // The raw HttpException is turned into the domain type with its own message, independent
        // of the server's text.
        DefaultException mapped = mDi.getExceptionMapper().transformHttpToDomain(error);
        assertTrue(mapped instanceof UserNotAuthorizedException);
        assertEquals("Please log in again", mapped.getMessage());
    }

    /**
     * The handler may run on another thread than the one polling in runUntil, so the field is
     * volatile.
     */
    public static class InfoListener {
        volatile UserInfoLoadedEvent event;

        @Subscribe
        public void onInfo(UserInfoLoadedEvent event) {
            this.event = event;
        }
    }

    @Test
    public void userInfoRequestReachesItsEvent() {
        // The name is changed on the server before the request, so only a reply fetched by this
        // test can carry it.
        mHost.server.store().user("alice").put("PersonalName", "Alice Archer-Smith");
        InfoListener listener = new InfoListener();
        BusProvider.getInstance().register(listener);

        AOService.getUserInfo(mHost.app, "alice", PrefsUtils.getUserAuthToken(), null);

        // runUntil steps the host, which starts the services the app asked for and idles the main
        // looper, until the event arrives or 10 s pass.
        assertTrue(mHost.runUntil(() -> listener.event != null, 10000));
        // Unregistered before the name check, so the listener leaves the bus even if that check
        // fails.
        BusProvider.getInstance().unregister(listener);
        assertEquals("Alice Archer-Smith", listener.event.getUserInfo().personalName);
    }

    @Test
    public void relationshipUpdateIsStoredAsProviderRows() {
        ((ObjectNode) mHost.server.store().list("relationships").get(0)).put("DisplayName", "Demo Team North");
        // Built by hand from the module's parts, so the test exercises the real repository with
        // the app's own Retrofit, mapper and data source.
        RelationshipRepositoryImpl repository = new RelationshipRepositoryImpl(mHost.app,
                new RelationshipDomainEntityMapper(new UserShortNameCreator()), mDi.getResourceManager(), mDi.getAuthHolder(),
                mDi.getRetrofit().create(RelationshipApi.class), mDi.getExceptionMapper(), mDi.getApplicationLogoutExecutor(),
                mDi.getUserRemovedExecutor(), mDi.getUserRelationshipDataSource(), mDi.getRetrofit().create(InviteApi.class));

        // blockingAwait returns false if 10 s pass first, and throws if the update fails.
        assertTrue(repository.updateRelationship("101").blockingAwait(10, TimeUnit.SECONDS));

        // try-with-resources closes the cursor; moveToFirst fails the test if no row for 101 was
        // written.
        try (Cursor c = mHost.app.getContentResolver().query(AoContract.RelationshipsContract.buildUri("101"), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Demo Team North", c.getString(c.getColumnIndexOrThrow("display_name")));
        }
    }
}
