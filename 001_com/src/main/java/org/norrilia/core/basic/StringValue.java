/*
 * Immutable text wrapper whose toString returns the stored string unchanged, including null.
 */
package org.norrilia.core.basic;

/**
 * 字符串值
 */
public class StringValue {

    private final String value;

    public StringValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
