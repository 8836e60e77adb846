/*
 * Walks a PDF page, annotation or content stream through the PDFBox graphics engine and turns its
 * path and image events into a list of PathElement records. Path operators build one open
 * currentPath. Each appends converted coordinates to a flat points list and records, in separate
 * mark lists, the index where each move, line, curve or close begins. Stroke and fill operators
 * attach colors, line style and alpha to that path, append it to paths and clear currentPath;
 * endPath drops it unpainted, and drawImage records an image as its own element. Clip operators
 * file the open path in a map keyed by the index that the next painted element will take, and
 * drawImage reads that map. Flags set by the entry methods choose whether points go through page
 * rotation and whether alpha comes from the graphics state or an override.
 */
package com.yh.zenrovo.engine.service.pdf;

import com.yh.zenrovo.common.IdSource;
import com.yh.zenrovo.common.util.ErrorLog;
import com.yh.zenrovo.engine.service.pdfmodel.PdfGeometry;
import com.yh.zenrovo.engine.service.pdfmodel.PdfModelConverter;
import com.yh.zenrovo.engine.service.pdf.model.PathElement;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.contentstream.PDContentStream;
import org.apache.pdfbox.contentstream.PDFGraphicsStreamEngine;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.PDLineDashPattern;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.image.PDImage;
import org.apache.pdfbox.pdmodel.graphics.state.PDGraphicsState;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.util.Matrix;
import org.norrilia.layout.media.Position;
import org.norrilia.layout.media.ImageData;

/**
 * 页面矢量路径与图片抽取器。
 *
 * <p>将 PDFBox 的路径、图片绘制事件转换为内部累积的 `PathElement` 列表。</p>
 */
public class PageShapeExtractor extends PDFGraphicsStreamEngine
{

    public static final int SHAPE_TYPE_STROKE = 2;
    public static final int SHAPE_TYPE_FILL = 2;
    public static final int SHAPE_TYPE_CLIP = 6;
    /**
     * Media box size in PDF units. The constructor swaps the two for pages rotated 90 or 270 so
     * they hold the displayed width and height; every rotatePoint call receives them.
     */
    private float pageWidth = 0;
    private float pageHeight = 0;
    /** 页面坐标偏移 */
    private float offsetX = 0;
    /**
     * Neither offset is changed anywhere in this class, so both stay 0. Every painted element and
     * image copies them, converted, into its own offset fields.
     */
    private float offsetY = 0;
    /**
     * Page rotation in degrees as reported by PDPage, passed to rotatePoint together with the
     * swapped page size.
     */
    private int rotation = 0;
    /** 路径列表 */
    private List<PathElement> paths;

    /** 当前路径 */
    private PathElement currentPath = null;
    /** 当前点（设备坐标），v 曲线以其为第一控制点 */
    private final Point2D.Float currentPoint = new Point2D.Float();

    /** 记录每个路径元素的裁剪路径 */
    private Map<Integer, PathElement> clipPaths;

    /** 路径名称前缀 */
    private String namePrefix;

    /**
     * Supplies the number in each extracted image's file name and is also handed to every color
     * conversion. The two-argument constructor uses the same source as the fallback namer.
     */
    private IdSource imageNamer;
    /** 是否注解渲染 */
    private boolean annotationMode = false;
    /** 需要覆盖的alpha */
    private float alphaOverride = 1f;
    /**
     * Passed as the first namer argument to every PdfModelConverter.toColor call.
     */
    private IdSource fallbackNamer;
    /**
     * When true, points are routed through rotatePoint; processStream sets it false so coordinates
     * are only unit-converted. extract does not reset it, so it keeps whatever value the last
     * entry call left.
     */
    private boolean transformPoints = true;
    /** 颜色转换时传入的页级资源。 */
    private org.norrilia.layout.resource.ResourceCache resources;

    /**
     * Takes effect for the next image name or color conversion, so set it before processing
     * starts.
     */
    public void setImageNamer(IdSource imageNamer)
    {
        this.imageNamer = imageNamer;
    }

    /**
     * Page-level resources handed to every color conversion; until this is called the field is
     * null and toColor receives null.
     */
    public void setResources(org.norrilia.layout.resource.ResourceCache resources)
    {
        this.resources = resources;
    }

    /**
     * Returns the live list, not a copy. processAnnotationWithAlpha clears it, so a caller that
     * needs earlier results must copy them before processing an annotation.
     */
    public List<PathElement> getPaths()
    {
        return paths;
    }

