/*
 * Gathers stateless static helpers for the conversion code. They cover bit-flag step sets, random
 * document IDs, rounding and font fitting, dom4j XML parsing and serialization, and page-range,
 * extension and color parsing. They also wrap package files into cache entries. threadCount is the
 * only mutable static field, and it starts at the number of available processors.
 */
package com.yh.zenrovo.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import com.yh.zenrovo.common.FileEntry;
import com.yh.zenrovo.m1.cache.CacheData;
import java.util.Map;

/**
 * 文档处理公共方法
 */
public class DocumentUtil {
    /**
     * 处理线程数
     */
    public static int threadCount = Runtime.getRuntime().availableProcessors();

    /**
     * 合并处理步骤状态（按位）
     */
    public static int combineState(int existing, int state) {
        // Steps are bit flags, so OR adds a step and repeating it changes nothing: combining 1
        // (MAIN) with 4 (ATTACH) gives 5, and adding 4 again still gives 5.
        return existing | state;
    }

    /**
     * 步骤集合 type 是否含步骤 code
     */
    public static boolean hasStep(int type, int code) {
        // True when type shares any bit with code; if code holds several bits, one match is
        // enough, so hasStep(5, 6) is true through bit 4.
        return (type & code) != 0;
    }

    /**
     * 新文档标识：32位十六进制
     */
    public static String generateId() {
        // A random UUID string has 36 characters including four dashes; removing them leaves 32
        // lowercase hex digits.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 保留两位小数
     */
    public static double round(double value) {
        // Scales to hundredths, rounds to the nearest whole number, then scales back: 3.14159
        // becomes 314.159, rounds to 314, and returns 3.14.
        return Math.round(value * 100) / 100.0;
    }

    /**
     * 释放已用完的缓存列表
     */
    public static void releaseCache(List<?> list) {
        // A null list is ignored; clear empties the list in place, so every other holder of the
        // same list sees it empty too.
        if (list != null) {
            list.clear();
        }
    }

    /**
     * Each array entry goes through releaseCache, so null entries are skipped, but a null array
     * itself throws NullPointerException.
     */
    public static void releaseCaches(List[] lists) {
        for (List<?> list : lists) {
            releaseCache(list);
        }
    }

    /**
     * 按文本宽度收缩字号：字号使文本（汉字按1、其余按半个字号计宽）不超出 boxWidth；shrinkOnly 时不放大
     */
    public static double fitFontSize(double fontSize, double boxWidth, boolean shrinkOnly, String text) {
        // Null or empty text, or a box width of zero or less, returns the size unchanged; this
        // also prevents dividing by zero units below.
        if (text == null || text.isEmpty() || boxWidth <= 0) {
            return fontSize;
        }
        double units = 0;
        for (char c : text.toCharArray()) {
            // Each UTF-16 char above 0xFF counts one unit and the rest count half, so a character
            // outside the BMP, stored as a surrogate pair, counts two.
            units += c > 0xFF ? 1 : 0.5;
        }
        // Example: "ab中" gives 0.5 + 0.5 + 1 = 2 units, and a 20-wide box gives a fit of 10; with
        // shrinkOnly, size 12 becomes 10 while size 8 stays 8, and without it both return 10.
        double fit = boxWidth / units;
        return shrinkOnly ? Math.min(fontSize, fit) : fit;
    }

    /**
     * 解析XML片段，返回根节点
     */
    public static Element parseXml(InputStream in) {
        try {
            return new SAXReader().read(in).getRootElement();
        } catch (DocumentException e) {
            // Parse errors become an unchecked IllegalStateException that carries the dom4j
            // message and cause.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * 节点序列化为UTF-8字节；declaration 为是否带XML声明
     */
    public static byte[] toXmlBytes(Element element, boolean declaration) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (declaration) {
                // The declaration is written by hand ahead of the element, because
                // XMLWriter.write(Element) writes only the element itself.
                out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes(StandardCharsets.UTF_8));
            }
            // Compact format adds no indentation or line breaks between elements.
            OutputFormat format = OutputFormat.createCompactFormat();
            format.setEncoding("UTF-8");
            XMLWriter writer = new XMLWriter(out, format);
            writer.write(element);
            // close flushes the writer into the byte buffer; reading toByteArray before the flush
            // could miss buffered output.
            writer.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * 解析页码范围（从1开始），如 "1-3,5" 得到 [1, 2, 3, 5]
     */
    public static List<Integer> parsePageRange(String range) {
        List<Integer> pages = new ArrayList<>();
        // Splits on commas and expands each "a-b" part inclusively, so "1-3,5" gives 1, 2, 3, 5.
        // Order and duplicates are kept as written, and a reversed part such as "5-3" adds
        // nothing. A non-numeric part throws NumberFormatException, and a null range throws
        // NullPointerException; parsePages covers null.
        for (String part : range.split(",")) {
            part = part.trim();
            if (part.isEmpty()) {
                continue;
            }
            int dash = part.indexOf('-');
            if (dash < 0) {
                pages.add(Integer.parseInt(part));
            } else {
                int end = Integer.parseInt(part.substring(dash + 1).trim());
                for (int i = Integer.parseInt(part.substring(0, dash).trim()); i <= end; i++) {
                    pages.add(i);
                }
            }
        }
        return pages;
    }

    /**
     * 文件扩展名（不含点），无扩展名时为空串
     */
    public static String getExtension(String path) {
        int dot = path.lastIndexOf('.');
        // A dot before the last slash or backslash belongs to a directory, so "a.b/c" gives "" and
        // "dir/x.ofd" gives "ofd"; a trailing dot, as in "x.", also gives "".
        return dot < 0 || dot < Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) ? "" : path.substring(dot + 1);
    }

    /**
     * 解析页码，如 "1,3,5-7"（从 1 开始）；空值得到空列表
     */
    public static List<Integer> parsePages(String range) {
        return range == null ? new ArrayList<>() : parsePageRange(range);
    }

    /**
     * 解析颜色 "#RRGGBB" 或 "r g b"（也可用逗号分隔）为 RGB 分量
     */
    public static int[] parseColor(String color) {
        String value = color.trim();
        if (value.startsWith("#")) {
            // "#FF0000" parses as 0xFF0000; the shifts take the high, middle and low bytes, giving
            // 255, 0, 0.
            int rgb = Integer.parseInt(value.substring(1), 16);
            return new int[] { rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF };
        }
        // Splits on runs of commas or whitespace, so "255 0 0" and "255, 0, 0" both give 255, 0,
        // 0; the array length equals the number of parts given.
        String[] parts = value.split("[,\\s]+");
        int[] rgb = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            rgb[i] = Integer.parseInt(parts[i]);
        }
        return rgb;
    }

    /**
     * 包内文件转为输出条目（FileEntry），供 Out_ofd 打包
     */
    public static List<CacheData> toFileEntries(Map<String, byte[]> files) {
        List<CacheData> entries = new ArrayList<>();
        // Each cache entry is keyed by its package path and carries a FileEntry with the same path
        // and bytes; entries follow the map's iteration order.
        files.forEach((name, data) -> entries.add(new CacheData(name, new FileEntry(name, data))));
        return entries;
    }
}
