/*
 * Stores CacheData entries by id in Redis through a RedisTemplate or, when Redis is disabled or
 * unreachable, in an in-process LocalRedisTemplate. The constructor starts in local mode, and the
 * optional setter switches to Redis only after a probe call succeeds. The resulting isLocal flag
 * steers every later call: prefix deletes, locks, counters, and whether setObject and getObject
 * act at all. stateCalculation ties lock, get, set and deleteLock into one read-combine-write per
 * key.
 */
package com.yh.zenrovo.m1.cache;

import com.yh.zenrovo.common.util.DocumentUtil;

import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.data.redis.support.atomic.RedisAtomicLong;
import org.springframework.stereotype.Service;

@Service
public class CacheService {

    private static final Logger log = LoggerFactory.getLogger(CacheService.class);

    /**
     * Spring calls this only when a RedisTemplate bean exists, since injection is optional. With
     * useRedis false the given template is ignored. Otherwise getClientList acts as a connectivity
     * probe, and any exception leaves the local template in place. String key serializers make the
     * id+"*" pattern in delete match the stored keys.
     */
    @Autowired(required = false)
    public void setRedisTemplate(RedisTemplate redisTemplate) {
        if (!useRedis) {
            isLocal = true;
            this.redisTemplate = new LocalRedisTemplate<>();
            return;
        }
        try {
            redisTemplate.getClientList();
            StringRedisSerializer stringRedisSerializer = new StringRedisSerializer();
            redisTemplate.setKeySerializer(stringRedisSerializer);
            redisTemplate.setHashKeySerializer(stringRedisSerializer);
            this.redisTemplate = redisTemplate;
            redisLock = new RedisLock(this.redisTemplate);
            isLocal = false;
        } catch (Exception e) {
            isLocal = true;
            this.redisTemplate = new LocalRedisTemplate<>();
        }
    }

    private RedisTemplate<String, CacheData> redisTemplate;

    /**
     * @Description: 默认未配置redis用本地缓存
     */
    private boolean isLocal = false;

    public CacheService() {
        isLocal = true;
        this.redisTemplate = new LocalRedisTemplate<>();
    }

    /**
     * @Description: redis 是否启用
     */
    @Value("${management.health.redis.enabled}")
    private boolean useRedis = false;

    /**
     * @param cacheData cacheData
     */
    public Boolean set(CacheData cacheData) {
        try {
            // A zero or negative expire stores the entry with no timeout. A positive one counts
            // seconds, e.g. 3600 from the shorter CacheData constructors.
            if (cacheData.getExpire() > 0) {
                redisTemplate.opsForValue().set(cacheData.getId(), cacheData,
                        cacheData.getExpire(),
                        TimeUnit.SECONDS);
            } else {
                redisTemplate.opsForValue().set(cacheData.getId(), cacheData);
            }
            return true;
        } catch (Exception e) {
            log.error(e.getMessage());
            return false;
        }
    }

    /**
     * @param cacheData cacheData
     */
    public Boolean set(List<CacheData> cacheData) {
        Boolean flag = true;
        for (ListIterator<CacheData> listIterator = cacheData.listIterator(); listIterator.hasNext(); ) {
            // The non-short-circuit & still calls set for every entry after a failure. The result
            // is true only if all of them succeeded, and it is true for an empty list.
            flag = flag & set(listIterator.next());
        }
        return flag;
    }

    /**
     * @param cacheData cacheData
     */
    public Boolean setObject(CacheData cacheData) {
        // Acts only in local mode; with Redis it returns false without writing anything.
        if (!isLocal) {
            return false;
        }
        try {
            if (cacheData.getExpire() > 0) {
                redisTemplate.opsForValue().set(cacheData.getId(), cacheData,
                        cacheData.getExpire(),
                        TimeUnit.SECONDS);
            } else {
                redisTemplate.opsForValue().set(cacheData.getId(), cacheData);
            }
            return true;
        } catch (Exception e) {
            log.error(e.getMessage());
            return false;
        }
    }

    /**
     * @param key key
     */
    public CacheData getObject(String key) {
        // With Redis this returns null without a lookup; null also covers a missing key or a
        // failure.
        if (!isLocal) {
            return null;
        }
        try {
            return redisTemplate.opsForValue().get(key);
        } catch (Exception e) {
            log.error(e.getMessage());
            return null;
        }
    }

    /**
     * @param cacheData cacheData
     */
    public CacheData get(CacheData cacheData) {
        try {
            return redisTemplate.opsForValue().get(cacheData.getId());
        } catch (Exception e) {
            log.error(e.getMessage());
            return null;
        }
    }