    /**
     * Reads the media box for the page size and swaps width and height when rotation is 90 or 270.
     * For example, a 612 x 792 box rotated 90 becomes pageWidth 792 and pageHeight 612. It also
     * creates the empty paths list that every paint operator appends to.
     */
    public PageShapeExtractor(PDPage page, IdSource imageNamer, String namePrefix, IdSource fallbackNamer)
    {
        super(page);
        PDRectangle pageSize = page.getMediaBox();
        this.pageWidth = pageSize.getWidth();
        this.pageHeight = pageSize.getHeight();
        // Only 90 and 270 swap the size; a page at 0 or 180 degrees keeps the media box
        // orientation.
        int rotation = page.getRotation();
        if (rotation == 90 || rotation == 270)
        {
            float temp = this.pageWidth;
            this.pageWidth = pageHeight;
            this.pageHeight = temp;
        }
        PDRectangle box = page.getArtBox();
        if (box.getWidth() == pageSize.getWidth()
                && box.getHeight() != pageSize.getHeight())
        {
        }
        this.rotation = page.getRotation();
        paths = new ArrayList<>();
        this.imageNamer = imageNamer;
        this.namePrefix = namePrefix;
        this.fallbackNamer = fallbackNamer;
    }

    /**
     * Uses an empty name prefix and the same IdSource for both image naming and color fallback
     * naming.
     */
    public PageShapeExtractor(PDPage page, IdSource imageNamer)
    {
        this(page, imageNamer, "", imageNamer);
        this.imageNamer = imageNamer;
    }

    /**
     * 页面矢量图元抽取入口。
     *
     * <p>前置条件：engine 初始化完成且 page 已绑定。</p>
     * <p>后置条件：成功路径下 `paths` 已累积；异常路径下记录错误并保留已抽取内容。</p>
     */
    public void extract() throws IOException
    {
        // Resets the alpha override and annotation mode before PDFBox walks the page. Any
        // exception, including an IOException from the engine, is logged by its message only and
        // swallowed, so paths keeps whatever was added before the failure.
        try
        {
            alphaOverride = 1f;
            annotationMode = false;
            processPage(this.getPage());
        } catch (Exception e)
        {
            ErrorLog.error(e.getMessage());
        }
    }

    /**
     * Always uses full alpha. It delegates to processAnnotationWithAlpha, which clears paths
     * first, so each annotation's shapes replace the previous results rather than adding to them.
     */
    public void processAnnotation(PDAnnotation annotation) throws IOException
    {
        alphaOverride = 1f;
        transformPoints = true;
        processAnnotationWithAlpha(annotation, alphaOverride);
    }

    /**
     * Processes a child stream against this extractor's page without clearing paths, so its shapes
     * are appended to what earlier calls collected.
     */
    public void processStream(PDContentStream contentStream) throws IOException
    {
        alphaOverride = 1f;
        annotationMode = false;
        // Stream content skips the rotatePoint step in every path operator and keeps its coordinates
        // only converted.
        transformPoints = false;
        processChildStream(contentStream, this.getPage());
    }

    /**
     * Clears paths and any open path, then renders the annotation with annotationMode on. In that
     * mode every paint operator takes the given alpha instead of the graphics state's constant
     * alpha.
     */
    public void processAnnotationWithAlpha(PDAnnotation annotation, float alpha) throws IOException
    {
        this.paths.clear();
        this.currentPath = null;
        this.alphaOverride = alpha;
        this.annotationMode = true;
        this.transformPoints = true;
        super.showAnnotation(annotation);
    }

