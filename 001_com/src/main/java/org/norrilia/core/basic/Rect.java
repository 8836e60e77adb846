/*
 * Box value with four coordinates, printed in the order x, y, width, height.
 */
package org.norrilia.core.basic;

/**
 * 矩形区域（ST_Box）：x y 宽 高
 */
public class Rect {

    private final Double x;
    private final Double y;
    private final Double width;
    private final Double height;

    public Rect(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Double getX() {
        return x;
    }

    public Double getY() {
        return y;
    }

    public Double getWidth() {
        return width;
    }

    public Double getHeight() {
        return height;
    }

    @Override
    public String toString() {
        // Formats through NumberList, so each coordinate is rounded to three decimals; for
        // example, (0, 0, 210.0, 297.5) gives "0 0 210 297.5".
        return new NumberList(x, y, width, height).toString();
    }
}
