/*
 * Adapts Spring Data Redis's ValueOperations to a Caffeine cache passed in through the
 * constructor. Stored values live in this JVM only and are not shared with other processes. Lombok
 * @Data adds a getter and setter for the cache, and equality compares the cache field.
 */
package com.yh.zenrovo.m1.cache;

import com.github.benmanes.caffeine.cache.Cache;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.redis.connection.BitFieldSubCommands;
import org.springframework.data.redis.core.RedisOperations;
import org.springframework.data.redis.core.ValueOperations;

/**
 * Only set and get hold data, in the cache shared with LocalListOperations. The timeout of set is
 * not kept per entry: the cache's own expiry applies. The other operations do nothing and return
 * null, or 0 for size.
 */
@Data
@EqualsAndHashCode
public class LocalValueOperations<K, V> implements ValueOperations<K, V> {

    /**
     * Replacing the cache through the Lombok setter redirects all later reads and writes to the
     * new cache.
     */
    private Cache<K, V> cache;

    public LocalValueOperations(Cache<K, V> cache) {
        this.cache = cache;
    }

    @Override
    public void set(K key, V value) {
        cache.put(key, value);
    }

    @Override
    public void set(K key, V value, long timeout, TimeUnit unit) {
        // timeout and unit are ignored, so the entry stays until the cache's own policy removes
        // it.
        cache.put(key, value);
    }

    @Override
    public V get(Object key) {
        // getIfPresent does not load missing keys, so an absent or evicted key yields null.
        return cache.getIfPresent(key);
    }

    @Override
    public Boolean setIfAbsent(K key, V value) {
        // Returns null rather than TRUE or FALSE and stores nothing. A caller testing
        // Boolean.TRUE.equals(result) therefore reads it as not set.
        return null;
    }

    @Override
    public Boolean setIfAbsent(K key, V value, long timeout, TimeUnit unit) {
        return null;
    }

    @Override
    public Boolean setIfPresent(K key, V value) {
        return null;
    }

    @Override
    public Boolean setIfPresent(K key, V value, long timeout, TimeUnit unit) {
        return null;
    }

    @Override
    public void multiSet(Map<? extends K, ? extends V> map) {
    }

    @Override
    public Boolean multiSetIfAbsent(Map<? extends K, ? extends V> map) {
        return null;
    }

    @Override
    public V getAndSet(K key, V value) {
        return null;
    }

    @Override
    public List<V> multiGet(Collection<K> keys) {
        // Returns null instead of a list, so callers must check for null before iterating.
        return null;
    }

    @Override
    public Long increment(K key) {
        return null;
    }

    @Override
    public Long increment(K key, long delta) {
        return null;
    }

    @Override
    public Double increment(K key, double delta) {
        return null;
    }

    @Override
    public Long decrement(K key) {
        return null;
    }

    @Override
    public Long decrement(K key, long delta) {
        return null;
    }

    @Override
    public Integer append(K key, String value) {
        return null;
    }

    @Override
    public String get(K key, long start, long end) {
        return null;
    }

    @Override
    public void set(K key, V value, long offset) {
    }

    @Override
    public Long size(K key) {
        // Reports 0 whether or not the key holds a value.
        return 0L;
    }

    @Override
    public Boolean setBit(K key, long offset, boolean value) {
        return null;
    }

    @Override
    public Boolean getBit(K key, long offset) {
        return null;
    }

    @Override
    public List<Long> bitField(K key, BitFieldSubCommands subCommands) {
        return null;
    }

    @Override
    public RedisOperations<K, V> getOperations() {
        // No RedisOperations stands behind this adapter, so the result is null.
        return null;
    }
}
