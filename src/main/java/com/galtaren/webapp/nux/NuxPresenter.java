/*
 * Process-wide singleton presenter that holds at most one pending onboarding component and hands
 * it to whichever view is attached. displayComponent stores the component and, if a view is
 * attached, routes it by type. A gob or overlay is delivered only when the view implements the
 * matching holder interface; otherwise it stays pending. attachView replays the pending component,
 * so a component that no suitable view could show reaches the next view that can. The component is
 * cleared once it has been delivered.
 */
package com.galtaren.webapp.nux;

import com.galtaren.webapp.nux.component.ComponentType;
import com.galtaren.webapp.nux.component.IComponent;
import com.galtaren.webapp.nux.component.gob.NuxGobComponent;
import com.galtaren.webapp.nux.component.overlay.NuxOverlayComponent;
import com.galtaren.webapp.nux.component.screen.NuxScreenComponent;
import com.galtaren.webapp.presenter.BasePresenter;
import com.galtaren.webapp.routing.RouteMaster;
import com.galtaren.webapp.util.logging.Cabin;

public class NuxPresenter extends BasePresenter<INuxComponentViewHolder> {

    private static NuxPresenter INSTANCE = null;
    private IComponent component;

    public static NuxPresenter getInstance() {

        if(INSTANCE == null) {
            INSTANCE = new NuxPresenter();
        }

        return INSTANCE;
    }

    private NuxPresenter() {
        super();
    }

    @Override
    public void attachView(INuxComponentViewHolder mvpView) {
        super.attachView(mvpView);

        // Replays a component that arrived while no capable view was attached; for example, an
        // overlay sent to a gob-only view is kept and shown when an overlay holder attaches.
        if(component != null) {
            displayComponent(component);
        }
    }

    /**
     * Screens are never accepted here; displayComponent routes them separately.
     */
    private boolean canViewDisplayComponent(IComponent comp) {
        boolean result = false;

        if(isViewAttached()) {

            if(getView() instanceof INuxGobViewHolder && comp.getType() == ComponentType.NuxGob) {
                result = true;
            }
            else if(getView() instanceof INuxOverlayViewHolder && comp.getType() == ComponentType.NuxOverlay) {
                result = true;
            }
        }

        return result;
    }

    void displayComponent(IComponent comp) {

        if(component != null && component.getType() == ComponentType.NuxGob) {
            // dismiss any gobs that hang around from previous flow steps
            dismissGob();

        }

        // store the new component
        component = comp;

        if(isViewAttached()) {

            if (comp.getType() == ComponentType.NuxGob) {
                displayGob((NuxGobComponent) comp);
            }
            else if(comp.getType() == ComponentType.NuxOverlay) {
                displayOverlay((NuxOverlayComponent) comp);
            }

            else if(comp.getType() == ComponentType.NuxScreen) {
                displayScreen((NuxScreenComponent) comp);
            }
        }
    }

    public void dismissGob() {
        if(isViewAttached()) {

            Cabin.log("System::NUX", "Dismiss Gob");

            if(getView() instanceof INuxGobViewHolder) {
                ((INuxGobViewHolder) getView()).dismissGob();
            }

        }
    }

    void displayScreen(NuxScreenComponent screenBundle) {

        // Needs an attached view for its context; displayComponent calls this only after
        // isViewAttached.
        RouteMaster.startActivity(getView().getContext(), screenBundle.getActivityClass(), screenBundle.getBundle());

        this.component = null;
    }

    void displayGob(NuxGobComponent gob) {

        if(canViewDisplayComponent(gob)) {

            ((INuxGobViewHolder) getView()).displayGob(gob);
            this.component = null;
       }
    }

    void displayOverlay(NuxOverlayComponent overlayComp) {

        Cabin.log("System::NUX", "Waiting to display Overlay");

        if(canViewDisplayComponent(overlayComp)) {

            Cabin.log("System::NUX", "Send Overlay to view");

            // If the view declines the overlay, the component stays pending and is retried on the
            // next attach.
            if(((INuxOverlayViewHolder) getView()).displayOverlay(overlayComp.getOverlayView())) {
                this.component = null;
            }
        }
    }
}
