/*
 * Marker type for views that NuxPresenter can attach; it adds nothing to IMvpView.
 */
package com.galtaren.webapp.nux;

import com.galtaren.webapp.ui.IMvpView;

public interface INuxComponentViewHolder extends IMvpView {
}
