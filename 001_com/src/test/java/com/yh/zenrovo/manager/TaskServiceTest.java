/*
 * Posts task XML to /task on a random port and checks how a failing task is answered. The answer
 * is HTTP 500 with the error in the body and the task number still in the TaskNo header. A status
 * lookup then gives no body for a failed task and 0 for a number that was never issued.
 */
package com.yh.zenrovo.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TaskServiceTest {
    @Autowired
    private TestRestTemplate rest;

    /**
     * Builds the task XML that MonitorTest also uses, with one attachment at none.pdf, a path
     * these failure cases never need to read.
     */
    static String task(String token, String methodName, String targetType) {
        return "<Task><Token>" + token + "</Token><DocName>a.pdf</DocName><MethodName>" + methodName
                + "</MethodName><TargetType>" + targetType + "</TargetType><Attachs><Attach><File Format=\"pdf\">"
                + "<FileLoc>none.pdf</FileLoc></File></Attach></Attachs></Task>";
    }

    @Test
    void unknownMethodFailsTheTaskAndStatusTellsIt() {
        ResponseEntity<String> answer = rest.postForEntity("/task", task("t1", "nope", "pdf"), String.class);
        assertEquals(500, answer.getStatusCodeValue());
        assertTrue(answer.getBody().contains("unknown methodName"));
        String taskNo = answer.getHeaders().getFirst("TaskNo");
        // a failed task answers the empty code
        assertEquals(null, rest.getForObject("/task/" + taskNo + "/status", String.class));
        assertEquals("0", rest.getForObject("/task/999999/status", String.class));
        // a task without Attachs fails before dispatch, and its status reads failed too
        answer = rest.postForEntity("/task", task("t1", "toOfd", "ofd").replaceAll("<Attachs>.*</Attachs>", ""), String.class);
        assertEquals(500, answer.getStatusCodeValue());
        assertEquals(null, rest.getForObject("/task/" + answer.getHeaders().getFirst("TaskNo") + "/status", String.class));
    }
}
