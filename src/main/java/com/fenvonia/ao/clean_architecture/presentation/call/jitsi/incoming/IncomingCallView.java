/*
 * Screen contract for an incoming call: caller details, opening the call screen, closing itself.
 */
package com.fenvonia.ao.clean_architecture.presentation.call.jitsi.incoming;

import com.fenvonia.ao.clean_architecture.presentation.BaseView;

public interface IncomingCallView extends BaseView {

    void showCallInfo(String title, String caller, boolean meeting);

    void openCallScreen();

    void closeScreen();
}
