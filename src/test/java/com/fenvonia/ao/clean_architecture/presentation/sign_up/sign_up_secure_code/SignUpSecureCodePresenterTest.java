package com.fenvonia.ao.clean_architecture.presentation.sign_up.sign_up_secure_code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.AppHost;
import com.fenvonia.ao.clean_architecture.domain.sing_up.SignUpInteractor;
import com.fenvonia.ao.clean_architecture.domain.sing_up.SignUpInteractorImpl;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.ViewCalls;
import com.fenvonia.ao.clean_architecture.presentation.di.CompatDIModule;
import com.fenvonia.ao.clean_architecture.presentation.sign_up.entities.SignUpSecurityCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

/** Sign-up's code step: an empty code is refused at once, a wrong one by the server; the emailed one goes on. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SignUpSecureCodePresenterTest {

    private static final String EMAIL = "new@demo.example";

    private AppHost mHost;
    private final ViewCalls mCalls = new ViewCalls();
    private final List<String> mRoutes = new ArrayList<>();
    private SignUpSecureCodePresenter mPresenter;

    @Before
    public void setUp() {
        mHost = new AppHost(RuntimeEnvironment.getApplication());
        AOApplication app = AOApplication.getApplication(mHost.app);
        app.recreateApplicationComponent();
        CompatDIModule di = app.getCompatDIModule();
        SignUpInteractor interactor = new SignUpInteractorImpl(di.getSignUpRepository());
        interactor.isEmailForNewUser(EMAIL).blockingGet();
        Router router = new Router(mHost.app) {
            @Override
            public void navigateToSignUp(String email, SignUpSecurityCode securityCode, String promoCode) {
                mRoutes.add(email + " " + securityCode.getAuthCode() + " " + promoCode);
            }
        };
        mPresenter = new SignUpSecureCodePresenter(interactor, router, di.getResourceManager(), EMAIL, "WELCOME");
        mPresenter.attachView(mCalls.view(SignUpSecureCodeView.class));
    }

    @After
    public void tearDown() {
        mPresenter.detachView();
        mHost.stop();
    }

    @Test
    public void onlyTheEmailedCodeGoesOn() {
        mPresenter.nextClicked("  ");
        assertEquals("Invalid Access Code", mCalls.last("showSecureCodeError"));

        mPresenter.nextClicked("000000");
        assertTrue(mHost.runUntil(() -> mCalls.has("showErrorMessage"), 10000));
        assertEquals("The code is not valid", mCalls.last("showErrorMessage"));
        assertTrue(mRoutes.isEmpty());

        mPresenter.nextClicked(" " + serverCode().path("Code").asText() + " ");
        assertTrue(mHost.runUntil(() -> !mRoutes.isEmpty(), 10000));
        assertEquals(EMAIL + " " + serverCode().path("AuthCode").asText() + " WELCOME", mRoutes.get(0));
    }

    private JsonNode serverCode() {
        for (JsonNode code : mHost.server.store().list("codes")) {
            if (EMAIL.equals(code.path("Extra").asText())) {
                return code;
            }
        }
        throw new AssertionError("no sign-up code for " + EMAIL);
    }
}
