/*
 * Records one document task's run as a log entry. startLog fills the token, id, file name, method,
 * source and target formats from a DocumentTask, marks the entry in progress and stamps the start
 * time. endLog then sets the final status, message and end time. Both return this, so calls can be
 * chained. Neither method sets nodeId or createTime; those come only through the Lombok setters.
 */
package com.yh.zenrovo.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.yh.zenrovo.xml.AttachItem;
import com.yh.zenrovo.xml.DocumentTask;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(value = {"handler", "hibernateLazyInitializer", "fieldHandler"})
public class TaskLog implements Serializable {

    /**
     * 请求token
     */
    private String token;

    /**
     * 任务id
     */
    private String id;

    private String nodeId;

    /**
     * 文件名
     */
    private String docName;

    /**
     * 任务类型
     */
    private String methodName;

    /**
     * 源文件格式
     */
    private String sourceType;

    /**
     * 目标文件格式
     */
    private String targetType;

    /**
     * 任务状态 0:进行中
     */
    private Integer status;

    /**
     * 任务执行日志
     */
    private String logInfo;

    /**
     * 任务开始时间
     */
    private String startTime;

    /**
     * 任务结束时间
     */
    private String endTime;

    /**
     * taskLog创建时间
     */
    private LocalDateTime createTime;

    // Needs a non-empty attachment list, because item 0 is read before the size check; an empty
    // list throws IndexOutOfBoundsException.
    public TaskLog startLog(DocumentTask task, String id) {
        this.token = task.getToken();
        this.id = id;
        this.docName = task.getDocName();
        this.methodName = task.getMethodName();
        List<AttachItem> list = task.getAttachments().getAttachList();
        String sourceType = list.get(0).getFileInfo().getFormat();
        // With two or more attachments the first item's format is replaced by a fixed marker, so
        // sourceType names a real format only for single-file tasks.
        if (list.size() > 1) {
            sourceType = "mixde";
        }
        this.sourceType = sourceType;
        this.targetType = task.getTargetType();
        this.status = 0;
        // Timestamps are LocalDateTime.toString text in ISO-8601 form, using the system clock and
        // zone.
        this.startTime = getDate();
        return this;
    }

    private String getDate() {
        LocalDateTime now = LocalDateTime.now();
        return now.toString();
    }

    // Replaces id with the value given here, and stores status unchecked; a 0 would still read as
    // in progress.
    public TaskLog endLog(String id, int status, String msg) {
        this.id = id;
        this.status = status;
        this.logInfo = msg;
        this.endTime = getDate();
        return this;
    }

    @Override
    public String toString() {
        return "LogBean(token=" + getToken() + ", id=" + getId() + ", nodeId=" + getNodeId() + ", docName="
                + getDocName() + ", methodName=" + getMethodName() + ", sourceType=" + getSourceType() + ", targetType="
                + getTargetType() + ", status=" + getStatus() + ", logInfo=" + getLogInfo() + ", startTime="
                + getStartTime() + ", endTime=" + getEndTime() + ", createTime=" + getCreateTime() + ")";
    }

}
