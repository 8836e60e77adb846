/*
 * Acts as a cmap subtable that answers glyph lookups first from code-point mappings added at run
 * time and otherwise from a wrapped lookup. Reverse lookups search the added mappings by glyph ID
 * and use the wrapped lookup only when none match. Platform and encoding are fixed to Windows
 * Unicode BMP.
 */
package com.yh.zenrovo.engine.service.ToPDFPart.converter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.fontbox.ttf.CmapLookup;
import org.apache.fontbox.ttf.CmapSubtable;
import org.apache.fontbox.ttf.CmapTable;

/**
 * 可追加映射的 Unicode cmap 子表（Windows Unicode BMP）
 * <p>
 * 嵌入的 OFD 字体子集的 cmap 常不含 OFD 文字所用的映射（全无 cmap 表的字体装不入，改用回退字体）。加载前把它装入字体的 cmap 表，
 * PDFBox 的 CID 字体编码和子集化都读到同一个对象；之后 add 的 码点→字形ID
 * 让 showText 选中 OFD CGTransform 给出的字形。未追加的码点查原有子表。
 */
public class GlyphCmap extends CmapSubtable
{
    private final CmapLookup base;

    private final Map<Integer, Integer> added = new HashMap<>();

    public GlyphCmap(CmapLookup base)
    {
        this.base = base;
        setPlatformId(CmapTable.PLATFORM_WINDOWS);
        setPlatformEncodingId(CmapTable.ENCODING_WIN_UNICODE_BMP);
    }

    public void add(int codePoint, int glyphId)
    {
        // Adding the same code point again replaces its earlier glyph ID.
        added.put(codePoint, glyphId);
    }

    @Override
    public int getGlyphId(int characterCode)
    {
        Integer gid = added.get(characterCode);
        if (gid != null)
        {
            return gid;
        }
        // Without a wrapped lookup, any code point not added maps to glyph 0.
        return base == null ? 0 : base.getGlyphId(characterCode);
    }

    @Override
    public Integer getCharacterCode(int gid)
    {
        List<Integer> codes = getCharCodes(gid);
        // When several code points share the glyph, the first in the list is returned. Among added
        // codes that order follows HashMap iteration and is not fixed.
        return codes == null ? null : codes.get(0);
    }

    @Override
    public List<Integer> getCharCodes(int gid)
    {
        List<Integer> codes = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : added.entrySet())
        {
            // The Integer value is unboxed, so glyph IDs compare numerically.
            if (e.getValue() == gid)
            {
                codes.add(e.getKey());
            }
        }
        // Codes from the wrapped lookup are used only when no added code maps to this glyph.
        if (codes.isEmpty() && base != null && base.getCharCodes(gid) != null)
        {
            codes.addAll(base.getCharCodes(gid));
        }
        return codes.isEmpty() ? null : codes;
    }
}
