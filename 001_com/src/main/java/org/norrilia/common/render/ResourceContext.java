/*
 * Hands out object IDs from a supplied source and records each ID issued. toString draws the next
 * ID early, so a resource name can be built before the object takes its ID, and the next nextId
 * call returns that same value.
 */
package org.norrilia.common.render;

import java.util.ArrayList;
import java.util.List;
import java.util.function.LongSupplier;

/**
 * 绘制时的对象ID来源：从文档的ID来源依次取新ID，并记下已分配的ID
 */
public class ResourceContext {

    private final LongSupplier idSource;

    /** 已取出、下次 nextId() 返回的ID */
    private Long reserved;

    /** 已分配的ID，按分配顺序 */
    private final List<Long> issuedIds = new ArrayList<>();

    /**
     * @param idSource 文档的新ID来源
     */
    public ResourceContext(LongSupplier idSource) {
        this.idSource = idSource;
    }

    /**
     * 分配下一个ID
     *
     * @return 新ID
     */
    public long nextId() {
        // Uses the ID reserved by toString if one is pending. For example, toString gives "12",
        // then nextId returns 12 and clears the reservation.
        long id = reserved != null ? reserved : idSource.getAsLong();
        reserved = null;
        issuedIds.add(id);
        return id;
    }

    /**
     * @return 已分配的ID，按分配顺序
     */
    public List<Long> getIssuedIds() {
        return issuedIds;
    }

    /**
     * 下次 nextId() 返回的ID（先行取出），用于资源文件名，如 Img_12.png 与其 ID 12 对应
     */
    @Override
    public String toString() {
        // Repeated calls return the same reserved ID until nextId uses it.
        if (reserved == null) {
            reserved = idSource.getAsLong();
        }
        return String.valueOf(reserved);
    }
}
