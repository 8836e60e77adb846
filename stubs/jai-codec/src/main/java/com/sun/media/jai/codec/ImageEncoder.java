package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

/**
 * Stand-in for the JAI codec's ImageEncoder (the JAI codec is not served): encodes an image to the
 * stream it was made for (see ImageCodec).
 */
public interface ImageEncoder {

    void encode(RenderedImage im) throws IOException;
}
