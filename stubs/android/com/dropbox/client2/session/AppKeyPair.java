/*
 * Stand-in for the Dropbox SDK's AppKeyPair (com.dropbox.client2.session), which is not served
 * here. It is not the real SDK: it only holds the app key and secret the app passes.
 */
package com.dropbox.client2.session;

public class AppKeyPair {

    public final String key;
    public final String secret;

    public AppKeyPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
