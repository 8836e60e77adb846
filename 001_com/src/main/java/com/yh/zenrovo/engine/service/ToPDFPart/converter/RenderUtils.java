/*
 * Static helpers for OFD-to-PDF rendering that share no state. drawGlyph replays a java.awt
 * outline as PDF path operators on a PDFBox content stream and fills it. prepareImage passes an
 * image through unchanged, and copyStream moves bytes with Commons IO.
 */
package com.yh.zenrovo.engine.service.ToPDFPart.converter;

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.util.Matrix;

/**
 * OFD转PDF渲染辅助方法
 */
public class RenderUtils
{
    /**
     * 在当前原点按 fontScale 缩放填充字形轮廓（字形空间，每 em 1000 单位，y 轴向上），用当前填充色。
     * 图形状态在内部保存并恢复，调用后 CTM 不变。空路径不绘制。
     */
    public static void drawGlyph(GeneralPath glyphPath, PDPageContentStream stream, float fontScale) throws IOException
    {
        // An empty GeneralPath has no current point, so this also catches the empty paths that
        // glyph sources return for missing glyphs, and no fill operator is written for them.
        if (glyphPath == null || glyphPath.getCurrentPoint() == null)
        {
            return;
        }

        stream.saveGraphicsState();
        stream.transform(Matrix.getScaleInstance(fontScale, fontScale));

        // Six floats fit the largest segment, a cubic with three points. lastX and lastY track the
        // current point because a quadratic segment reports only its control point and end point.
        float[] coords = new float[6];
        float lastX = 0, lastY = 0;
        for (PathIterator it = glyphPath.getPathIterator(null); !it.isDone(); it.next())
        {
            switch (it.currentSegment(coords))
            {
            case PathIterator.SEG_MOVETO:
                stream.moveTo(coords[0], coords[1]);
                lastX = coords[0];
                lastY = coords[1];
                break;
            case PathIterator.SEG_LINETO:
                stream.lineTo(coords[0], coords[1]);
                lastX = coords[0];
                lastY = coords[1];
                break;
            // Each cubic control point lies two thirds of the way from an end point toward the
            // quadratic control point. From (0,0) with control (300,600) and end (600,0), the
            // cubic controls are (200,400) and (400,400).
            case PathIterator.SEG_QUADTO:
                // 二次曲线转为三次曲线
                stream.curveTo(lastX + 2f / 3f * (coords[0] - lastX), lastY + 2f / 3f * (coords[1] - lastY),
                        coords[2] + 2f / 3f * (coords[0] - coords[2]), coords[3] + 2f / 3f * (coords[1] - coords[3]),
                        coords[2], coords[3]);
                lastX = coords[2];
                lastY = coords[3];
                break;
            case PathIterator.SEG_CUBICTO:
                stream.curveTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
                lastX = coords[4];
                lastY = coords[5];
                break;
            case PathIterator.SEG_CLOSE:
                stream.closePath();
                break;
            }
        }
        // One fill after all segments paints every subpath as a single shape using the nonzero
        // winding rule of the PDF f operator.
        stream.fill();

        stream.restoreGraphicsState();
    }

    /**
     * 印章图像的预处理，原样返回，不改变颜色类型（JPEG 重新编码时不能带透明通道）
     */
    public static BufferedImage prepareImage(BufferedImage img)
    {
        return img;
    }

    /**
     * 复制流中全部字节，不关闭任何一方
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException
    {
        IOUtils.copy(in, out);
    }
}
