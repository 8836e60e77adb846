/*
 * Names a task's processing states, from prepare through working to success or failed.
 */
package com.yh.zenrovo.common;

/**
 * 任务状态
 */
public enum TaskState {
    prepare, ready, locking, working, success, failed
}
