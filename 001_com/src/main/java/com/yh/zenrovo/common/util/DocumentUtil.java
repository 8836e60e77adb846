package com.yh.zenrovo.common.util;

import java.util.ArrayList;
import java.util.List;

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
}
