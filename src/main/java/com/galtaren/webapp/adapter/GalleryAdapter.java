/*
 * Declares an empty package-private adapter class with no members.
 */
package com.galtaren.webapp.adapter;

class GalleryAdapter {
}
