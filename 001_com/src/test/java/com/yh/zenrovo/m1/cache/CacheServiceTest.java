/*
 * Checks the in-process CacheService. commonCalls drives the set, get, update, list and summing
 * calls whose answers both modes share, and localMode adds the calls whose local answers differ:
 * the counter, deletion and the object lookup.
 */
package com.yh.zenrovo.m1.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

class CacheServiceTest {

    /** The calls both modes answer alike. */
    static void commonCalls(CacheService cache, String prefix) {
        cache.set(new CacheData(prefix + "a", "A"));
        // The form with two extra zero arguments stores its value just as the two-argument form
        // does, and is read back through a CacheData that carries only the key.
        cache.set(new CacheData(prefix + "b", "B", 0, 0));
        assertEquals("A", cache.get(prefix + "a").getObject());
        assertEquals("B", cache.get(new CacheData(prefix + "b")).getObject());
        cache.update(new CacheData(prefix + "a", "A2"));
        assertEquals("A2", cache.get(prefix + "a").getObject());
        cache.setList(new CacheData(prefix + "list", "x"));
        // A second setList on the same key appends rather than replaces, so the list reads back x
        // then y in call order.
        cache.setList(new CacheData(prefix + "list", "y"));
        List<CacheData> list = cache.getList(prefix + "list");
        assertEquals("xy", list.get(0).getObject() + "" + list.get(1).getObject());
        // Calls on one key add their numbers together: 1 then 4 leaves 5.
        cache.stateCalculation(prefix + "state", 1);
        cache.stateCalculation(prefix + "state", 4);
        assertEquals(5, cache.get(prefix + "state").getObject());
    }

    @Test
    void localMode() {
        CacheService cache = new CacheService();
        commonCalls(cache, "");
        // With initial value 0, the first call already answers 1 and the second answers 2.
        assertEquals(1L, cache.increment("n", 0L));
        assertEquals(2L, cache.increment("n", 0L));
        // Deleting a removes only that key, and b stays readable through getObject.
        cache.delete("a");
        assertNull(cache.get("a"));
        assertEquals("B", cache.getObject("b").getObject());
    }
}
