/*
 * Spin lock on a Redis key. lock polls setIfAbsent every 10 ms until it stores a CacheData tagged
 * with the current thread's name, with the given expiry. unlock deletes the key.
 */
package com.yh.zenrovo.m1.cache;

import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.RedisTemplate;

/**
 * Redis分布式锁：以 set-if-absent 加过期时间占用键，unlock 删除该键
 */
public class RedisLock {

    private final RedisTemplate redisTemplate;

    public RedisLock(RedisTemplate redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    /**
     * 阻塞直到持有锁
     *
     * @param key    锁键
     * @param expire 过期毫秒数，持有者未释放时锁自动失效
     */
    public void lock(String key, long expire) {
        // Boolean.TRUE.equals treats a null reply as not acquired, so the loop keeps polling.
        while (!Boolean.TRUE.equals(redisTemplate.opsForValue()
                .setIfAbsent(key, new CacheData(key, Thread.currentThread().getName()), expire, TimeUnit.MILLISECONDS))) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before throwing, so code further up the stack still
                // sees the interrupt.
                Thread.currentThread().interrupt();
                throw new IllegalStateException("interrupted while waiting for lock " + key, e);
            }
        }
    }

    public void unlock(String key) {
        redisTemplate.delete(key);
    }
}
