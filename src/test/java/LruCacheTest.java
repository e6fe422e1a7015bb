/*
 * Checks LruCache with capacity 2, where put takes the value and then the key. Reading a makes it
 * the most recently used, so putting C drops b and keeps a.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LruCacheTest
{
    @Test
    public void putPastCapacityDropsTheLeastRecentlyUsed()
    {
        LruCache cache = new LruCache(2);
        cache.put("A", "a");
        cache.put("B", "b");
        assertEquals("A", cache.get("a"));
        cache.put("C", "c");
        assertNull(cache.get("b"));
        assertEquals("A", cache.get("a"));
        assertEquals("C", cache.get("c"));
        // putting a held key again replaces it and counts as a use
        cache.put("C2", "c");
        cache.put("D", "d");
        assertNull(cache.get("a"));
        assertEquals("C2", cache.get("c"));
        cache.clear();
        assertNull(cache.get("d"));
    }
}
