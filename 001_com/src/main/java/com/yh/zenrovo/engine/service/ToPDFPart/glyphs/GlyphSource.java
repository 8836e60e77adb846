package com.yh.zenrovo.engine.service.ToPDFPart.glyphs;

import java.awt.geom.GeneralPath;
import java.io.IOException;

/**
 * 字形轮廓来源：按字形ID（OFD CGTransform 中的 Glyphs）取字形路径
 * <p>
 * 路径为字形空间坐标，按每 em 1000 单位归一化，y 轴向上。取不到字形时返回空路径。
 */
public interface GlyphSource
{
    /**
     * The shown implementations return a new empty path for a missing glyph, never null.
     */
    GeneralPath getGlyphPath(int glyphId) throws IOException;
}
