/*
 * Serializable holder of the process ID that keys a task's state in the cache.
 */
package com.yh.zenrovo.common;

import java.io.Serializable;
import lombok.Data;

/**
 * 任务信息：任务处理状态在缓存中的键
 */
@Data
public class TaskInfo implements Serializable {
    private String processId;
}
