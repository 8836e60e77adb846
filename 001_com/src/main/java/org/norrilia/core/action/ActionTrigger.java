package org.norrilia.core.action;

/**
 * 动作触发事件：DO 文档打开，PO 页面打开，CLICK 单击
 */
public enum ActionTrigger {
    /**
     * Names are written as-is into the Event attribute, so renaming a constant changes the output.
     */
    DO, CLICK, PO
}
