/*
 * Mutable holder for one screen step: an activity class, a Parcelable bundle and a progress value.
 * The nested Builder collects these, and build() copies them into a new instance through the
 * protected constructor; afterwards the setters can replace any of them. getType always reports
 * NuxScreen.
 */
package com.galtaren.webapp.nux.component.screen;

import android.os.Parcelable;

import com.galtaren.webapp.nux.component.ComponentType;

public class NuxScreenComponent implements IScreen {

  private Class<?> activityClass;
  private Parcelable activityBundle;
  private int progress;

  /**
   * Leaves the class and bundle null and progress 0.
   */
  protected NuxScreenComponent() {
  }

  /**
   * Protected, so code outside this package that is not a subclass has to go through
   * Builder.build().
   */
  protected NuxScreenComponent(final Builder builder) {
    activityClass = builder.activityClass;
    activityBundle = builder.activityBundle;
    progress = builder.progress;
  }

  @Override
  public void setActivityClass(Class<?> activityClass) {
    this.activityClass = activityClass;
  }

  @Override
  public void setBundle(Parcelable parcelable) {
    this.activityBundle = parcelable;
  }

  @Override
  public Class<?> getActivityClass() {
    return this.activityClass;
  }

  @Override
  public Parcelable getBundle() {
    return this.activityBundle;
  }

  @Override
  public void setProgress(final int progress) {
    this.progress = progress;
  }

  @Override
  public ComponentType getType() {
    return ComponentType.NuxScreen;
  }

  @Override
  public int getProgress() {
    return this.progress;
  }

  public static class Builder {

    private Class<?> activityClass;
    private Parcelable activityBundle;
    /**
     * Explicit 0, the same as the int default, so a screen built without setProgress reports 0.
     */
    private int progress = 0;

    public Builder setActivityClass(final Class<?> activityClass) {
      this.activityClass = activityClass;
      return this;
    }

    public Builder setBundle(final Parcelable activityBundle) {
      this.activityBundle = activityBundle;
      return this;
    }

    public Builder setProgress(final int progress) {
      this.progress = progress;
      return this;
    }

    public NuxScreenComponent build() {
      return new NuxScreenComponent(this);
    }

  }
}
