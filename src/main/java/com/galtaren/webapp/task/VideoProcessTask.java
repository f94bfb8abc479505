package com.galtaren.webapp.task;

/**
 * Declares no fields or methods and holds no behaviour of its own.
 */
public class VideoProcessTask {
}
