/*
 * Immutable page width and height in millimetres; Lombok supplies the two-argument constructor and
 * getters.
 */
package org.norrilia.layout;

import lombok.Data;

/**
 * 页面尺寸，毫米
 */
@Data
public class PageBox {
    private final Double width;
    private final Double height;
}
