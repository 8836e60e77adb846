/*
 * Carries a reply's code, value and message; the static factory of fills all three in one call,
 * and any of them may be null.
 */
package com.yh.zenrovo.dto;

import java.io.Serializable;
import lombok.Data;

/**
 * 接口应答：code 为 "0" 表示成功
 */
@Data
public class ApiResponse implements Serializable {
    private String code;
    private String value;
    private String message;

    public static ApiResponse of(String code, String value, String message) {
        ApiResponse response = new ApiResponse();
        response.setCode(code);
        response.setValue(value);
        response.setMessage(message);
        return response;
    }
}
