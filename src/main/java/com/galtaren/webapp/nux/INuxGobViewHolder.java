/*
 * View contract that NuxPresenter checks with instanceof before showing or dismissing gobs.
 */
package com.galtaren.webapp.nux;

import com.galtaren.webapp.nux.component.gob.NuxGobComponent;

public interface INuxGobViewHolder extends INuxComponentViewHolder {

    public void displayGob(NuxGobComponent gob);

    public void dismissGob();
}
