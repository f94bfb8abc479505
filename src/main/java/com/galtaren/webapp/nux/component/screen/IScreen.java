/*
 * Component contract for a full screen: the class of its activity and a Parcelable bundle for it,
 * both readable and replaceable.
 */
package com.galtaren.webapp.nux.component.screen;

import android.os.Parcelable;

import com.galtaren.webapp.nux.component.IComponent;

public interface IScreen extends IComponent {

  Class<?> getActivityClass();
  Parcelable getBundle();
  void setActivityClass(Class<?> activityClass);
  void setBundle(Parcelable activityBundle);

}
