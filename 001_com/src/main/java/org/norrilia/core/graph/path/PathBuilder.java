/*
 * Accumulates path commands into one space-separated string whose toString is AbbreviatedData
 * text; every public method appends through append and returns the same builder, so calls chain.
 */
package org.norrilia.core.graph.path;

import org.norrilia.core.OfdElement;

/**
 * 路径构造器，toString 得到 AbbreviatedData 文本
 */
public class PathBuilder {
    private final StringBuilder data = new StringBuilder();

    public PathBuilder moveTo(double x, double y) {
        return append("M", x, y);
    }

    public PathBuilder lineTo(double x, double y) {
        return append("L", x, y);
    }

    public PathBuilder cubicTo(double x1, double y1, double x2, double y2, double x3, double y3) {
        return append("B", x1, y1, x2, y2, x3, y3);
    }

    public PathBuilder close() {
        return append("C");
    }

    private PathBuilder append(String op, double... values) {
        // A separator goes before every operator except the first, so moveTo(a, b).lineTo(c,
        // d).close() yields "M a b L c d C", each number printed by OfdElement.fmt.
        if (data.length() > 0) {
            data.append(' ');
        }
        data.append(op);
        for (double v : values) {
            data.append(' ').append(OfdElement.fmt(v));
        }
        return this;
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
