/*
 * Resolves Type 1 and Type 1C outlines by treating the glyph ID as a character code. The code is
 * mapped to a glyph name through the font encoding, and the named outline is scaled to 1000 units
 * per em.
 */
package com.yh.zenrovo.engine.service.ToPDFPart.glyphs;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.font.PDSimpleFont;
import org.apache.pdfbox.util.Matrix;

/**
 * Type1 / Type1C 字体的字形来源
 * <p>
 * Type1 字体没有字形ID，这里把字形ID当作字符编码，经字体编码取字形名。
 */
public class Type1GlyphSource implements GlyphSource
{
    private final PDSimpleFont font;

    public Type1GlyphSource(PDSimpleFont font)
    {
        this.font = font;
    }

    @Override
    public GeneralPath getGlyphPath(int glyphId) throws IOException
    {
        // A font with no encoding, or a code the encoding does not map, yields the empty path that
        // GlyphSource promises.
        String name = font.getEncoding() == null ? null : font.getEncoding().getName(glyphId);
        if (name == null)
        {
            return new GeneralPath();
        }
        GeneralPath path = (GeneralPath) font.getPath(name).clone();
        Matrix m = font.getFontMatrix();
        // A font matrix scale of 0.001 gives a factor of 1.
        path.transform(AffineTransform.getScaleInstance(m.getScaleX() * 1000f, m.getScaleY() * 1000f));
        return path;
    }
}
