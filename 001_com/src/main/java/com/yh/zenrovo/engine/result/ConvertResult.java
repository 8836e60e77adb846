package com.yh.zenrovo.engine.result;

/**
 * 转换结果；转换的产出经缓存交给组装，process 可返回null
 */
public class ConvertResult {
}
