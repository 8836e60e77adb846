/*
 * Reads glyph outlines from the glyf table of an embedded TrueType font and rescales them to 1000
 * units per em. The font is taken either from a simple TrueType font or from the CIDFontType2
 * descendant of a Type0 font.
 */
package com.yh.zenrovo.engine.service.ToPDFPart.glyphs;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.IOException;

import org.apache.fontbox.ttf.GlyphData;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.pdmodel.font.PDCIDFontType2;
import org.apache.pdfbox.pdmodel.font.PDTrueTypeFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;

/**
 * TrueType 字体的字形来源，直接读取字体数据中的 glyf 表
 */
public class TrueTypeGlyphSource implements GlyphSource
{
    private final TrueTypeFont ttf;

    public TrueTypeGlyphSource(PDTrueTypeFont font)
    {
        this.ttf = font.getTrueTypeFont();
    }

    // Type0 字体的后代字体须为 CIDFontType2
    public TrueTypeGlyphSource(PDType0Font font)
    {
        // A descendant of any other class makes this cast throw ClassCastException while the
        // source is being built.
        this.ttf = ((PDCIDFontType2) font.getDescendantFont()).getTrueTypeFont();
    }

    @Override
    public GeneralPath getGlyphPath(int glyphId) throws IOException
    {
        GlyphData glyph = ttf.getGlyph().getGlyph(glyphId);
        if (glyph == null)
        {
            return new GeneralPath();
        }
        GeneralPath path = glyph.getPath();
        // At 2048 units per em the scale is 1000/2048, about 0.488. At 1000 units per em the scale
        // is exactly 1, and the path from GlyphData is returned without a copy.
        float scale = 1000f / ttf.getUnitsPerEm();
        if (scale != 1f)
        {
            // Cloned so scaling does not change the path object that GlyphData returned.
            path = (GeneralPath) path.clone();
            path.transform(AffineTransform.getScaleInstance(scale, scale));
        }
        return path;
    }
}