    /**
     * Appends the four corners, each converted through toPagePoint, as one closed subpath: a move
     * mark at p0, line marks at p1 to p3, and a close mark at p3. It then sets bounds from all
     * points and the stroke width. The rectangle flag ends up true only when the rectangle opened
     * a new path; appending to an open path sets it false. If an open path has no points list, the
     * rectangle is ignored.
     */
    @Override
    public void appendRectangle(Point2D p0, Point2D p1, Point2D p2, Point2D p3) throws IOException
    {
        // A rectangle starts a new path, or adds a closed subpath to the path already open.
        if (currentPath == null || currentPath.getPoints() != null)
        {
            // When open is true, vertices go into the current lists; line marks are created if
            // that path has none yet, for example a path made only of moves and curves.
            boolean open = currentPath != null;
            if (!open) currentPath = new PathElement();
            List<Double> points = open ? currentPath.getPoints() : new ArrayList<Double>();
            currentPath.setPoints(points);
            List<Integer> markPoints = open ? currentPath.getMoveMarks() : new ArrayList<Integer>();
            currentPath.setMoveMarks(markPoints);
            List<Integer> markLines = open && currentPath.getLineMarks() != null ? currentPath.getLineMarks() : new ArrayList<Integer>();
            currentPath.setLineMarks(markLines);

            currentPath.setRectangle(!open);
            // Each mark list stores the index in points of a vertex's x value. For a new path the
            // move mark is 0 and the three line marks are 2, 4 and 6.
            markPoints.add(points.size());
            // currentPoint takes the raw p0, not the converted one, so getCurrentPoint reports
            // device coordinates.
            currentPoint.setLocation(p0);
            float[] point = toPagePoint((float) p0.getX(), (float) p0.getY());
            double x0 = PdfGeometry.convert(point[0]), y0 = PdfGeometry.convert(point[1]);
            points.add(x0);
            points.add(y0);

            markLines.add(points.size());
            point = toPagePoint((float) p1.getX(), (float) p1.getY());
            double x1 = PdfGeometry.convert(point[0]), y1 = PdfGeometry.convert(point[1]);
            points.add(x1);
            points.add(y1);

            markLines.add(points.size());
            point = toPagePoint((float) p2.getX(), (float) p2.getY());
            double x2 = PdfGeometry.convert(point[0]), y2 = PdfGeometry.convert(point[1]);
            points.add(x2);
            points.add(y2);

            markLines.add(points.size());
            point = toPagePoint((float) p3.getX(), (float) p3.getY());
            double x3 = PdfGeometry.convert(point[0]), y3 = PdfGeometry.convert(point[1]);
            points.add(x3);
            points.add(y3);

            List<Integer> markPolygons = currentPath.getCloseMarks();
            if (markPolygons == null)
            {
                markPolygons = new ArrayList<>();
                currentPath.setCloseMarks(markPolygons);
            }
            // The close mark points at the x of the last vertex. In a new path four vertices give
            // eight values, so the mark is 6.
            markPolygons.add(points.size() - 2);

            // Bounds are rebuilt from every point collected so far, with the converted stroke
            // width passed along. Any later move, line or curve resets them to null.
            org.norrilia.layout.BoundingBox pathBound = PdfExtractor.buildBounds(points, PdfGeometry.convert(this.getStrokeWidth()));
            currentPath.setBounds(pathBound);
        }
    }

