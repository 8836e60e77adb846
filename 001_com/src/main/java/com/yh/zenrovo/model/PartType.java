package com.yh.zenrovo.model;

/**
 * 转换产出的部件类型（按位）：MAIN 入口文件、DOC 文档节点、PAGE 页面、ANNOT 注释、IMG 页面图像
 */
public enum PartType {
    /**
     * Codes are distinct powers of two, so several part types can be OR-ed into one mask, e.g.
     * PAGE | IMG = 20.
     */
    MAIN(1), DOC(2), PAGE(4), ANNOT(8), IMG(16);

    private final int code;

    PartType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
