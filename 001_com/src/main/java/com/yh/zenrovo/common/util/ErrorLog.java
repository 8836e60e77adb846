/*
 * Sends error and info messages to one SLF4J logger named after this class, so all such messages
 * share its logging configuration.
 */
package com.yh.zenrovo.common.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志输出
 */
public class ErrorLog {
    private static final Logger log = LoggerFactory.getLogger(ErrorLog.class);

    public static void error(String msg) {
        log.error(msg);
    }

    public static void info(String msg) {
        log.info(msg);
    }
}
