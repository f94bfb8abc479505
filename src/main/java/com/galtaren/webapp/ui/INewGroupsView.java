package com.galtaren.webapp.ui;

/**
 * Notified once groups have been created; no failure callback exists.
 */
public interface INewGroupsView extends IMvpView {
    void onGroupsCreated();
}
