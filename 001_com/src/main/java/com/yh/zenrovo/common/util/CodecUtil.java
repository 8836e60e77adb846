/*
 * Turns digest bytes into lowercase hex, two characters per byte; for example, bytes 0x0A 0xFF
 * become "0aff".
 */
package com.yh.zenrovo.common.util;

import org.bouncycastle.util.encoders.Hex;

/**
 * 摘要值的文本形式：小写十六进制（与签章组件的摘要文本一致）
 */
public class CodecUtil {

    public static String encode(byte[] data) {
        return Hex.toHexString(data);
    }
}
