/*
 * Declares an empty class with no fields or methods.
 */
package com.galtaren.webapp.service;

public class ImageProcessor {

}
