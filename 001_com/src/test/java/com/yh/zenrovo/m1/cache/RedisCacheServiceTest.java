package com.yh.zenrovo.m1.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/** Needs redis-server on 127.0.0.1:6379 (README). */
@SpringBootTest(properties = "management.health.redis.enabled=true")
class RedisCacheServiceTest {
    @Autowired
    private CacheService cache;

    @Test
    void redisMode() throws Exception {
        // The nanoTime prefix keeps runs on one server apart and lets delete(prefix) clear only
        // this run's keys.
        String prefix = "test" + System.nanoTime() + ":";
        CacheServiceTest.commonCalls(cache, prefix);
        // Redis mode: the object store is local only, delete takes a prefix, the counter starts at 0
        assertNull(cache.getObject(prefix + "a"));
        cache.delete(prefix);
        assertNull(cache.get(prefix + "a"));
        assertNull(cache.get(prefix + "b"));
        assertEquals(0L, cache.increment(prefix + "n", null));
        assertEquals(1L, cache.increment(prefix + "n", null));
        // an initial value starts a new counter only; later calls go on counting
        assertEquals(5L, cache.increment(prefix + "m", 5L));
        assertEquals(6L, cache.increment(prefix + "m", 5L));
        // Counter n already exists, so the 7 is ignored and it goes from 1 to 2.
        assertEquals(2L, cache.increment(prefix + "n", 7L));
        // a held lock keeps a second locker waiting until it is released
        cache.lock(prefix);
        // An array, so the lambda can record when it got the lock.
        long[] got = new long[1];
        Thread other = new Thread(() -> {
            cache.lock(prefix);
            got[0] = System.nanoTime();
            cache.deleteLock(prefix);
        });
        other.start();
        // Gives the other thread time to block on the held lock.
        Thread.sleep(200);
        long released = System.nanoTime();
        cache.deleteLock(prefix);
        // If the other thread never gets the lock, got[0] stays 0 and the check below fails.
        other.join(5000);
        assertEquals(true, got[0] >= released);
    }
}
