/*
 * Immutable box in millimetres with a top-left origin; Lombok supplies the constructor, getters,
 * equals and hashCode.
 */
package org.norrilia.layout;

import lombok.Data;

/**
 * 外接框，毫米，左上角为原点
 */
@Data
public class BoundingBox {
    private final double x;
    private final double y;
    private final double width;
    private final double height;
}
