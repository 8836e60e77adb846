/*
 * Mutable Lombok data holder for how one shape is drawn; line width and miter limit start at fixed
 * defaults, while colours, cap, join, dash pattern and matrix start null.
 */
package org.norrilia.core.style.stroke;

import org.norrilia.core.basic.NumberList;
import org.norrilia.core.style.color.value.ColorValue;

import lombok.Data;

/**
 * 绘制参数：填充、描边颜色与线型
 */
@Data
public class ShapeProps {
    private ColorValue fillColor;
    private ColorValue strokeColor;
    /** 线宽，毫米 */
    private double lineWidth = 0.353;
    private double miterLimit = 3.528;
    private LineCap cap;
    private LineJoin join;
    private double dashOffset;
    private NumberList dashPattern;
    private NumberList ctm;
}
