/*
 * Line join styles for stroking, held by ShapeProps.join.
 */
package org.norrilia.core.style.stroke;

/**
 * 线条连接样式
 */
public enum LineJoin {
    Miter, Round, Bevel
}
