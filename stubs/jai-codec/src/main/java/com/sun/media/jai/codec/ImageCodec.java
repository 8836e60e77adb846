package com.sun.media.jai.codec;

import java.io.OutputStream;

/**
 * Stand-in for the JAI codec's ImageCodec (not served by Maven Central): only TIFF encoding.
 */
public class ImageCodec {

    public static ImageEncoder createImageEncoder(String name, OutputStream out, TIFFEncodeParam param) {
        if (!"TIFF".equalsIgnoreCase(name)) {
            throw new IllegalArgumentException("only TIFF is supported: " + name);
        }
        return new ImageEncoder(out, param);
    }
}
