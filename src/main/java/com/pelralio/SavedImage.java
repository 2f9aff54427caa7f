/*
 * Holds a saved image's base64 text, uri and pixel size; the no-argument constructor leaves these
 * fields null or zero.
 */
package com.pelralio;

public class SavedImage {
    public String base64;
    public String uri;
    public int width;
    public int height;

    public SavedImage(String base64, String uri, int width, int height) {
        this.base64 = base64;
        this.uri = uri;
        this.width = width;
        this.height = height;
    }

    public SavedImage() {

    }
}
