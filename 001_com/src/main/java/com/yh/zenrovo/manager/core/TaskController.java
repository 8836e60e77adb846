/*
 * HTTP front end for task processing. POST /task takes a task as XML, runs it synchronously and
 * answers the result bytes. The other endpoints read task status and manage the monitor's node ID
 * and tokens. Every /task reply, success or failure, carries the TaskNo header so the client can
 * query the status later.
 */
package com.yh.zenrovo.manager.core;

import com.alibaba.fastjson.JSONObject;
import com.yh.zenrovo.dto.ApiResponse;
import com.yh.zenrovo.manager.task.MonitorService;
import com.yh.zenrovo.manager.task.StatusCodeService;
import com.yh.zenrovo.xml.DocumentTask;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.JAXB;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 任务接口：提交任务、查询任务状态、监控节点与 token 设置
 */
@RestController
public class TaskController {
    @Autowired
    private ProcessService processService;
    @Autowired
    private StatusCodeService statusCodeService;
    @Autowired
    private MonitorService monitorService;

    /**
     * 提交任务 XML，应答结果字节；应答头 TaskNo 为任务号
     */
    @PostMapping("/task")
    public ResponseEntity<byte[]> task(@RequestBody String body) {
        // The number is taken before parsing, so even a malformed body uses up a task number and
        // gets one in the reply.
        String taskNo = processService.newTaskNo();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // JAXB.unmarshal reports bad XML as a runtime DataBindingException, which the catch
            // below turns into a 500 JSON reply.
            DocumentTask task = JAXB.unmarshal(new StringReader(body), DocumentTask.class);
            // The result is buffered in memory and sent only after processing ends, so a failure
            // midway never sends partial bytes.
            processService.process(taskNo, task, out);
            return ResponseEntity.ok().header("TaskNo", taskNo)
                    .contentType(MediaType.APPLICATION_OCTET_STREAM).body(out.toByteArray());
        } catch (Exception e) {
            // The error body is JSON with code -1, the task number and the message, encoded as
            // UTF-8. The JSON content type lets clients tell it apart from a result.
            ApiResponse response = ApiResponse.of("-1", taskNo, String.valueOf(e.getMessage()));
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).header("TaskNo", taskNo)
                    .contentType(MediaType.APPLICATION_JSON)
                    .body(JSONObject.toJSONString(response).getBytes(StandardCharsets.UTF_8));
        }
    }

    @GetMapping("/task/{taskNo}/status")
    public String status(@PathVariable String taskNo) {
        // Returns the status text from StatusCodeService; this controller does no lookup of its
        // own.
        return statusCodeService.getStatusCode(taskNo);
    }

    @PostMapping("/monitor/node/{nodeId}")
    public ApiResponse setNodeId(@PathVariable String nodeId) {
        // Always answers code 0; any exception from setNodeId propagates to Spring's error
        // handling.
        monitorService.setNodeId(nodeId);
        return ApiResponse.of("0", nodeId, "nodeId set");
    }

    @PostMapping("/monitor/token/{token}")
    public ApiResponse addToken(@PathVariable String token) {
        try {
            monitorService.addToken(token);
        } catch (IllegalStateException e) {
            // Only IllegalStateException becomes a -1 reply; other exceptions propagate to
            // Spring's error handling.
            return ApiResponse.of("-1", token, e.getMessage());
        }
        return ApiResponse.of("0", token, "token added");
    }

    @DeleteMapping("/monitor/token/{token}")
    public ApiResponse removeToken(@PathVariable String token) {
        try {
            monitorService.removeToken(token);
        } catch (IllegalStateException e) {
            // As with addToken, only IllegalStateException is turned into a -1 reply.
            return ApiResponse.of("-1", token, e.getMessage());
        }
        return ApiResponse.of("0", token, "token removed");
    }
}
