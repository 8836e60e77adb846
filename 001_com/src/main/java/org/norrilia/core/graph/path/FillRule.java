/*
 * Fill rules; toString yields the Rule attribute text, turning the constant Even_Odd into
 * Even-Odd.
 */
package org.norrilia.core.graph.path;

/**
 * 填充规则，对应 Rule 属性
 */
public enum FillRule {
    NonZero("NonZero"),
    Even_Odd("Even-Odd");

    private final String value;

    FillRule(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
