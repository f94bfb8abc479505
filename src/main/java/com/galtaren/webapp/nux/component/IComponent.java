/*
 * Onboarding component; its type decides how NuxPresenter displays it, and it carries a progress
 * value.
 */
package com.galtaren.webapp.nux.component;

public interface IComponent {

    ComponentType getType();

    int getProgress();

    void setProgress(int progress);
}
