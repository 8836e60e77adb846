/*
 * Checks the native converter end to end. The unlock with sample credentials is refused, an empty
 * buffer fails to open, and the two-page package from EvleroExample opens, counts, renders and
 * rejects bad requests.
 */
package com.evlero;

import org.junit.jupiter.api.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class EvleroTest {

    @Test
    void unlockRefusedThenOpensCountsAndRendersPages() throws Exception {
        System.loadLibrary("evlero");
        assertNotEquals(0, new Module().Unlock("app", "key"));

        OFDConv conv = new OFDConv();
        assertNotEquals(0, conv.Open(new byte[0], 0));
        byte[] ofd = EvleroExample.ofdPackage(2);
        assertEquals(0, conv.Open(ofd, ofd.length));
        assertEquals(2, conv.CountPage());

        BufferedImage page = ImageIO.read(new ByteArrayInputStream(conv.ToImage(1, 96)));
        // 210 mm at 96 dpi is 210 / 25.4 × 96 = 793.7 pixels, rounded to 794.
        assertEquals(794, page.getWidth());
        assertEquals(conv.CalcImageHeight(1, 96), page.getHeight());
        // Index 2 is past the last page, so no image comes back.
        assertNull(conv.ToImage(2, 96));
        // Bytes of an OFD package passed to FromPDF give null.
        assertNull(conv.FromPDF(ofd, ofd.length));
        conv.delete();
    }
}
