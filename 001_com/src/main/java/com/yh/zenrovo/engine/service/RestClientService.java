package com.yh.zenrovo.engine.service;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * REST客户端服务类
 * 提供基于Spring RestTemplate的HTTP请求封装，支持GET、POST、PUT等常用HTTP方法
 *
 * 主要功能：
 * - 统一HTTP请求处理
 * - JSON序列化和反序列化
 * - 请求日志记录
 * - 连接超时配置
 *
 */
@Component
@Data
public class RestClientService implements InitializingBean {
    private static final Logger log = LoggerFactory.getLogger(RestClientService.class);

    /**
     * HTTP连接超时时间（毫秒）
     * 默认值：360000ms（6分钟）
     */
    @Value("${spring.http.client.connectTimeout:360000}")
    private int connectTimeout;

    /**
     * HTTP读取数据超时时间（毫秒）
     * 默认值：360000ms（6分钟）
     */
    @Value("${spring.http.client.readTimeout:360000}")
    private int readTimeout;

    /**
     * Spring RestTemplate实例，用于执行HTTP请求
     */
    private RestTemplate restTemplate;

    /**
     * 执行HTTP请求的核心方法
     * 统一处理请求日志、JSON序列化和错误处理
     *
     * @param url 请求路径
     * @param method HTTP方法（GET、POST、PUT等）
     * @param requestBody 请求体对象，如果为null则不发送请求体
     * @param responseType 响应类型class对象
     * @param <T> 响应类型泛型
     * @return 处理后的响应对象
     * @throws Exception 请求过程中的异常
     */
    private <T> T exchange(String url, HttpMethod method, Object requestBody, Class<T> responseType) throws Exception {
        // 创建ObjectMapper并设置日期格式
        ObjectMapper mapper = new ObjectMapper();
        // This mapper is configured but never used. Request serialization goes through toJson and
        // the body through RestTemplate's own converters.
        mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

        // 记录请求日志
        log.debug("HTTP " + method.name() + " " + url + " request:" + (requestBody != null ? toJson(requestBody) : ""));
        try {
            // 准备请求头部信息
            HttpHeaders headers = new HttpHeaders();
            // Every request, GET included, declares a JSON body in UTF-8.
            headers.set("Content-Type", "application/json;charset=UTF-8");

            HttpEntity<Object> formEntity = null;
            if (requestBody == null) {
                // 无请求体的情况下直接使用请求头部创建实体
                formEntity = new HttpEntity<Object>(headers);
            } else {
                // 携带请求体、请求头部创建实体
                formEntity = new HttpEntity<Object>(requestBody, headers);
            }
            // 发送HTTP请求并获取响应
            ResponseEntity<T> response = restTemplate.exchange(url, method, formEntity, responseType);
            // This branch is empty. RestTemplate's default error handler usually throws on 4xx
            // before this point, so a 401 normally ends up in the catch block.
            if (response.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                // 未授权响应暂不做处理
            }
            return response.getBody();
        } catch (Exception e) {
            // 记录错误日志并重新抛出异常
            log.error("HTTP " + method.name() + " " + url + ", error:" + e.getMessage() + "\n request:" + (requestBody != null ? toJson(requestBody) : ""));
            throw e;
        }
    }

    /**
     * 发送GET请求
     *
     * @param path 请求路径
     * @param responseType 响应类型class对象
     * @param <T> 响应类型泛型
     * @return 处理后的响应对象
     * @throws Exception 请求过程中的异常
     */
    public <T> T get(String path, Class<T> responseType) throws Exception {
        return exchange(path, HttpMethod.GET, null, responseType);
    }

    /**
     * 发送POST请求
     *
     * @param path 请求路径
     * @param requestBody 请求体对象
     * @param responseType 响应类型class对象
     * @param <T> 响应类型泛型
     * @return 处理后的响应对象
     * @throws Exception 请求过程中的异常
     */
    public <T> T post(String path, Object requestBody, Class<T> responseType) throws Exception {
        return exchange(path, HttpMethod.POST, requestBody, responseType);
    }

    /**
     * 发送POST请求，并将请求体和响应封装到Map中返回
     *
     * @param path 请求路径
     * @param requestBody 请求体对象
     * @param responseType 响应类型class对象
     * @param <T> 响应类型泛型
     * @return 包含请求和响应的Map对象
     * @throws Exception 请求过程中的异常
     */
    public <T> Map<String, Object> postForMap(String path, Object requestBody, Class<T> responseType) throws Exception {
        Map<String, Object> result = new HashMap<>();
        // The response is typed as Object here, so the caller must cast the "response" entry back
        // to T.
        Object o = exchange(path, HttpMethod.POST, requestBody, responseType);
        result.put("response", o);
        result.put("request", requestBody);
        return result;
    }

    /**
     * 发送PUT请求
     *
     * @param path 请求路径
     * @param requestBody 请求体对象
     * @param responseType 响应类型class对象
     * @param <T> 响应类型泛型
     * @return 处理后的响应对象
     * @throws Exception 请求过程中的异常
     */
    public <T> T put(String path, Object requestBody, Class<T> responseType) throws Exception {
        return exchange(path, HttpMethod.PUT, requestBody, responseType);
    }

    /**
     * Bean属性设置完成后执行的初始化方法
     * 配置RestTemplate的连接超时属性
     *
     * @throws Exception 初始化过程异常
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        // Both timeouts are in milliseconds and default to 360000, six minutes. restTemplate stays
        // null until Spring calls this method, so exchange cannot be used before initialization.
        SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
        factory.setConnectTimeout(this.connectTimeout);
        factory.setReadTimeout(this.readTimeout);
        restTemplate = new RestTemplate(factory);
    }

    /**
     * 将对象转换为JSON字符串
     *
     * @param object 待转换的对象
     * @param <T> 对象类型泛型
     * @return JSON字符串
     * @throws RuntimeException JSON转换失败时抛出
     */
    private <T> String toJson(T object) {
        // A null input returns null instead of the string "null".
        if(object == null) return null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
            return mapper.writeValueAsString(object);
        } catch(IOException e) {
            // A Jackson serialization failure is wrapped in an unchecked exception so that callers
            // such as log statements do not need a checked handler.
            throw new RuntimeException("Failed to convert Object2JSONString. ", e);
        }
    }

}
