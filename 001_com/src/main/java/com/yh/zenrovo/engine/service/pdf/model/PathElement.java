/*
 * Lombok data holder for one path or image on a page, with all points flattened into a single list
 * and each mark list indexing into it. Clip path, image data, offsets and alpha travel with the
 * geometry. getStyle and the four get...Indices methods return the same style and mark lists as
 * the Lombok getters, under other names.
 */
package com.yh.zenrovo.engine.service.pdf.model;

import java.util.List;

import org.norrilia.core.graph.path.FillRule;
import org.norrilia.core.style.stroke.ShapeProps;
import org.norrilia.layout.BoundingBox;
import org.norrilia.layout.media.ImageData;

import lombok.Data;

/**
 * 页面中的一个路径或图像：点以毫米计、左上角为原点，各标记为对应顶点x值在 points 中的下标
 */
@Data
public class PathElement {
    /**
     * Alternating x,y values. A mark holds the index of an x, and the matching y sits at that
     * index plus one.
     */
    private List<Double> points;
    private List<Integer> moveMarks;
    private List<Integer> lineMarks;
    /** 曲线标记指向第一个控制点，其后6个值 */
    private List<Integer> curveMarks;
    private List<Integer> closeMarks;
    private boolean rectangle;
    private BoundingBox bounds;
    private ImageData image;
    private double offsetX;
    private double offsetY;
    private PathElement clip;
    private boolean hasCurve;
    /** 填充、描边与线型 */
    private ShapeProps brush;
    private double alpha;
    private FillRule fillRule;

    public ShapeProps getStyle() {
        return brush;
    }

    public List<Integer> getMoveIndices() {
        return moveMarks;
    }

    public List<Integer> getLineIndices() {
        return lineMarks;
    }

    public List<Integer> getCurveIndices() {
        return curveMarks;
    }

    public List<Integer> getCloseIndices() {
        return closeMarks;
    }
}
