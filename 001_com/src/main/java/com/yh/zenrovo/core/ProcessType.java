/*
 * Assembly steps as single-bit codes that combine with OR; ALL is 15, the union of all four.
 */
package com.yh.zenrovo.core;

/**
 * 组装步骤（按位）：MAIN 入口与文档、SIGNATURES 签名、ATTACH 附件、TOIMG 页面图像
 */
public enum ProcessType {
    MAIN(1), SIGNATURES(2), ATTACH(4), TOIMG(8), ALL(15);

    private final int code;

    ProcessType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
