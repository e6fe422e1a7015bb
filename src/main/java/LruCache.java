/*
 * Caches up to capacity values by key, evicting the least recently read or written key once a put
 * overflows; the hashtable and the ordering vector must always change together.
 */
import java.util.Hashtable;
import java.util.Vector;

public final class LruCache
{

    private int capacity;
    private Hashtable entries = new Hashtable();
    // keys, least recently used first
    private Vector order = new Vector();

    public LruCache(int capacity)
    {
        this.capacity = capacity;
    }

    public final Object get(String key)
    {
        Object value = entries.get(key);
        if (value != null)
        {
            // Moving the key to the end marks it most recent; only hits reorder.
            order.removeElement(key);
            order.addElement(key);
        }
        return value;
    }

    public final void put(Object value, String key)
    {
        // Dropping the old position keeps each key once in order.
        if (entries.put(key, value) != null)
        {
            order.removeElement(key);
        }
        order.addElement(key);
        // With capacity 2, putting a, b, c evicts a; capacity 0 empties everything.
        while (order.size() > capacity)
        {
            entries.remove(order.elementAt(0));
            order.removeElementAt(0);
        }
    }

    public final void clear()
    {
        entries.clear();
        order.removeAllElements();
    }
}
