/*
 * Factory for the gob that prompts the user to pick photos and videos. Tapping it opens the
 * gallery screen for a result with request code 1, starting from empty image and video lists.
 */
package com.galtaren.webapp.nux.component.gob;

import android.app.Activity;
import android.view.View;

import com.galtaren.webapp.R;
import com.galtaren.webapp.api.galtaren.model.Image;
import com.galtaren.webapp.api.galtaren.model.Video;
import com.galtaren.webapp.nux.component.IComponent;
import com.galtaren.webapp.routing.RouteMaster;
import com.galtaren.webapp.routing.bundles.GalleryActivityBundle;
import com.galtaren.webapp.util.logging.Cabin;

import java.util.ArrayList;

public class AttachMediaGob {

    public static IComponent newInstance() {

        IComponent gob =  new NuxGobComponent.Builder()
                .setTextResId(R.string.GOB_select_photos_and_videos)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Cabin.log("System::NUX", "Clicked Add Media Gob");

                        // The cast assumes the gob view has an Activity as its context; any other
                        // context would throw ClassCastException.
                        Activity act = (Activity) view.getContext();

                        ArrayList<Image> images = new ArrayList<>();
                        ArrayList<Video> vids = new ArrayList<>();

                        GalleryActivityBundle bundle = new GalleryActivityBundle(images, vids);

                        // start the gallery for result
                        RouteMaster.startActivityForResult(act, RouteMaster.ACTIVITY_GALLERY, bundle, 1);
                    }
                }).build();

        return gob;
    }
}