    /**
     * Records an image as a PathElement, reusing the open path if there is one so the image lands
     * on that element. The file name is built from IMAGE_PREFIX, the next id and the suffix, then
     * the bytes are read. Position, size and a six-value matrix come from the current
     * transformation matrix. The element is appended to paths, takes any non-rectangular clip
     * recorded for its index, and currentPath is cleared.
     */
    @Override
    public void drawImage(PDImage pdImage) throws IOException
    {
        if (null == pdImage)
        {
            return;
        }
        if (currentPath == null) currentPath = new PathElement();

        try
        {
            // Only tiff and tif are remapped to png; every other suffix is used as reported.
            String suffix = pdImage.getSuffix();
            if (suffix.equals("tiff") || suffix.equals("tif"))
            {
                suffix = "png";
            }
            // For example, with next id 3 and suffix jpg the name ends in 3.jpg.
            String fileName = PdfExtractor.IMAGE_PREFIX + imageNamer.nextId() + "." + suffix;
            byte[] imageData = PdfExtractor.readImageBytes(pdImage, false);
            // When no bytes can be read, nothing is added; an open path stays open for the next
            // event, and an element made here without points is dropped below.
            if (imageData != null)
            {
                ImageData img = PdfModelConverter.toImageFromBytes(pdImage.getWidth(), pdImage.getHeight(), fileName, imageData);
                // The CTM maps the unit image square onto the page, so its scale and translation
                // give the image's size and origin in PDF units.
                Matrix matrix = this.getGraphicsState().getCurrentTransformationMatrix();
                //缩放
                float sx = matrix.getScalingFactorX();
                float sy = matrix.getScalingFactorY();
                //平移
                float tx = matrix.getTranslateX();
                float ty = matrix.getTranslateY();
                float ctm_m2 = matrix.getShearX();
                float ctm_m3 = matrix.getShearY();
                float scaleX = matrix.getScaleX();
                float scaleY = matrix.getScaleY();

                // shearX 为负时调整 x 起点
                if (ctm_m2 < 0)
                {
                    tx += ctm_m2;
                }

                if (fileName.equals("Image_3.png"))
                {
                    int i = 0;
                }
                img.setPosition(Position.Absolute);
                boolean isRotated = false;
                // Unsheared case. With sy positive, the top edge is pageHeight - ty - sy; for
                // example, pageHeight 792, ty 100 and sy 200 give 492 before conversion. The
                // matrix is then a plain scale [sx, 0, 0, sy, 0, 0].
                if (ctm_m2 == 0f && ctm_m3 == 0f)
                {
                    if (sy > 0)
                    {
                        img.setX(PdfGeometry.convert(tx))
                                .setY(PdfGeometry.convert(pageHeight - ty - sy))
                                .setWidth(PdfGeometry.convert(sx))
                                .setHeight(PdfGeometry.convert(sy));
                        double rx = PdfGeometry.convert(sx);
                        double ry = 0;
                        double ru = 0;
                        double rz = PdfGeometry.convert(sy);
                        double rv = 0;
                        double rw = 0;
                        img.setMatrix(new double[]
                                {rx, ry, ru, rz, rv, rw});
                    } else
                    {
                        // A non-positive sy means a vertically flipped image. Here y is pageHeight
                        // - ty, the height is negated to come out positive, and the last matrix
                        // value carries -sy as a translation.
                        img.setX(PdfGeometry.convert(tx))
                                .setY(PdfGeometry.convert(pageHeight - ty))
                                .setWidth(PdfGeometry.convert(sx))
                                .setHeight(-PdfGeometry.convert(sy));
                        double rx = PdfGeometry.convert(sx);
                        double ry = 0;
                        double ru = 0;
                        double rz = PdfGeometry.convert(sy);
                        double rv = 0;
                        double rw = -PdfGeometry.convert(sy);
                        img.setMatrix(new double[]
                                {rx, ry, ru, rz, rv, rw});
                    }
                } else
                {
                    // Sheared or rotated case. Width and height grow by the absolute shear terms
                    // to cover the skewed box, and they use getScaleX and getScaleY rather than
                    // the scaling factors read above.
                    img.setX(PdfGeometry.convert(tx))
                            .setY(PdfGeometry.convert(pageHeight - ty - sy))
                            .setWidth(PdfGeometry.convert(scaleX + Math.abs(ctm_m2)))
                            .setHeight(PdfGeometry.convert(scaleY + Math.abs(ctm_m3)));
                    // The branches are tested in order: a negative shearX takes the first, a
                    // negative shearY with shearX >= 0 takes the second, and both non-negative
                    // fall to the last.
                    if (ctm_m2 < 0)
                    {
                        img.setY(PdfGeometry.convert(pageHeight - ty - scaleY - Math.abs(ctm_m3)));
                        double rx = PdfGeometry.convert(scaleX);
                        double ry = -PdfGeometry.convert(ctm_m3);
                        double ru = -PdfGeometry.convert(ctm_m2);
                        double rz = PdfGeometry.convert(scaleY);
                        double rv = 0;
                        double rw = PdfGeometry.convert(ctm_m3);
                        img.setMatrix(new double[]
                                {rx, ry, ru, rz, rv, rw});

                    } else if (ctm_m3 < 0)
                    {
                        img.setY(PdfGeometry.convert(pageHeight - ty - scaleY));
                        double rx = PdfGeometry.convert(scaleX);
                        double ry = -PdfGeometry.convert(ctm_m3);
                        double ru = -PdfGeometry.convert(ctm_m2);
                        double rz = PdfGeometry.convert(scaleY);
                        double rv = PdfGeometry.convert(ctm_m2);
                        double rw = 0;
                        img.setMatrix(new double[]
                                {rx, ry, ru, rz, rv, rw});
                    } else if (ctm_m2 < 0 && ctm_m3 < 0)
                    {
                        double rx = PdfGeometry.convert(scaleX);
                        double ry = -PdfGeometry.convert(ctm_m3);
                        double ru = -PdfGeometry.convert(ctm_m2);
                        double rz = PdfGeometry.convert(scaleY);
                        double rv = PdfGeometry.convert(ctm_m2);
                        double rw = PdfGeometry.convert(ctm_m3);
                        img.setMatrix(new double[]
                                {rx, ry, ru, rz, rv, rw});
                    } else
                    {
                        double rx = PdfGeometry.convert(scaleX);
                        double ry = -PdfGeometry.convert(ctm_m3);
                        double ru = -PdfGeometry.convert(ctm_m2);
                        double rz = PdfGeometry.convert(scaleY);
                        double rv = PdfGeometry.convert(ctm_m2);
                        double rw = 0;
                        img.setMatrix(new double[]
                                {rx, ry, ru, rz, rv, rw});
                    }
                }

                // The image and offsets are set before the element joins paths, so its index is
                // paths.size() - 1 when the clip map is read.
                currentPath.setImage(img);
                currentPath.setOffsetX(PdfGeometry.convert(offsetX));
                currentPath.setOffsetY(PdfGeometry.convert(offsetY));

                paths.add(currentPath);
                /** 设置裁切 */
                if (!isRotated && this.clipPaths != null)
                {
                    // clip stored the path under the value of paths.size() at clip time. That
                    // equals this element's index when nothing else was painted in between.
                    if (this.clipPaths.containsKey(paths.size() - 1))
                    {
                        PathElement clipPath = clipPaths.get(paths.size() - 1);
                        if (!isRectangle(clipPath))
                        {
                            currentPath.setClip(clipPath);
                        }
                    }
                }
                // Clearing here keeps the next path operator from appending to the element just
                // stored.
                currentPath = null;
            }
        } catch (IOException e)
        {
            // Read failures are printed and swallowed, and the element is not added to paths.
            e.printStackTrace();
        }
        // An element created above for an image that was not added has no points list. It is
        // discarded here rather than left open.
        if (currentPath != null && currentPath.getPoints() == null)
        {
            currentPath = null;
        }
    }

