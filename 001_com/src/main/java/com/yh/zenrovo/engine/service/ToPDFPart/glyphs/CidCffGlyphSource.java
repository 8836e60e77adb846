/*
 * Supplies glyph outlines for a CID-keyed CFF font. It looks up the Type 2 charstring for a glyph
 * ID and rescales its outline, using the font matrix, to 1000 units per em.
 */
package com.yh.zenrovo.engine.service.ToPDFPart.glyphs;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.IOException;

import org.apache.fontbox.cff.Type2CharString;
import org.apache.pdfbox.pdmodel.font.PDCIDFontType0;
import org.apache.pdfbox.util.Matrix;

/**
 * CID 键控 CFF 字体（CIDFontType0）的字形来源，读取 CFF 字符串
 */
public class CidCffGlyphSource implements GlyphSource
{
    private final PDCIDFontType0 font;

    public CidCffGlyphSource(PDCIDFontType0 font)
    {
        this.font = font;
    }

    @Override
    public GeneralPath getGlyphPath(int glyphId) throws IOException
    {
        Type2CharString charString = font.getType2CharString(glyphId);
        if (charString == null)
        {
            return new GeneralPath();
        }
        // Cloned so the scaling below changes only this copy, not the path held by the charstring.
        GeneralPath path = (GeneralPath) charString.getPath().clone();
        Matrix m = font.getFontMatrix();
        // A font matrix scale of 0.001 gives a factor of 1, which leaves a 1000-unit outline as it
        // is.
        path.transform(AffineTransform.getScaleInstance(m.getScaleX() * 1000f, m.getScaleY() * 1000f));
        return path;
    }
}
