package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.util.Iterator;

/**
 * Stand-in for the JAI codec's TIFFEncodeParam (not served by Maven Central): only the members the
 * project calls. The extra images become the following pages of the TIFF.
 */
public class TIFFEncodeParam {
    public static final int COMPRESSION_NONE = 1;
    public static final int COMPRESSION_PACKBITS = 32773;

    private int compression = COMPRESSION_NONE;
    private Iterator<? extends RenderedImage> extraImages;

    public void setCompression(int compression) {
        this.compression = compression;
    }

    public int getCompression() {
        return compression;
    }

    public void setExtraImages(Iterator<? extends RenderedImage> extraImages) {
        this.extraImages = extraImages;
    }

    public Iterator<? extends RenderedImage> getExtraImages() {
        return extraImages;
    }
}
