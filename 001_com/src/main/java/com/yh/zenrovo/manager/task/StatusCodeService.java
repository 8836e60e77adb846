/*
 * Maps a task number to a status code string by looking up the task's TaskInfo in the cache and
 * then the TaskState stored under its process id.
 */
package com.yh.zenrovo.manager.task;

import com.yh.zenrovo.common.TaskInfo;
import com.yh.zenrovo.common.TaskState;
import com.yh.zenrovo.m1.cache.CacheData;
import com.yh.zenrovo.m1.cache.CacheService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StatusCodeService {

    @Autowired
    private CacheService dataStore;

    public String getStatusCode(String taskNo) {
        if (taskNo == null) {
            // A null task number yields "2020", as does a cached entry whose object is null.
            return "2020";
        } else {
            // Stays "0" when the task is not cached or its process has no state, e.g. a TaskInfo
            // whose process id has no cache entry returns "0".
            String statusCode = "0";
            CacheData cacheData = dataStore.get(taskNo);
            if (cacheData != null) {
                TaskInfo taskInfo = (TaskInfo) cacheData.getObject();
                if (taskInfo != null) {
                    CacheData data = dataStore.get( taskInfo.getProcessId());
                    if (data != null) {
                        TaskState taskState = (TaskState) data.getObject();
                        if (taskState != null) {
                            // E.g. a task cached with process id P whose state under P is working
                            // returns "1003".
                            switch(taskState) {
                                case prepare:
                                    statusCode = "1000";
                                    break;
                                case ready:
                                    statusCode = "1001";
                                    break;
                                case locking:
                                    statusCode = "1002";
                                    break;
                                case working:
                                    statusCode = "1003";
                                    break;
                                case success:
                                    statusCode = "1010";
                                    break;
                                case failed:
                                    // A failed task yields an empty string rather than a numeric
                                    // code.
                                    statusCode = "";
                                    break;
                                default:
                                    // Reached by any TaskState constant not listed above.
                                    throw new IllegalStateException("Unexpected value: " + taskState);
                            }

                        }
                    }
                } else {
                    statusCode = "2020";
                }
            }
            return statusCode;
        }
    }
}
