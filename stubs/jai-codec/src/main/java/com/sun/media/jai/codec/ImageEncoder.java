package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Stand-in for the JAI codec's ImageEncoder (not served by Maven Central): writes the image and the
 * parameter's extra images as the pages of one TIFF through the JDK's ImageIO TIFF writer.
 */
public class ImageEncoder {
    private final OutputStream out;
    private final TIFFEncodeParam param;

    ImageEncoder(OutputStream out, TIFFEncodeParam param) {
        this.out = out;
        this.param = param == null ? new TIFFEncodeParam() : param;
    }

    public void encode(RenderedImage image) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("TIFF").next();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            ImageWriteParam wp = writer.getDefaultWriteParam();
            if (param.getCompression() == TIFFEncodeParam.COMPRESSION_PACKBITS) {
                wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                wp.setCompressionType("PackBits");
            }
            writer.prepareWriteSequence(null);
            writer.writeToSequence(new IIOImage(image, null, null), wp);
            Iterator<? extends RenderedImage> extra = param.getExtraImages();
            while (extra != null && extra.hasNext()) {
                writer.writeToSequence(new IIOImage(extra.next(), null, null), wp);
            }
            writer.endWriteSequence();
        } finally {
            writer.dispose();
        }
    }
}
