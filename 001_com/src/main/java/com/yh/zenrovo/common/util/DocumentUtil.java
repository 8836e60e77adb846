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
     * 解析页码，如 "1,3,5-7"（从 1 开始）；空值得到空列表
     */
    public static List<Integer> parsePages(String range) {
        List<Integer> pages = new ArrayList<>();
        if (range == null || range.trim().isEmpty()) {
            return pages;
        }
        for (String part : range.split(",")) {
            String[] bounds = part.trim().split("-");
            int first = Integer.parseInt(bounds[0].trim());
            int last = bounds.length > 1 ? Integer.parseInt(bounds[1].trim()) : first;
            for (int page = first; page <= last; page++) {
                pages.add(page);
            }
        }
        return pages;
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
