package com.yh.zenrovo.engine.service.ToPDFPart.converter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 文档中的一个印章：签章所在页面、印章数据及其在该页上的位置
 */
public class SealEntry
{
    // 盖章页面的ID（StampAnnot PageRef）
    public Long pageId;

    // 印章数据类型：ofd 表示 data 为 OFD 包，png 等为图片格式
    public String type;

    // 印章图片或 OFD 数据，只读一次
    public InputStream data;

    // 该页上的外观边界（毫米，"x y w h"）
    public List<String> boundaries = new ArrayList<>();

    // StampAnnot 的 Clip（毫米，可为空）
    public String clip;
}
