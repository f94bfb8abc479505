/*
 * Contract for creating several groups from a list of names.
 */
package com.galtaren.webapp.presenter;

import java.util.ArrayList;

public interface INewGroupsPresenter<V> extends IPresenter<V> {
    void createGroups(ArrayList<String> nameArray);
}
