package com.fenvonia.ao;

public final class AOConstants {

    /** Ident of the company this build is branded for; empty lets the user enter it at login. */
    public static final String COMPANY_IDENT = "";

    private AOConstants() {
    }
}
