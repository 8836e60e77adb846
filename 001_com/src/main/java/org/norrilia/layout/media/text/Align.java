/*
 * Horizontal alignment values, named in lower case.
 */
package org.norrilia.layout.media.text;

/**
 * 水平对齐
 */
public enum Align {
    left, center, right
}
