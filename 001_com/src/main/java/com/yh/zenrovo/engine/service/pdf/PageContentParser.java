/*
 * Runs a PDF page's content through PDFBox and records where each image is drawn. Only the matrix,
 * save/restore and Do operators are registered, so the current matrix stays right while other
 * operators are skipped. Forms drawn by Do are processed in turn.
 */
package com.yh.zenrovo.engine.service.pdf;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.contentstream.PDFStreamEngine;
import org.apache.pdfbox.contentstream.operator.DrawObject;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.contentstream.operator.state.Concatenate;
import org.apache.pdfbox.contentstream.operator.state.Restore;
import org.apache.pdfbox.contentstream.operator.state.Save;
import org.apache.pdfbox.contentstream.operator.state.SetMatrix;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.util.Matrix;

/**
 * 记录页面（含嵌套表单）中每个图像的绘制位置
 */
public class PageContentParser extends PDFStreamEngine {

    /** 按图像流记录：每次取资源得到的图像对象不同，其流相同 */
    private final Map<COSBase, float[]> imageBounds = new HashMap<>();

    public PageContentParser() {
        addOperator(new Concatenate());
        addOperator(new DrawObject());
        addOperator(new SetMatrix());
        addOperator(new Save());
        addOperator(new Restore());
    }

    @Override
    protected void processOperator(Operator operator, List<COSBase> operands) throws IOException {
        // Only a Do whose first operand is a name is checked; anything else takes the default
        // path.
        if ("Do".equals(operator.getName()) && !operands.isEmpty() && operands.get(0) instanceof COSName) {
            PDXObject xobject = getResources().getXObject((COSName) operands.get(0));
            if (xobject instanceof PDImageXObject) {
                Matrix ctm = getGraphicsState().getCurrentTransformationMatrix();
                // Keyed by the stream, so a second draw of one image replaces the first. Example:
                // a matrix 100 0 0 50 72 700 gives {72, 700, 100, 50}.
                imageBounds.put(xobject.getCOSObject(), new float[]{ctm.getTranslateX(), ctm.getTranslateY(),
                        ctm.getScalingFactorX(), ctm.getScalingFactorY()});
                return;
            }
        }
        // Non-image XObjects, such as forms, continue here.
        super.processOperator(operator, operands);
    }

    /**
     * 图像的 {x, y, 宽, 高}（PDF坐标，y为下边），未绘制时为null
     */
    public float[] getImageBounds(PDImageXObject image) {
        return imageBounds.get(image.getCOSObject());
    }
}
