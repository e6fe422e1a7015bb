// Writes the game's resource packs a..g (read by ResourcePack) into the folder given as the only
// argument: blank flat-colour placeholder pictures, the plainest .ani data and the plainest maps
// that play. Run by the build (see pom.xml) with Java 11 or later: java PackGenerator.java DIR
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Every pack is rebuilt from scratch on each run, so the output depends only on this code.
 */
public final class PackGenerator
{

    private static final int ROAD = 0;
    private static final int WALL = 42;
    private static final int GATE = 6;

    public static void main(String[] args) throws IOException
    {
        // The folder argument is required. Running with no argument ends in an
        // ArrayIndexOutOfBoundsException.
        File dir = new File(args[0]);
        // An existing folder is fine. mkdirs then returns false, and that result is not checked.
        dir.mkdirs();

        // LinkedHashMap keeps insertion order, so every run writes the entries in the same order.
        Map<String, byte[]> a = new LinkedHashMap<>();
        a.put("log1.png", png(120, 60, 0x8b1a1a));
        a.put("menu_1.png", png(176, 220, 0x101840));
        a.put("menu_2.png", png(118, 34, 0x505050));
        a.put("menu_3.png", png(32, 13, 0xe0c020));
        a.put("menu_4.png", png(59, 70, 0xd0d0d0));
        a.put("menu_5.png", png(112, 120, 0x404060));
        a.put("menu_6.png", png(20, 21, 0xe0c020));
        a.put("menu_7.png", png(16, 16, 0x808080));
        a.put("mode_1.png", png(176, 220, 0x102030));
        a.put("mode_2.png", png(80, 30, 0x2080c0));
        a.put("mode_3.png", png(80, 30, 0x20c080));
        a.put("mode_4.png", png(30, 30, 0xe0c020));
        a.put("paiheng.png", png(176, 220, 0xc0c8d0));
        a.put("over.png", png(120, 60, 0x600000));
        a.put("win.png", png(176, 220, 0x206020));
        for (int i = 1; i <= 9; i++)
        {
            a.put("lookmap_" + i + ".png", png(20, 20, 0xe8e0c8));
        }
        a.put("tollgate_1.png", png(120, 40, 0x304070));
        for (int i = 2; i <= 11; i++)
        {
            a.put("tollgate_" + i + ".png", png(8, 12, 0xffffff));
        }
        a.put("loading.png", png(32, 16, 0xe0c020));

        Map<String, byte[]> b = new LinkedHashMap<>();
        b.put("huangche.png", png(16, 16, 0x40ff60));
        b.put("hongche.png", png(16, 16, 0xd02020));
        b.put("jingche.png", png(16, 16, 0x2040e0));

        Map<String, byte[]> c = new LinkedHashMap<>();
        c.put("fairy03.png", png(40, 7, 0xffffff));
        c.put("fairy01.png", png(176, 20, 0x303030));
        c.put("win.png", png(100, 50, 0x20a040));
        c.put("voer.png", png(100, 50, 0xa02020));
        c.put("prop_1.png", png(16, 16, 0xffd700));
        c.put("prop_2.png", png(16, 16, 0x00c0c0));
        c.put("prop_3.png", png(16, 16, 0xc000c0));
        c.put("baozha.png", png(16, 16, 0xff8000));

        Map<String, byte[]> d = new LinkedHashMap<>();
        d.put("man01.png", png(16, 16, 0xf0a0a0));

        Map<String, byte[]> e = new LinkedHashMap<>();
        for (int i = 1; i <= 100; i++)
        {
            // Pictures 1 to 3 get their own colours. Pictures 4 to 100 share one green.
            int rgb = i == 1 ? 0x404040 : i == 2 ? 0x806040 : i == 3 ? 0xc0a000 : 0x206020;
            e.put(i + ".png", png(16, 16, rgb));
        }

        // each sequence's frame is moved so that the 16x16 picture covers the actor's own tile
        // (PlayerActor and Obstacle shift the drawing by direction)
        int[][] carShift = { {0, 18}, {0, 2}, {0, 0}, {16, 0} };
        int[][] trafficShift = { {0, 20}, {0, 4}, {0, 0}, {16, 0} };
        int[][] manShift = { {0, 4}, {0, 4}, {0, 4}, {0, 4} };
        Map<String, byte[]> f = new LinkedHashMap<>();
        f.put("huangche.ani", ani("huangche.png", 16, 16, carShift, 8));
        f.put("hongche.ani", ani("hongche.png", 16, 16, trafficShift, 4));
        f.put("man01.ani", ani("man01.png", 16, 16, manShift, 4));
        f.put("jingche.ani", ani("jingche.png", 16, 16, trafficShift, 4));
        f.put("baozha.ani", ani("baozha.png", 16, 16, new int[][] { {0, 0} }, 1));
        // 32x16 here matches loading.png in pack a.
        f.put("loading.ani", ani("loading.png", 32, 16, new int[][] { {0, 0} }, 1));
        // level: side, then the gate's row and first and last column (where drawTollgate draws it)
        int[][] maps = {
            {20, 18, 16, 18},
            {22, 20, 11, 12},
            {23, 20, 11, 12},
            {26, 18, 18, 20},
            {33, 31, 15, 16},
            {34, 23, 26, 27},
            {34, 24, 17, 18},
            {37, 24, 19, 20}};
        // Level n reads maps[n - 1] and is stored as map_0_n.m, for map_0_1.m to map_0_8.m.
        for (int level = 1; level <= 8; level++)
        {
            int[] m = maps[level - 1];
            f.put("map_0_" + level + ".m", map(m[0], m[1], m[2], m[3]));
        }

        Map<String, byte[]> g = new LinkedHashMap<>();
        String[] gates = {"tollGate_1_1.png", "tollGate_2_1.png", "tollGate_3_1.png", "tollGate_4_4.png",
            "tollGate_6_2.png", "tollGate_7_1.png"};
        for (String name : gates)
        {
            g.put(name, png(32, 16, 0xc0a000));
        }

        pack(new File(dir, "a"), a);
        pack(new File(dir, "b"), b);
        pack(new File(dir, "c"), c);
        pack(new File(dir, "d"), d);
        pack(new File(dir, "e"), e);
        pack(new File(dir, "f"), f);
        pack(new File(dir, "g"), g);
    }

