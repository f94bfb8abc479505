package com.galtaren.webapp.util;

/**
 * A yes-or-no answer from an asynchronous check, such as whether an email is known or whether the
 * API can be reached.
 */
public interface BooleanCallback {

    void success();

    void failure();
}
