/*
 * Mutable value object for a gob: text or string resource, icon resource, progress and two view
 * listeners. Its type is always NuxGob, so NuxPresenter routes it to a gob view holder. Instances
 * are made through the nested Builder, whose values the constructor copies field by field; setters
 * can change them afterwards.
 */
package com.galtaren.webapp.nux.component.gob;

import android.view.View;

import com.galtaren.webapp.nux.component.ComponentType;

public class NuxGobComponent implements IGob {

    private String text;
    private int stringResId;
    private int progress;
    private View.OnClickListener clickListener;
    private View.OnAttachStateChangeListener stateChangedListener;
    private int iconResId;

    /**
     * Leaves every field at its Java default (null or 0), unlike the Builder, whose icon default
     * is -1.
     */
    protected NuxGobComponent() {}

    /**
     * Takes a reference to each listener, so a built gob shares its listener objects with the
     * builder and with any other gob built from it.
     */
    public NuxGobComponent(Builder builder) {

        this.text = builder.text;
        this.progress = builder.progress;

        this.clickListener = builder.clickListener;
        this.stringResId = builder.stringResId;
        this.iconResId = builder.iconResId;

        this.stateChangedListener = builder.stateChangedListener;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getText() {
        return this.text;
    }

    @Override
    public int getStringResId() {
        return this.stringResId;
    }

    public int getProgress() {
        return this.progress;
    }

    @Override
    public View.OnClickListener getOnClickListener() {
        return this.clickListener;
    }

    @Override
    public View.OnAttachStateChangeListener getOnAttachStateChangeListener() {
        return this.stateChangedListener;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setStringResId(int stringResId) {
        this.stringResId = stringResId;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnAttachStateChangeListener(View.OnAttachStateChangeListener listener) {
        this.stateChangedListener = listener;
    }

    @Override
    public ComponentType getType() {
        return ComponentType.NuxGob;
    }

    public static class Builder {

        private String text;
        private int stringResId;
        private int progress = 0;
        private View.OnClickListener clickListener;
        private View.OnAttachStateChangeListener stateChangedListener;
        /**
         * -1 is the default when setIconResId is never called, as for WelcomeGob and
         * AttachMediaGob; InviteMembersGob overrides it with a drawable id.
         */
        private int iconResId = -1;

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setProgress(int progress) {
            this.progress = progress;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        public Builder setOnAttachStateChangeListener(View.OnAttachStateChangeListener listener) {
            this.stateChangedListener = listener;
            return this;
        }

        public Builder setTextResId(int resId) {
            this.stringResId = resId;
            return this;
        }

        public Builder setIconResId(int resId) {
            this.iconResId = resId;
            return this;
        }

        /**
         * Each call makes a new gob from the builder's current values, so one builder can produce
         * several gobs.
         */
        public NuxGobComponent build() {
            return new NuxGobComponent(this);
        }
    }
}
