/*
 * Static conversions between PDF points and millimetres, plus coordinate rounding. toMillimeter
 * and convert simply delegate to toUnit.
 */
package com.yh.zenrovo.engine.service.pdfmodel;

/**
 * PDF与OFD的单位换算：PDF 以点（1/72英寸）计，OFD 以毫米计
 */
public class PdfGeometry {

    private static final double MM_PER_PT = 25.4 / 72;

    /**
     * 点 → 毫米
     */
    public static double toUnit(float pt) {
        // 72 pt equal 25.4 mm, so 1 pt is about 0.3528 mm.
        return pt * MM_PER_PT;
    }

    public static double toMillimeter(float pt) {
        return toUnit(pt);
    }

    public static double convert(float pt) {
        return toUnit(pt);
    }

    /**
     * 毫米 → 点
     */
    public static float toFloatPoints(float mm) {
        return (float) (mm / MM_PER_PT);
    }

    /**
     * 坐标保留三位小数
     */
    public static double round(double value) {
        // Rounds half up to three decimals, so 35.27777 becomes 35.278.
        return Math.round(value * 1000) / 1000.0;
    }
}
