/*
 * Starts the Spring Boot service; component scanning and auto-configuration begin from this
 * package.
 */
package com.yh.zenrovo;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 服务启动入口
 */
@SpringBootApplication
public class Application {
    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }
}
