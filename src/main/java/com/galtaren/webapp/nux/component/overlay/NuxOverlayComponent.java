/*
 * Mutable holder for one overlay step: the Dialog to show, its anchor, a progress value and the
 * view holder interface. Values enter through the nested Builder, which copies its fields into a
 * new instance on build(), and any of them can be replaced later through the setters. getType
 * always reports NuxOverlay, which lets callers tell it apart from screen components without an
 * instanceof check.
 */
package com.galtaren.webapp.nux.component.overlay;

import android.app.Dialog;

import com.galtaren.webapp.nux.component.ComponentType;

public class NuxOverlayComponent implements IOverlay {

  private Dialog overlayView;
  private IOverlayAnchorView anchorView;
  /**
   * Stored exactly as given; no range is enforced here or in setProgress.
   */
  private int progress;
  private Class viewHolderInterface;

  /**
   * Leaves every field at its default: null references and progress 0.
   */
  protected NuxOverlayComponent() {
  }

  /**
   * Copies field by field, so two build() calls on one builder give separate components that still
   * share the same Dialog and anchor objects.
   */
  public NuxOverlayComponent(final Builder builder) {
    overlayView = builder.overlayView;
    anchorView = builder.anchorView;
    progress = builder.progress;
    viewHolderInterface = builder.viewHolderInterface;
  }

  @Override
  public IOverlayAnchorView getAnchorView() {
    return this.anchorView;
  }

  @Override
  public Dialog getOverlayView() {
    return this.overlayView;
  }

  @Override
  public Class getViewHolderInterface() {
    return viewHolderInterface;
  }

  @Override
  public void setAnchorView(final IOverlayAnchorView anchorView) {
    this.anchorView = anchorView;
  }

  @Override
  public void setOverlayView(final Dialog overlayView) {
    this.overlayView = overlayView;
  }

  @Override
  public void setViewHolderInterface(final Class viewHolderInterface) {
    this.viewHolderInterface = viewHolderInterface;
  }

  @Override
  public void setProgress(final int progress) {
    this.progress = progress;
  }

  @Override
  public ComponentType getType() {
    return ComponentType.NuxOverlay;
  }

  @Override
  public int getProgress() {
    return this.progress;
  }

  /**
   * Fields never set stay null and progress stays 0; each setter returns the builder so calls can
   * be chained before build().
   */
  public static class Builder {

    private Dialog overlayView;
    private IOverlayAnchorView anchorView;
    private int progress;
    private Class viewHolderInterface;

    public Builder setAnchorView(final IOverlayAnchorView anchorView) {
      this.anchorView = anchorView;
      return this;
    }

    public Builder setOverlayView(final Dialog overlayView) {
      this.overlayView = overlayView;
      return this;
    }

    public Builder setProgress(final int progress) {
      this.progress = progress;
      return this;
    }

    public Builder setViewHolderInterface(final Class viewHolderInterface) {
      this.viewHolderInterface = viewHolderInterface;
      return this;
    }

    public NuxOverlayComponent build() {
      return new NuxOverlayComponent(this);
    }

  }
}
