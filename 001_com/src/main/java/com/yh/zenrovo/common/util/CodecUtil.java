package com.yh.zenrovo.common.util;

/**
 * 摘要值的文本形式：小写十六进制（与签章组件的摘要文本一致）
 */
public class CodecUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String encode(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[i * 2] = HEX[(data[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[data[i] & 0xf];
        }
        return new String(out);
    }
}