    /**
     * Records the open path as the clip for the next element to be painted, keyed by paths.size().
     * Nothing is recorded when no path is open, when no element has been painted yet, or when the
     * path counts as a rectangle. The path stays open, so the paint or endPath that follows still
     * consumes it.
     */
    @Override
    public void clip(int windingRule) throws IOException
    {
        if (currentPath == null)
        {
            return;
        }
        if (paths == null || paths.isEmpty())
        {
            return;
        }
        if (clipPaths == null)
        {
            clipPaths = new HashMap<Integer, PathElement>();
        }
        //矩形裁切无需记录
        if (isRectangle(currentPath))
        {
            return;
        }

        // For example, with 2 elements already in paths the key is 2, the index of the next
        // element added. A second clip before that element replaces the first.
        clipPaths.put(paths.size(), currentPath);
    }

    /**
     * Returns true for paths built by appendRectangle, or for four-vertex paths without curves
     * whose two diagonals span equal x and equal y distances.
     */
    private boolean isRectangle(PathElement path)
    {
        if (path.isRectangle())
        {
            return true;
        }
        List<Double> points = currentPath.getPoints();
        List<Integer> curve = currentPath.getCurveMarks();
        if (null != points && points.size() == 8 && (null == curve || curve.isEmpty()))
        {
            // For example, corners (0,0), (10,0), (10,5) and (0,5) give n1 = 10, n2 = 5, n3 = 10
            // and n4 = 5, so the path counts. The comparison is exact, so values that differ by
            // rounding fail it.
            double n1 = Math.abs(points.get(0) - points.get(4));
            double n2 = Math.abs(points.get(1) - points.get(5));
            double n3 = Math.abs(points.get(2) - points.get(6));
            double n4 = Math.abs(points.get(3) - points.get(7));
            // 两条对角线的 x、y 跨度分别相等
            if (n1 == n3 && n2 == n4)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens a new path when none is open. It then records a move mark at the current end of points
     * and appends the point, rotated through the page when transformPoints is set. A move on an
     * open path starts another subpath in the same element.
     */
    @Override
    public void moveTo(float x, float y) throws IOException
    {
        if (currentPath == null)
        {
            currentPath = new PathElement();
            List<Double> points = new ArrayList<Double>();
            currentPath.setPoints(points);
            List<Integer> markPoints = new ArrayList<Integer>();
            currentPath.setMoveMarks(markPoints);
        }

        if (currentPath != null)
        {
            List<Double> points = currentPath.getPoints();
            List<Integer> markPoints = currentPath.getMoveMarks();
            markPoints.add(points.size());
            currentPoint.setLocation(x, y);
            // A boundary set by a rectangle or a close no longer covers the path.
            currentPath.setBounds(null);

            // Same conversion as toPagePoint, written out inline.
            if (transformPoints)
            {
                float[] point = PdfExtractor.rotatePoint(x, y, pageWidth, pageHeight, rotation);
                points.add(PdfGeometry.convert(point[0]));
                points.add(PdfGeometry.convert(point[1]));
            } else
            {
                points.add(PdfGeometry.convert(x));
                points.add(PdfGeometry.convert(y));
            }
        }
    }

    /**
     * Appends one vertex with a line mark pointing at its x, creating the mark list on first use.
     * It is ignored when no path is open, so a line with no preceding move or rectangle is
     * dropped.
     */
    @Override
    public void lineTo(float x, float y) throws IOException
    {
        if (currentPath != null)
        {
            List<Double> points = currentPath.getPoints();
            if (null == points)
            {
                return;
            }
            List<Integer> markLines = currentPath.getLineMarks();
            if (markLines == null)
            {
                markLines = new ArrayList<Integer>();
                currentPath.setLineMarks(markLines);
            }
            markLines.add(points.size());
            currentPoint.setLocation(x, y);
            currentPath.setBounds(null);
            if (transformPoints)
            {
                float[] point = PdfExtractor.rotatePoint(x, y, pageWidth, pageHeight, rotation);
                points.add(PdfGeometry.convert(point[0]));
                points.add(PdfGeometry.convert(point[1]));
            } else
            {
                points.add(PdfGeometry.convert(x));
                points.add(PdfGeometry.convert(y));
            }
        }
    }

    /**
     * Appends two control points and the end point, six values in all, behind a single curve mark,
     * so the mark indexes the first control point. It also sets the path's curve flag.
     * currentPoint takes the end point, where the next segment starts.
     */
    @Override
    public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) throws IOException
    {
        if (currentPath != null)
        {
            List<Double> points = currentPath.getPoints();
            if (null == points)
            {
                return;
            }
            currentPath.setHasCurve(true);
            List<Integer> curves = currentPath.getCurveMarks();
            if (curves == null)
            {
                curves = new ArrayList<Integer>();
                currentPath.setCurveMarks(curves);
            }
            // For example, with points holding 4 values, the mark is 4 and the end point's x lands
            // at index 8.
            curves.add(points.size());
            currentPoint.setLocation(x3, y3);
            currentPath.setBounds(null);
            float[] point = toPagePoint(x1, y1);
            points.add(PdfGeometry.convert(point[0]));
            points.add(PdfGeometry.convert(point[1]));
            point = toPagePoint(x2, y2);
            points.add(PdfGeometry.convert(point[0]));
            points.add(PdfGeometry.convert(point[1]));
            point = toPagePoint(x3, y3);
            points.add(PdfGeometry.convert(point[0]));
            points.add(PdfGeometry.convert(point[1]));
        }
    }

    /** 流处理（transformPoints 为 false）时只换算单位，否则按页面旋转并翻转 y */
    private float[] toPagePoint(float x, float y)
    {
        // Returns a new two-element array in either case; callers then convert each coordinate
        // with PdfGeometry.convert.
        return transformPoints ? PdfExtractor.rotatePoint(x, y, pageWidth, pageHeight, rotation) : new float[]{x, y};
    }

    @Override
    public Point2D getCurrentPoint() throws IOException
    {
        // Returns a copy so callers cannot move the stored point.
        return new Point2D.Float(currentPoint.x, currentPoint.y);
    }

    /**
     * Records a close mark for the final segment, then rebuilds bounds from all points with the
     * stroke width. A path with neither line nor curve marks gets no close mark, but its bounds
     * are still set.
     */
    @Override
    public void closePath() throws IOException
    {
        if (currentPath != null)
        {
            List<Double> points = currentPath.getPoints();
            if (points == null)
            {
                return;
            }
            List<Integer> markPolygons = currentPath.getCloseMarks();
            if (markPolygons == null)
            {
                markPolygons = new ArrayList<Integer>();
                currentPath.setCloseMarks(markPolygons);
            }
            // 判断最后一段是直线还是贝塞尔曲线
            List<Integer> markLines = currentPath.getLineMarks();
            List<Integer> curves = currentPath.getCurveMarks();

            // When both kinds of mark exist, the larger last mark belongs to the later segment.
            // For a line, size - 2 is the x of its last vertex. For a curve, size - 6 is its first
            // control point, the same index as that curve's mark; for example, 14 values ending in
            // a curve give 8.
            if (markLines != null && curves != null)
            {
                int markLineLastIndex = markLines.get(markLines.size() - 1);
                int curveLastIndex =
                        curves.get(curves.size() - 1);
                if (markLineLastIndex > curveLastIndex)
                {
                    markPolygons.add(points.size() - 2);
                } else
                {
                    markPolygons.add(points.size() - 6);
                }
            } else if (markLines != null)
            {
                markPolygons.add(points.size() - 2);
            } else if (curves != null)
            {
                markPolygons.add(points.size() - 6);
            }

            float lineWidth = this.getStrokeWidth();
            // 路径区域
            org.norrilia.layout.BoundingBox pathBound = PdfExtractor.buildBounds(currentPath.getPoints(), PdfGeometry.convert(lineWidth));
            currentPath.setBounds(pathBound);
        }
    }

    /**
     * Drops the open path without painting it; a clip already recorded for it stays in clipPaths.
     */
    @Override
    public void endPath() throws IOException
    {
        if (currentPath != null)
        {
            //endPath要消耗当前path，如果调用者需要path，请在调用此方法之前保存
            currentPath = null;
        }
    }

    /**
     * Paints the open path as an outline. It ensures a brush, and reuses bounds set by a close or
     * rectangle or builds them now. It then converts the stroking color against those bounds,
     * applies line style, picks the alpha and moves the path into paths.
     */
    @Override
    public void strokePath() throws IOException
    {
        if (currentPath != null)
        {
            org.norrilia.core.style.stroke.ShapeProps brush = currentPath.getBrush();
            if (brush == null)
            {
                brush = new org.norrilia.core.style.stroke.ShapeProps();
                currentPath.setBrush(brush);
            }
            float lineWidth = this.getStrokeWidth();

            org.norrilia.layout.BoundingBox pathBound = currentPath.getBounds();
            if (pathBound == null)
            {
                pathBound = PdfExtractor.buildBounds(currentPath.getPoints(), PdfGeometry.convert(lineWidth));
                currentPath.setBounds(pathBound);
            }
            org.norrilia.core.style.color.value.ColorValue borderColor =
                    PdfModelConverter.toColor(this.getGraphicsState().getStrokingColor(), fallbackNamer,
                            getPage(), resources, pathBound, this.imageNamer);
            // 边框色
            brush.setStrokeColor(borderColor);
            applyStrokeStyle(brush);
            // Outside annotation mode, alpha is the graphics state's stroking constant alpha;
            // annotations use the override instead.
            if (!annotationMode)
            {
                currentPath.setAlpha(this.getGraphicsState().getAlphaConstant());
            } else
            {
                currentPath.setAlpha(alphaOverride);
            }
            currentPath.setOffsetX(PdfGeometry.convert(offsetX));
            currentPath.setOffsetY(PdfGeometry.convert(offsetY));

            paths.add(currentPath);

            currentPath = null;

        }
    }

    /**
     * Returns the graphics state's line width, but widths above 10000 become the smaller of the
     * miter limit and the width divided by 10000, truncated. For example, width 35000 with miter
     * limit 10 gives divisor 3 and result 3.
     */
    private float getStrokeWidth()
    {
        PDGraphicsState gs = this.getGraphicsState();
        float lineWidth = gs.getLineWidth();

        // scale huge line widths
        if (lineWidth > 10000.0)
        {
            int scaleDivisor = (int) (lineWidth / 10000.0);
            float miterLimit = gs.getMiterLimit();
            lineWidth = Math.min(miterLimit, scaleDivisor);
        }
        return lineWidth;
    }

    /**
     * Works like strokePath, but it also stores the winding rule and takes the non-stroking color.
     * If the color converter returns null, the path is discarded unpainted. Alpha outside
     * annotation mode is the non-stroking constant.
     */
    @Override
    public void fillPath(int windingRule) throws IOException
    {
        if (currentPath != null)
        {
            currentPath.setFillRule(PdfModelConverter.toFillRule(windingRule));
            org.norrilia.core.style.stroke.ShapeProps brush = currentPath.getBrush();
            if (brush == null)
            {
                brush = new org.norrilia.core.style.stroke.ShapeProps();
                currentPath.setBrush(brush);
            }
            float lineWidth = this.getStrokeWidth();
            org.norrilia.layout.BoundingBox pathBound = currentPath.getBounds();
            if (pathBound == null)
            {
                pathBound = PdfExtractor.buildBounds(currentPath.getPoints(), PdfGeometry.convert(lineWidth));
                currentPath.setBounds(pathBound);
            }
            PDColor fillColor = this.getGraphicsState().getNonStrokingColor();
            org.norrilia.core.style.color.value.ColorValue myFillColor =
                    PdfModelConverter.toColor(fillColor, fallbackNamer, this.getPage(),
                            resources, pathBound, this.imageNamer);

            if (null == myFillColor)
            {
                // 没有填充色，说明 不需要填充
                currentPath = null;
                return;
            }
            // 填充色
            brush.setFillColor(myFillColor);

            applyStrokeStyle(brush);
            if (!annotationMode)
            {
                currentPath.setAlpha(this.getGraphicsState().getNonStrokeAlphaConstant());
            } else
            {
                currentPath.setAlpha(alphaOverride);
            }
            currentPath.setOffsetX(PdfGeometry.convert(offsetX));
            currentPath.setOffsetY(PdfGeometry.convert(offsetY));

            paths.add(currentPath);
            currentPath = null;
        }
    }

    /**
     * Converts both colors against the same bounds and stores them on one brush. Unlike fillPath,
     * a null color is stored rather than dropping the path. Alpha outside annotation mode uses
     * only the non-stroking constant.
     */
    @Override
    public void fillAndStrokePath(int windingRule) throws IOException
    {
        if (currentPath != null)
        {
            currentPath.setFillRule(PdfModelConverter.toFillRule(windingRule));
            org.norrilia.core.style.stroke.ShapeProps brush = currentPath.getBrush();
            if (brush == null)
            {
                brush = new org.norrilia.core.style.stroke.ShapeProps();
                currentPath.setBrush(brush);
            }
            org.norrilia.layout.BoundingBox pathBound = currentPath.getBounds();
            if (pathBound == null)
            {
                float lineWidth = this.getStrokeWidth();
                pathBound = PdfExtractor.buildBounds(currentPath.getPoints(), PdfGeometry.convert(lineWidth));
                currentPath.setBounds(pathBound);
            }
            // 边框色
            PDColor pdColor = this.getGraphicsState().getStrokingColor();
            org.norrilia.core.style.color.value.ColorValue color =
                    PdfModelConverter.toColor(pdColor, fallbackNamer, this.getPage(),
                            resources, pathBound, this.imageNamer);
            brush.setStrokeColor(color);
            // 填充色
            pdColor = this.getGraphicsState().getNonStrokingColor();
            color =
                    PdfModelConverter.toColor(pdColor, fallbackNamer, this.getPage(),
                            resources, pathBound, this.imageNamer);
            brush.setFillColor(color);

            applyStrokeStyle(brush);
            if (!annotationMode)
            {
                currentPath.setAlpha(this.getGraphicsState().getNonStrokeAlphaConstant());
            } else
            {
                currentPath.setAlpha(alphaOverride);
            }
            currentPath.setOffsetX(PdfGeometry.convert(offsetX));
            currentPath.setOffsetY(PdfGeometry.convert(offsetY));
            paths.add(currentPath);
            currentPath = null;
        }
    }

    /**
     * Copies line width, miter limit, cap, dash and join from the graphics state onto the brush.
     * The width goes through getStrokeWidth, so the same clamp applies. When toDashPattern returns
     * a pattern, the offset is set to 0 and the pattern stored; otherwise the brush's dash fields
     * are left as they were.
     */
    private void applyStrokeStyle(org.norrilia.core.style.stroke.ShapeProps brush)
    {
        PDGraphicsState gs = this.getGraphicsState();

        brush.setLineWidth(PdfGeometry.convert(getStrokeWidth()));
        brush.setMiterLimit(gs.getMiterLimit());
        int cap = gs.getLineCap();
        brush.setCap(PdfModelConverter.toLineCap(cap));
        PDLineDashPattern dash = gs.getLineDashPattern();
        org.norrilia.core.basic.NumberList dashPattern = PdfModelConverter.toDashPattern(dash);
        if (null != dashPattern)
        {
            brush.setDashOffset(0.0);
            brush.setDashPattern(dashPattern);
        }
        int join = gs.getLineJoin();
        brush.setJoin(PdfModelConverter.toLineJoin(join));
    }

    /**
     * Empty override: shading fills produce no element.
     */
    @Override
    public void shadingFill(COSName shadingName) throws IOException
    {
    }

    /**
     * Decodes bytes as UTF-8. It returns an empty string for null or empty input, and also, after
     * printing the stack trace, if the charset is reported unsupported.
     */
    private static String bytesToUtf8(byte[] bytes)
    {
        if (null != bytes && bytes.length != 0)
        {
            String result = "";
            try
            {
                result = new String(bytes, "utf-8");
            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            return result;
        } else
        {
            return "";
        }
    }
}
