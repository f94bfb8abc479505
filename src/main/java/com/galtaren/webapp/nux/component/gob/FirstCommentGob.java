/*
 * Builds a text-only gob that prompts for a first comment, with no click or attach listener set.
 */
package com.galtaren.webapp.nux.component.gob;

import com.galtaren.webapp.R;
import com.galtaren.webapp.nux.component.IComponent;

public class FirstCommentGob {

    public static IComponent newInstance() {

        IComponent gob =  new NuxGobComponent.Builder()
                .setTextResId(R.string.GOB_add_first_comment)
                .build();

        return gob;
    }
}
