/*
 * Keeps cache entries in this JVM behind the RedisTemplate interface. Value and list operations
 * share one Caffeine cache whose entries expire ten minutes after write, capped at ten million
 * entries. Counters live in a separate map, and delete clears both for a key.
 */
package com.yh.zenrovo.m1.cache;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.data.redis.core.ListOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ValueOperations;

public class LocalRedisTemplate<K, V> extends RedisTemplate<K, V> {
    private Map<K, AtomicLong> counters = new ConcurrentHashMap<>();
    private ValueOperations<K, V> valueOperations;
    private ListOperations<K, V> listOperations;
    Cache<String, Object> cache = Caffeine.newBuilder().expireAfterWrite(10, TimeUnit.MINUTES).maximumSize(10_000_000).build();

    public LocalRedisTemplate() {
        valueOperations = new LocalValueOperations<>((Cache) cache);
        listOperations = new LocalListOperations<>((Cache) cache);
    }

    @Override
    public ValueOperations<K, V> opsForValue() {
        return valueOperations;
    }

    @Override
    public ListOperations<K, V> opsForList() {
        return listOperations;
    }

    @Override
    public Boolean delete(K key) {
        cache.invalidate(key);
        counters.remove(key);
        return true;
    }

    /**
     * A new key starts at initValue, or at 0 when that is null, and incrementAndGet returns the
     * raised value: initValue 5 gives 6, then 7. CacheService calls this from a synchronized
     * method.
     */
    public Long increment(String key, Long initValue) {
        AtomicLong al = counters.get(key);
        if (al == null) {
            initValue = null == initValue ? 0L : initValue;
            al = new AtomicLong(initValue);
            counters.put((K) key, al);
        }
        return al.incrementAndGet();
    }
}
