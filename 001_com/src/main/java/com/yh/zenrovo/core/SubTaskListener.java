package com.yh.zenrovo.core;

import java.util.List;

/**
 * 子任务完成回调
 */
public interface SubTaskListener {

    /**
     * @param type 完成的步骤（ProcessType 按位）
     * @param subTaskList 完成的子任务
     * @param result 是否成功
     */
    void onSubTaskDone(int type, List<SubTask> subTaskList, boolean result);
}
