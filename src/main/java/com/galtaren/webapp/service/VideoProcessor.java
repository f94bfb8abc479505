/*
 * Declares an empty class in the service package, with no members.
 */
package com.galtaren.webapp.service;

public class VideoProcessor {
}
