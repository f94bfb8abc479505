/*
 * Stand-in for the Dropbox SDK's DropboxAPI (com.dropbox.client2), which is not served here. It is
 * not the real SDK: it only holds the session the app passes and gives it back.
 */
package com.dropbox.client2;

public class DropboxAPI<SESS_T> {

    private final SESS_T mSession;

    public DropboxAPI(SESS_T session) {
        mSession = session;
    }

    public SESS_T getSession() {
        return mSession;
    }
}