    private static byte[] png(int w, int h, int rgb) throws IOException
    {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // new Color(int) ignores the top byte and uses full alpha. With TYPE_INT_RGB every picture
        // is opaque.
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // AnimationData.load: one picture, one clip of it, a frame set per shift, and the sequences,
    // sequence i showing frame set i % shifts
    private static byte[] ani(String image, int w, int h, int[][] shifts, int sequences) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The magic is three bytes, then a count of one picture. The name length is a single byte
        // and writeBytes keeps only the low byte of each char, so names must be ASCII and under
        // 256 chars.
        out.writeBytes("ANI");
        out.writeShort(1);
        out.writeByte(image.length());
        out.writeBytes(image);
        out.writeShort(1);
        // The clip is three zero bytes, then width and height as single bytes. Any size over 255
        // wraps, for example 256 becomes 0.
        out.write(new byte[] {0, 0, 0, (byte) w, (byte) h});
        out.writeShort(shifts.length);
        for (int[] shift : shifts)
        {
            // Each frame set is written as a count of 1 and a 0, then the x and y shift as shorts.
            out.writeShort(1);
            out.writeShort(0);
            out.writeShort(shift[0]);
            out.writeShort(shift[1]);
        }
        out.writeShort(sequences);
        for (int i = 0; i < sequences; i++)
        {
            // Each sequence has one frame. huangche has 8 sequences over 4 shifts, so it uses
            // frame sets 0,1,2,3,0,1,2,3.
            out.writeByte(1);
            out.writeByte(i % shifts.length);
        }
        return bytes.toByteArray();
    }

    // loadMap: a square of road with a wall border, and the tollgate's tiles
    private static byte[] map(int side, int gateRow, int gateFirst, int gateLast)
    {
        // Level 1 (side 20) makes 400 tile bytes plus 400 collision bytes, plus 2 size bytes, for
        // 802 in all.
        byte[] tiles = new byte[side * side];
        byte[] collision = new byte[side * side];
        for (int y = 0; y < side; y++)
        {
            for (int x = 0; x < side; x++)
            {
                int kind = ROAD;
                // The border is tested first, so a gate placed on the border stays wall.
                if (x == 0 || y == 0 || x == side - 1 || y == side - 1)
                {
                    kind = WALL;
                }
                else if (y == gateRow && x >= gateFirst && x <= gateLast)
                {
                    kind = GATE;
                }
                collision[y * side + x] = (byte) kind;
                tiles[y * side + x] = (byte) (kind == ROAD ? 1 : kind == WALL ? 2 : 3);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Width and height are both side, each written as one byte, so side must be at most 255.
        out.write(side);
        out.write(side);
        out.write(tiles, 0, tiles.length);
        out.write(collision, 0, collision.length);
        return out.toByteArray();
    }

    // ResourcePack: head, count, sizes, names, then the data
    private static void pack(File file, Map<String, byte[]> entries) throws IOException
    {
        // FileOutputStream replaces any existing pack file.
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.writeBytes("PAK");
        out.writeShort(entries.size());
        for (byte[] data : entries.values())
        {
            out.writeInt(data.length);
        }
        for (String name : entries.keySet())
        {
            out.writeByte(name.length());
            out.writeBytes(name);
        }
        for (byte[] data : entries.values())
        {
            out.write(data);
        }
        out.close();
    }
}
