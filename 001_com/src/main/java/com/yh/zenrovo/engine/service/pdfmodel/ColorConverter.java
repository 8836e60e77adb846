/*
 * Static helpers that split a packed RGB integer into its components and turn PDF colour
 * components into an OFD RGB value.
 */
package com.yh.zenrovo.engine.service.pdfmodel;

import org.norrilia.core.style.color.value.ColorValue;

/**
 * PDF颜色 → OFD颜色值
 */
public class ColorConverter {

    /**
     * 0xRRGGBB → {r, g, b}，各0-255
     */
    public static int[] toComponents(int rgb) {
        // For example, 0x3366CC gives {51, 102, 204}; bits above the low 24 are masked off.
        return new int[]{(rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF};
    }

    /**
     * 颜色分量（0-1）→ RGB颜色：1个为灰度，3个为RGB，4个为CMYK；其他个数无法换算，返回null
     */
    public static ColorValue toColor(float[] components) {
        float r, g, b;
        if (components.length == 1) {
            r = g = b = components[0];
        } else if (components.length == 3) {
            r = components[0];
            g = components[1];
            b = components[2];
        } else if (components.length == 4) {
            float k = components[3];
            // A simple CMYK conversion with no colour profile. C 0.2 with K 0.5 gives r = 0.8 ×
            // 0.5 = 0.4, which becomes 102 after scaling to 255.
            r = (1 - components[0]) * (1 - k);
            g = (1 - components[1]) * (1 - k);
            b = (1 - components[2]) * (1 - k);
        } else {
            return null;
        }
        return ColorValue.of(Math.round(r * 255), Math.round(g * 255), Math.round(b * 255));
    }
}
