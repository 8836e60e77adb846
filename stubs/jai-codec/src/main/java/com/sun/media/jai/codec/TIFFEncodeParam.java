package com.sun.media.jai.codec;

import java.util.Iterator;

/**
 * Stand-in for the JAI codec's TIFFEncodeParam (the JAI codec is not served): the compression
 * (the TIFF tag value; only PackBits is named) and the images written as pages after the first.
 */
public class TIFFEncodeParam {

    public static final int COMPRESSION_PACKBITS = 32773;

    private int compression = 1;

    private Iterator<?> extraImages;

    public int getCompression() {
        return compression;
    }

    public void setCompression(int compression) {
        this.compression = compression;
    }

    public Iterator<?> getExtraImages() {
        return extraImages;
    }

    public void setExtraImages(Iterator<?> extraImages) {
        this.extraImages = extraImages;
    }
}
