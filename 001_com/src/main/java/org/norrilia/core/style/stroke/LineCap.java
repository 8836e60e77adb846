/*
 * Line end styles for stroking, held by ShapeProps.cap.
 */
package org.norrilia.core.style.stroke;

/**
 * 线端点样式
 */
public enum LineCap {
    Butt, Round, Square
}
