/*
 * Colour space kinds written as the Type attribute of ColorInfo.
 */
package org.norrilia.core.style.color.space;

/**
 * 颜色空间类型
 */
public enum ColorSpaceType {
    RGB, CMYK, GRAY
}
