package com.galtaren.webapp.ui;

import android.content.Context;

/**
 * Base view contract: presenter creation, attach and detach hooks, plus a Context.
 */
public interface IMvpView {

    void createPresenters();

    void attachToPresenters();

    void detachFromPresenters();

    Context getContext();
}
