/*
 * Turns paths into an annotation whose appearance holds one path object per drawable path. For a
 * new appearance, the union of the path boxes gives its Boundary; otherwise a given Boundary
 * supplies the origin. Each path's box is then placed relative to that origin, and its points
 * relative to its own box. The annotation takes the first ID from idSource, then each path object
 * takes the next.
 */
package com.yh.zenrovo.engine.service.pdf.annotation;

import com.yh.zenrovo.common.IdSource;
import com.yh.zenrovo.engine.service.pdf.model.PathElement;
import com.yh.zenrovo.engine.service.pdfmodel.PdfGeometry;

import java.util.List;

import org.apache.pdfbox.pdmodel.PDPage;
import org.norrilia.core.OfdElement;
import org.norrilia.core.annotation.kind.Annotation;
import org.norrilia.core.basic.Rect;
import org.norrilia.core.basic.ResourceContext;
import org.norrilia.core.document.content.layer.object.ShapeGroup;
import org.norrilia.core.graph.path.PathBuilder;
import org.norrilia.core.style.stroke.ShapeProps;
import org.norrilia.layout.BoundingBox;
import org.norrilia.layout.element.AnnotationElement;

/**
 * 由路径生成注释：外观为路径对象，坐标相对外观区域
 */
public class ShapeFactory {

    public static AnnotationElement createShapeAnnotation(List<PathElement> paths, IdSource idSource, PDPage page) {
        return createAnnotation(paths, null, Annotation.Path, idSource, page);
    }

    /**
     * @param appearance 外观，为null时以各路径外接框的并集为外观区域；带 Boundary 时路径相对其原点
     */
    public static AnnotationElement createAnnotation(List<PathElement> paths, OfdElement appearance, Annotation type, IdSource idSource, PDPage page) {
        AnnotationElement annot = new AnnotationElement(idSource.nextId(), type);
        // Inverted start values, so the first box sets all four edges; with no bounded path, left
        // stays above right.
        double left = Double.MAX_VALUE, top = Double.MAX_VALUE, right = -Double.MAX_VALUE, bottom = -Double.MAX_VALUE;
        for (PathElement p : paths) {
            BoundingBox b = p.getBounds();
            if (b == null) continue;
            left = Math.min(left, b.getX());
            top = Math.min(top, b.getY());
            right = Math.max(right, b.getX() + b.getWidth());
            bottom = Math.max(bottom, b.getY() + b.getHeight());
        }
        if (appearance == null) {
            appearance = OfdElement.create("Appearance");
            // Example: boxes (10,20,5,5) and (30,10,10,4) give left 10, top 10, right 40, bottom
            // 25, so x 10, y 10, width 30, height 15.
            if (left <= right) appearance.addAttribute("Boundary", new Rect(left, top, right - left, bottom - top).toString());
        } else if (appearance.attributeValue("Boundary") != null) {
            // 路径坐标相对给定外观区域的原点
            String[] box = appearance.attributeValue("Boundary").trim().split("\\s+");
            // Only the first two numbers are used, and fewer than two fails with an exception. A
            // given appearance without a Boundary keeps the union's corner.
            left = Double.parseDouble(box[0]);
            top = Double.parseDouble(box[1]);
        }
        for (PathElement p : paths) {
            BoundingBox b = p.getBounds();
            ShapeProps style = p.getStyle();
            // A path skipped here still widened the union above if it had bounds.
            if (b == null || style == null || p.getPoints() == null) continue;
            ShapeGroup group = new ShapeGroup(new ResourceContext(idSource.nextId()));
            // E.g. a box at (30,10) with origin (10,10) sits at (20,0).
            group.setBoundary(new Rect(b.getX() - left, b.getY() - top, b.getWidth(), b.getHeight()));
            if (style.getStrokeColor() != null) {
                group.setStroke(true);
                group.setStrokeColor(style.getStrokeColor());
                group.setLineWidth(style.getLineWidth());
            }
            if (style.getFillColor() != null) {
                group.setFill(true);
                group.setFillColor(style.getFillColor());
            }
            group.setPathData(toPath(p, b));
            appearance.add(group);
        }
        annot.add(appearance);
        return annot;
    }

    /**
     * 路径数据，坐标相对外接框 b 的原点
     */
    public static PathBuilder toPath(PathElement p, BoundingBox b) {
        PathBuilder path = new PathBuilder();
        List<Double> pts = p.getPoints();
        // Points are flat x,y pairs, and the index lists hold the position of an x, e.g. 4 for the
        // third point; a trailing odd value is ignored.
        for (int i = 0; i + 1 < pts.size(); ) {
            double x = PdfGeometry.round(pts.get(i) - b.getX()), y = PdfGeometry.round(pts.get(i + 1) - b.getY());
            // A marked curve takes three points from i, the first two as controls; with fewer than
            // three left, the point is drawn as a move or line.
            if (containsIndex(i, p.getCurveIndices()) && i + 5 < pts.size()) {
                path.cubicTo(x, y, PdfGeometry.round(pts.get(i + 2) - b.getX()), PdfGeometry.round(pts.get(i + 3) - b.getY()),
                        PdfGeometry.round(pts.get(i + 4) - b.getX()), PdfGeometry.round(pts.get(i + 5) - b.getY()));
                if (containsIndex(i, p.getCloseIndices())) path.close();
                i += 6;
                continue;
            }
            // Unmarked points become lines, even the first one.
            if (containsIndex(i, p.getMoveIndices())) path.moveTo(x, y);
            else path.lineTo(x, y);
            if (containsIndex(i, p.getCloseIndices())) path.close();
            i += 2;
        }
        return path;
    }

    /**
     * list 是否含 index；list 为null时不含
     */
    public static boolean containsIndex(int index, List<Integer> list) {
        return list != null && list.contains(index);
    }
}
