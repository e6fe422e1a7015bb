/*
 * Loads a packed resource file, named by a slash plus one character, into a single byte array. It
 * serves named entries from that array as Images or DataInputStreams, with an LruCache checked
 * first. The constructor reads a three-byte header, an entry count, all entry sizes, then all
 * names, then the data of every entry joined together. A lookup scans the names in order and
 * slices data by the matching entry's offset and size.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class ResourcePack
{
    private LruCache cache;
    private int cacheSize;
    private int count;
    private String[] names;
    private int[] sizes;
    private int[] offsets;
    private String header;
    private byte[] data;
    private char prefix;

    public ResourcePack(char p, int cs)
    {
        this.prefix = p;
        DataInputStream dis = null;

        try
        {
            // The resource path is "/" followed by the prefix character, so prefix 'a' opens /a.
            dis = new DataInputStream(("/").getClass().getResourceAsStream(new StringBuffer("/").append(p).toString()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        cacheSize = cs;
        cache = new LruCache(cacheSize);

        try
        {
            byte[] bh = new byte[3];
            dis.read(bh);
            header = new String(bh);
	    
            Console.print(new StringBuffer("bin FileHead : ").append(header).toString());
            count = dis.readShort();

            sizes = new int[count];
            offsets = new int[count];
            names = new String[count];

            int s = 0;
            for (int i = 0; i < count; i++)
            {
                // Offsets are running sums: sizes 10, 20 and 5 give offsets 0, 10 and 30, and s
                // ends at 35.
                s += sizes[i] = dis.readInt();
                offsets[i] = s - sizes[i];
            }

            for (int i = 0; i < count; i++)
            {
                // Names follow all the sizes, each with a one-byte length prefix, in the same
                // order as the sizes.
                byte[] b = new byte[dis.readByte()];
                dis.read(b);
                names[i] = new String(b);
            }

            // s now holds the total of all sizes, so every entry's data is read as one block.
            data = new byte[s];
            dis.read(data);
            dis.close();
        }
        catch (Exception e)
        {
            // If the resource was not found, dis stays null, and the resulting exception lands
            // here with the arrays unset.
            e.printStackTrace();
        }
    }

    public final Image getImage(String name)
    {
        Image result = null;

        // A cache hit returns the stored object; otherwise the image is decoded from its entry's
        // slice.
        if ((result = (Image) cache.get(name)) != null)
            return result;

        int idx = -1;

        if ((idx = findIndex(name)) >= 0)
        {
            result = Image.createImage(data, offsets[idx], sizes[idx]);
            cache.put(result, new StringBuffer(String.valueOf(prefix)).append(name).toString());
            return result;
        }
        return null;
    }
	
    /**
     * A linear scan where the first matching name wins; -1 means not found.
     */
    private int findIndex(String name)
    {
        for (int i = 0; i < count; i++)
        {
            if (names[i].equals(name))
                return i;
        }
        return -1;
    }
	
    public final DataInputStream getStream(String name)
    {
        DataInputStream result = null;

        if ((result = (DataInputStream) cache.get(name)) != null)
            return result;

        int idx = -1;

        if ((idx = findIndex(name)) >= 0)
        {
            // The stream covers only this entry's slice of the shared data array.
            result = new DataInputStream(new ByteArrayInputStream(data, offsets[idx], sizes[idx]));
            cache.put(result, new StringBuffer(String.valueOf(prefix)).append(name).toString());
            return result;
        }
        return null;
    }

    public final void clearCache()
    {
        cache.clear();
    }
}
