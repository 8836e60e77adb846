/*
 * Mutable Lombok data holder for one font: names, either a file path or embedded bytes with a file
 * name, a hash of the source font for telling fonts apart, a width table and style flags. The
 * constructors chain, each setting the two names first.
 */
package org.norrilia.font;

import java.nio.file.Path;

import lombok.Data;

/**
 * 字体资源：名称、字族、字体文件（路径或内嵌字节）与字形样式
 */
@Data
public class FontResource {
    private String name;
    private String family;
    private Path file;
    /** 内嵌字体的文件名，如 Font_名称.ttf */
    private String fileName;
    private byte[] data;
    /** 来源字体的哈希，用于判断是否同一字体 */
    private int fontHash;
    private double[] widthMap;
    private boolean serif;
    private boolean bold;
    private boolean italic;

    public FontResource(String name, String family) {
        this.name = name;
        this.family = family;
    }

    public FontResource(String name, String family, Path file) {
        this(name, family);
        this.file = file;
    }

    public FontResource(String name, String family, int fontHash) {
        this(name, family);
        this.fontHash = fontHash;
    }

    public FontResource(String name, String family, String fileName, byte[] data, int fontHash) {
        this(name, family, fontHash);
        this.fileName = fileName;
        this.data = data;
    }

    /**
     * 无名或缺失字体的占位项
     */
    public static FontResource empty() {
        // Both names are null and every other field keeps its default, so fontHash is 0 and there
        // is no file or data.
        return new FontResource(null, null);
    }

    public FontResource withWidthMap(double[] widthMap) {
        this.widthMap = widthMap;
        return this;
    }
}
