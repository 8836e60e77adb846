/*
 * Returns 1010 for any task id, the value StatusCodeService gives a successful task.
 */
package com.yh.zenrovo.manager.task;

import org.springframework.stereotype.Service;

@Service
public class SuccessStatusService {

    public int getSuccessCode(String taskId) {
        return 1010;
    }
}