    /**
     * @param id id
     */
    public CacheData get(String id) {
        try {
            return redisTemplate.opsForValue().get(id);
        } catch (Exception e) {
            log.error(e.getMessage());
            return null;
        }
    }

    /**
     * @Description: 队列
     * @Param: cacheData cacheData
     */
    public synchronized Boolean setList(CacheData cacheData) {
        try {
            redisTemplate.opsForList().rightPush(cacheData.getId(), cacheData);
            return true;
        } catch (Exception e) {
            log.error(e.getMessage());
            return false;
        }
    }

    /**
     * @param id id
     */
    public List<CacheData> getList(String id) {
        try {
            // Redis treats the end index as inclusive and clamps it, so size(id) covers the whole
            // list. The local list operations return the whole stored list whatever the bounds
            // are.
            return redisTemplate.opsForList().range(id, 0, redisTemplate.opsForList().size(id));
        } catch (Exception e) {
            log.error(e.getMessage());
            return null;
        }
    }

    /**
     * @param cacheData cacheData
     */
    public Boolean update(CacheData cacheData) {
        try {
            redisTemplate.delete(cacheData.getId());
            return this.set(cacheData);
        } catch (Exception e) {
            log.error(e.getMessage());
            return false;
        }
    }

    /**
     * @param id id
     */
    public Boolean delete(String id) {
        try {
            if (!isLocal) {
                // In Redis mode the id works as a prefix and every key starting with it is
                // removed, so delete("doc1") also removes "doc10". Locally only the exact key and
                // its counter are removed.
                Set keys = redisTemplate.keys(id + "*");
                redisTemplate.delete(keys);
            } else {
                redisTemplate.delete(id);
            }
            return true;
        } catch (Exception e) {
            log.error(e.getMessage());
            return false;
        }
    }

    /**
     * 生成自增长id
     *
     * @param key      key
     * @param initialValue 初始值 默认0
     */
    public synchronized Long increment(String key, Long initialValue) {
        if (isLocal) {
            return ((LocalRedisTemplate) redisTemplate).increment(key, initialValue);
        }

        //初始化
        boolean exists = Boolean.TRUE.equals(redisTemplate.hasKey(key));
        // hasKey is read before this line because a RedisAtomicLong built without a value creates
        // an absent key at 0.
        RedisAtomicLong ral = new RedisAtomicLong(key, redisTemplate.getConnectionFactory());
        // RedisAtomicLong with an initial value sets the key to that value, so it is given only
        // when the key did not exist; an existing count goes on from where it is.
        if (null != initialValue && !exists) {//设置初始值
            ral =
                    new RedisAtomicLong(key, redisTemplate.getConnectionFactory(), initialValue);
        }
        // Returns the value before the increment: a new key with initialValue 5 returns 5 and
        // leaves 6 stored, and with no initialValue a new key returns 0.
        return ral.getAndIncrement();
    }

    /**
     * 单点计算
     *
     * @param key   key
     * @param state state
     */
    public void stateCalculation(String key, int state) {
        // The lock is taken inside try, so finally releases it on every path. The stored object
        // must be an Integer, and an absent key counts as 0. The result is written with
        // CacheData's default one-hour expire, and any failure is rethrown as
        // IllegalStateException naming the key.
        try {
            //lock
            lock(key);
            CacheData cacheData = get(key);
            int existing = cacheData == null ? 0 : (int) cacheData.getObject();
            set(new CacheData(key, DocumentUtil.combineState(existing, state)));
        } catch (Exception e) {
            log.error("redis Lock error", e);
            throw new IllegalStateException("state update failed: " + key, e);
        } finally {
            //unlock
            deleteLock(key);
        }
    }

    /**
     * In Redis mode the lock for state key "s1" is "YHs1", so the lock key differs from the data
     * key itself.
     */
    public final static String LOCK_PREFIX = "YH";
    public final static Integer LOCK_EXPIRE = 1000;
    /**
     * @Description: 分布式锁
     */
    private RedisLock redisLock;
    /**
     * One lock serves every key in local mode, so locking any key blocks all the others, and only
     * the owning thread may release it.
     */
    private ReentrantLock rlock = new ReentrantLock();


    public void lock(String lockstr) {
        if (!isLocal) {
            String lockKey = LOCK_PREFIX + lockstr;
            redisLock.lock(lockKey, 500L);
        } else {
            rlock.lock();
        }
    }


    public void deleteLock(String lockstr) {
        if (!isLocal) {
            final String lockKey = LOCK_PREFIX + lockstr;
            redisLock.unlock(lockKey);
        } else {
            rlock.unlock();
        }
    }

}
