package com.galtaren.webapp.ui.view;

import com.galtaren.webapp.api.galtaren.model.Attachment;

/**
 * Interface for a view that displays an attachment.
 */
public interface AttachmentView {

    /**
     * Get the {@link Attachment.Type} of media type that
     * the view displays.
     * @return The media type.
     */
    Attachment.Type getType();

}
