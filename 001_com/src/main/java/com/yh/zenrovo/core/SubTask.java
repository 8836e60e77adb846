/*
 * Lombok generates accessors and a constructor taking id first, then type.
 */
package com.yh.zenrovo.core;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 子任务：一个文档的转换，id 为文档序号，type 为待组装的步骤（ProcessType 按位）
 */
@Data
@AllArgsConstructor
public class SubTask {
    private int id;
    private int type;
}
