package com.yh.zenrovo.common.util;

import com.yh.zenrovo.common.FileEntry;
import com.yh.zenrovo.m1.cache.CacheData;
import java.util.ArrayList;
import java.util.List;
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
        return existing | state;
    }

    /**
     * 解析页码范围（从1开始），如 "1-3,5" 得到 [1, 2, 3, 5]
     */
    public static List<Integer> parsePageRange(String range) {
        List<Integer> pages = new ArrayList<>();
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
            int rgb = Integer.parseInt(value.substring(1), 16);
            return new int[] { rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF };
        }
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
        files.forEach((name, data) -> entries.add(new CacheData(name, new FileEntry(name, data))));
        return entries;
    }
}
