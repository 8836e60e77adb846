/*
 * Plain data holder, with accessors generated by Lombok @Data, for a path parsed from a content
 * stream: its graphics state, flattened point list, bounding box, fill rule and a flag for curves.
 */
package com.yh.zenrovo.engine.service.pdf.element;

import java.util.List;

import org.norrilia.core.graph.path.FillRule;
import org.norrilia.core.style.stroke.ShapeProps;
import org.norrilia.layout.BoundingBox;

import lombok.Data;

/**
 * 内容流解析出的路径：点序列 x0,y0,x1,y1…（毫米，左上角为原点），曲线时每段加三个点
 */
@Data
public class PathElement {
    private ShapeProps graphicsState;
    private List<Double> abbreviatedData;
    private BoundingBox boundary;
    private FillRule rule;
    private boolean hasCurve;
}
