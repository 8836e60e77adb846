package com.yh.zenrovo.engine.service.merge;

import java.util.Map;

import org.norrilia.common.annotation.model.AnnotationDoc;
import org.norrilia.common.render.ResourceContext;

/**
 * 接收绘制结果：页面注释文件与资源
 */
public interface AnnotationWriter {

    /**
     * @return 已有的页面注释文件，键为页索引（从0开始）
     */
    Map<Long, AnnotationDoc> getPageAnnotMap();

    /**
     * 写出页面注释文件并更新注释列表
     *
     * @param pageAnnotMap 页索引 → AnnotationDoc
     */
    void setPageAnnotMap(Map<Long, Object> pageAnnotMap);

    /**
     * 写出字体与多媒体资源，ID由 context 分配
     *
     * @param context ID来源
     */
    void writeResources(ResourceContext context);
}
