package com.galtaren.webapp.ui;

import android.net.Uri;

/**
 * View that receives the Uri of a chosen avatar image.
 */
public interface IAvatarView extends IMvpView {

  void setAvatarUri(Uri uri);
}
