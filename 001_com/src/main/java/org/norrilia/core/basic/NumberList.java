package org.norrilia.core.basic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 数值数组（ST_Array），以空格分隔输出
 */
public class NumberList implements Serializable {

    private final List<String> values = new ArrayList<>();

    public NumberList(Serializable... values) {
        for (Serializable v : values) {
            addValue(v instanceof Double || v instanceof Float ? fmt(((Number) v).doubleValue()) : String.valueOf(v));
        }
    }

    public NumberList addValue(String value) {
        values.add(value);
        return this;
    }

    public String[] getValues() {
        return values.toArray(new String[0]);
    }

    private static String fmt(double v) {
        if (v == Math.rint(v) && !Double.isInfinite(v)) return String.valueOf((long) v);
        return String.valueOf(v);
    }

    @Override
    public String toString() {
        return String.join(" ", values);
    }
}
