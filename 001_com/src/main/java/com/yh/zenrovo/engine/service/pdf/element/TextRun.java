/*
 * Lombok data holder that pairs a text object with the font resource and the glyph numbers used to
 * draw it.
 */
package com.yh.zenrovo.engine.service.pdf.element;

import org.norrilia.core.basic.NumberList;
import org.norrilia.core.text.object.TextObject;
import org.norrilia.font.FontResource;

import lombok.Data;

/**
 * 一段文字：文字对象、所用字体与字形编号
 */
@Data
public class TextRun {
    private TextObject textObject;
    private FontResource font;
    private NumberList glyphIds;
}
