/*
 * Runs the application as monitored node node1 against a MonitorStub and checks which task logs
 * reach it. Only tasks whose token is on the current node's list are reported, both on creation
 * and on status update. The REST calls under /monitor add or remove a token or switch the node,
 * and each change governs which later tasks are reported.
 */
package com.yh.zenrovo.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import stubs.monitor.MonitorStub;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"manager.isMonitor=true", "manager.nodeId=node1"})
class MonitorTest {
    // node1 watches t1 and t2 and node2 watches only t1, so t9 goes unwatched until it is added.
    static MonitorStub monitor = new MonitorStub().setTokens("node1", "t1,t2").setTokens("node2", "t1");

    @DynamicPropertySource
    static void monitorHost(DynamicPropertyRegistry registry) throws Exception {
        // Port 0 lets the stub take any free port, and the stub has to be started here, before the
        // Spring context reads monitor.host.
        monitor.start(0);
        registry.add("monitor.host", () -> "http://127.0.0.1:" + monitor.getPort() + "/");
    }

    @AfterAll
    static void stop() {
        monitor.stop();
    }

    @Autowired
    private TestRestTemplate rest;

    private String send(String token) {
        return rest.postForEntity("/task", TaskServiceTest.task(token, "nope", "pdf"), String.class)
                .getHeaders().getFirst("TaskNo");
    }

    // Polls up to 50 times with 100 ms between checks, which gives a log about five seconds to
    // reach the stub.
    private static boolean arrives(List<String> logs, Predicate<String> log) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            if (logs.stream().anyMatch(log)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    void taskLogsReachTheMonitorForTheNodesTokens() throws Exception {
        send("t9");
        // Absence cannot be polled for, so a fixed second is allowed for a log that must not
        // arrive.
        Thread.sleep(1000);
        assertEquals(0, monitor.getCreated().size());

        send("t1");
        String taskNo = send("t1");
        assertTrue(arrives(monitor.getCreated(), l -> l.contains("\"id\":\"" + taskNo + "\"") && l.contains("\"token\":\"t1\"")));
        // The unknown method nope fails the task, and the update log for it carries status 2.
        assertTrue(arrives(monitor.getUpdated(), l -> l.contains("\"id\":\"" + taskNo + "\"") && l.contains("\"status\":2")));

        rest.postForObject("/monitor/token/t9", null, String.class);
        String added = send("t9");
        assertTrue(arrives(monitor.getCreated(), l -> l.contains("\"id\":\"" + added + "\"")));

        rest.delete("/monitor/token/t9");
        String removed = send("t9");
        Thread.sleep(1000);
        assertTrue(monitor.getCreated().stream().noneMatch(l -> l.contains("\"id\":\"" + removed + "\"")));

        rest.postForObject("/monitor/node/node2", null, String.class);
        String moved = send("t1");
        assertTrue(arrives(monitor.getCreated(), l -> l.contains("\"id\":\"" + moved + "\"") && l.contains("\"nodeId\":\"node2\"")));
    }
}
