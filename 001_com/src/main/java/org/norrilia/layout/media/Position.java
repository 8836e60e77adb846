/*
 * Placement modes for ImageData; Absolute is the only value.
 */
package org.norrilia.layout.media;

/**
 * 定位方式
 */
public enum Position {
    Absolute
}
