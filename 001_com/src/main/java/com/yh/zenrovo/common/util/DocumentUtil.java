package com.yh.zenrovo.common.util;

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
}
