package com.sun.media.jai.codec;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

/**
 * Stand-in for the JAI codec's ImageCodec (the JAI codec is not served). Only the member the
 * project calls: createImageEncoder("TIFF", out, param), whose encoder writes a multi-page TIFF
 * through the JDK's own ImageIO TIFF writer (JDK 9+).
 */
public abstract class ImageCodec {

    /**
     * An encoder writing to dst; null for a format other than TIFF.
     */
    public static ImageEncoder createImageEncoder(String name, OutputStream dst, TIFFEncodeParam param) {
        if (!"TIFF".equalsIgnoreCase(name)) {
            return null;
        }
        return image -> writeTiff(image, dst, param);
    }

    /**
     * Writes image as the first page and param's extra images as the following pages.
     */
    private static void writeTiff(RenderedImage image, OutputStream dst, TIFFEncodeParam param) throws IOException {
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("tiff");
        if (!writers.hasNext()) {
            throw new IOException("no ImageIO TIFF writer");
        }
        ImageWriter writer = writers.next();
        ImageOutputStream ios = ImageIO.createImageOutputStream(dst);
        try {
            writer.setOutput(ios);
            ImageWriteParam writeParam = writer.getDefaultWriteParam();
            // Only PackBits is passed on; any other compression, which the JAI encoder would
            // apply, falls back to this ImageIO writer's default.
            if (param != null && param.getCompression() == TIFFEncodeParam.COMPRESSION_PACKBITS) {
                writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                writeParam.setCompressionType("PackBits");
            }
            writer.prepareWriteSequence(null);
            writer.writeToSequence(new IIOImage(image, null, null), writeParam);
            Iterator<?> extra = param == null ? null : param.getExtraImages();
            while (extra != null && extra.hasNext()) {
                writer.writeToSequence(new IIOImage((RenderedImage) extra.next(), null, null), writeParam);
            }
            writer.endWriteSequence();
        } finally {
            writer.dispose();
            ios.close();
        }
    }
}
