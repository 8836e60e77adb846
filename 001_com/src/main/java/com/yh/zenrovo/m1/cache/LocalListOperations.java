/*
 * Implements Spring Data Redis list operations over a Caffeine cache, holding each list as a
 * Vector value under its key. In local mode, CacheService's setList and getList land in rightPush
 * and range here. The cache comes from LocalRedisTemplate, which also stores plain values in it,
 * so list keys and value keys share one namespace.
 */
package com.yh.zenrovo.m1.cache;

import com.github.benmanes.caffeine.cache.Cache;

import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.redis.core.ListOperations;
import org.springframework.data.redis.core.RedisOperations;

@Data
@EqualsAndHashCode
public class LocalListOperations<K, V> implements ListOperations<K, V> {

    /**
     * Shared with LocalRedisTemplate, so its ten-minute expire-after-write and its size cap apply
     * to whole lists.
     */
    private Cache<K, V> cache;

    public LocalListOperations(Cache<K, V> cache) {
        this.cache = cache;
    }

    @Override
    public void trim(K key, long start, long end) {

    }

    @Override
    public List<V> range(K key, long start, long end) {
        // Returns the stored Vector itself, not a copy, whatever start and end are. A missing or
        // expired key yields a new empty Vector that is not stored.
        List<V> list = (List<V>) cache.getIfPresent(key);
        return list != null ? list : new Vector<>();
    }

    @Override
    public Long size(K key) {
        return 0L;
    }

    @Override
    public Long leftPush(K key, V value) {
        return null;
    }

    @Override
    public Long leftPushAll(K key, V... values) {
        return null;
    }

    @Override
    public Long leftPushAll(K key, Collection<V> values) {
        return null;
    }

    @Override
    public Long leftPushIfPresent(K key, V value) {
        return null;
    }

    @Override
    public Long leftPush(K key, V pivot, V value) {
        return null;
    }

    @Override
    public Long rightPush(K key, V value) {
        // A key already holding a non-Vector value, such as a CacheData written through
        // opsForValue, fails this cast. A new Vector is put before the add because the cache keeps
        // that same object. Later adds change it in place without a cache write, so the list
        // expires ten minutes after its first push. Vector's synchronized add keeps concurrent
        // pushes to an existing list from losing elements.
        Vector<V> list = (Vector<V>) cache.getIfPresent(key);
        if (list == null) {
            list = new Vector<>();
            cache.put(key, (V) list);
        }
        list.add(value);
        return null;
    }

    @Override
    public Long rightPushAll(K key, V... values) {
        return null;
    }

    @Override
    public Long rightPushAll(K key, Collection<V> values) {
        return null;
    }

    @Override
    public Long rightPushIfPresent(K key, V value) {
        return null;
    }

    @Override
    public Long rightPush(K key, V pivot, V value) {
        return null;
    }

    @Override
    public void set(K key, long index, V value) {

    }

    @Override
    public Long remove(K key, long count, Object value) {
        return null;
    }

    @Override
    public V index(K key, long index) {
        return null;
    }

    @Override
    public V leftPop(K key) {
        return null;
    }

    @Override
    public V leftPop(K key, long timeout, TimeUnit unit) {
        return null;
    }

    @Override
    public V rightPop(K key) {
        return null;
    }

    @Override
    public V rightPop(K key, long timeout, TimeUnit unit) {
        return null;
    }

    @Override
    public V rightPopAndLeftPush(K sourceKey, K destinationKey) {
        return null;
    }

    @Override
    public V rightPopAndLeftPush(K sourceKey, K destinationKey, long timeout, TimeUnit unit) {
        return null;
    }

    @Override
    public RedisOperations<K, V> getOperations() {
        return null;
    }

    @Override
    public String toString() {
        return "LocalListOperations(list=" + getCache() + ")";
    }
}
