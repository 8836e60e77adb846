/*
 * Builds and reads a Color element whose components are a space-separated Value attribute and
 * which may carry a Pattern child; rename switches the element to the name it takes where
 * attached, such as FillColor.
 */
package org.norrilia.core.style.color.value;

import org.dom4j.QName;
import org.norrilia.common.OfdNamespaces;
import org.norrilia.core.OfdElement;
import org.norrilia.core.basic.NumberList;
import org.norrilia.core.style.color.pattern.PatternInfo;

/**
 * 颜色（Color），挂接时改名为 FillColor 或 StrokeColor
 */
public class ColorValue extends OfdElement {

    public ColorValue() {
        super("Color");
    }

    public ColorValue(PatternInfo pattern) {
        this();
        setPattern(pattern);
    }

    /**
     * 按颜色分量构造，RGB时为0-255
     */
    public static ColorValue of(int... components) {
        ColorValue c = new ColorValue();
        NumberList value = new NumberList();
        // Each component becomes its decimal text, so of(255, 0, 0) fills Value from the list 255,
        // 0, 0; no arguments give an empty list.
        for (int v : components) value.addValue(String.valueOf(v));
        c.setAttr("Value", value);
        return c;
    }

    public NumberList getValue() {
        NumberList value = new NumberList();
        String s = attr("Value");
        if (s != null) {
            // Splits on runs of whitespace after trimming, so "  255  0 0 " yields three values; a
            // missing attribute gives an empty list, never null.
            for (String v : s.trim().split("\\s+")) if (!v.isEmpty()) value.addValue(v);
        }
        return value;
    }

    public void setPattern(PatternInfo pattern) {
        setChild(pattern);
    }

    public PatternInfo getPattern() {
        return (PatternInfo) element("Pattern");
    }

    /**
     * 以给定节点名挂接
     */
    public ColorValue rename(String name) {
        // Replaces the qualified name within the OFD namespace and returns this, so
        // rename("StrokeColor") can be used inline at the point of attachment.
        setQName(new QName(name, OfdNamespaces.OFD_NAMESPACE));
        return this;
    }
}
