/*
 * Five annotation kinds as plain constants with no fields.
 */
package org.norrilia.core.annotation.kind;

/**
 * 注释类型
 */
public enum Annotation {
    Link, Path, Highlight, Stamp, Watermark
}
