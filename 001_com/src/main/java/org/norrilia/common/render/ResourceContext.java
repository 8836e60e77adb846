package org.norrilia.common.render;

/**
 * 绘制时的对象ID来源：依次分配新的对象ID
 */
public class ResourceContext {

    /** 最近分配的ID */
    private long lastId;

    /**
     * @param lastId 文档中已用的最大ID，新ID从其后开始
     */
    public ResourceContext(long lastId) {
        this.lastId = lastId;
    }

    /**
     * 分配下一个ID
     *
     * @return 新ID
     */
    public long nextId() {
        return ++lastId;
    }

    /**
     * @return 最近分配的ID
     */
    public long getLastId() {
        return lastId;
    }

    /**
     * 下一个将分配的ID，用于资源文件名（如 Img_12.png 与其 ID 12 对应）
     */
    @Override
    public String toString() {
        return String.valueOf(lastId + 1);
    }
}
