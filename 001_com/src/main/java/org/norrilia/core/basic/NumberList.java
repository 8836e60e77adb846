/*
 * Array value that keeps each number as text and joins the numbers with single spaces.
 */
package org.norrilia.core.basic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.norrilia.core.OfdElement;

/**
 * 数值数组（ST_Array），以空格分隔输出
 */
public class NumberList implements Serializable {

    private final List<String> values = new ArrayList<>();

    public NumberList(Serializable... values) {
        for (Serializable v : values) {
            // Only Double and Float pass through fmt; other values such as Long or Integer use
            // String.valueOf. So 3.0 becomes "3", while the string "3.0" stays as it is.
            addValue(v instanceof Double || v instanceof Float ? OfdElement.fmt(((Number) v).doubleValue()) : String.valueOf(v));
        }
    }

    public NumberList addValue(String value) {
        values.add(value);
        return this;
    }

    public String[] getValues() {
        return values.toArray(new String[0]);
    }

    @Override
    public String toString() {
        // An empty list yields an empty string.
        return String.join(" ", values);
    }
}
