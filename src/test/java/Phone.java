import static org.junit.Assert.fail;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the MIDlet in MicroEmulator's Headless (one a JVM) and reaches its canvas by reflection:
// the game's classes come from the emulator's MIDlet class loader.
public final class Phone
{
    /**
     * These key codes are handed unchanged to keyPressed and keyReleased.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * These must equal the game's gameState values, because tests compare them by number.
     */
    public static final int MENU = 20, GAME = 30, GAME_OVER = 40, FINAL = 60, LOADING = 80;
    public static final int PAUSE = 140, RANKING = 130, MODE = 180, PREVIEW = 210;

    /**
     * These are static, so all tests share one running MIDlet and its state. Tests therefore begin
     * by waiting for a state rather than assuming one.
     */
    public static Object midlet;
    public static Object game;

    // starts the phone (once a JVM) and returns the canvas once it shows
    public static Object start() throws Exception
    {
        if (game != null)
        {
            return game;
        }
        // The game is run from target/classes, so the main classes must be compiled first.
        Headless.main(new String[] {"--appclasspath", "target/classes", "Bean_Midlet"});
        // midlet and game are read again on every poll, for up to 20 s.
        if (!within(20000, () -> {
            midlet = MIDletBridge.getCurrentMIDlet();
            game = get(midlet, "game");
            return game != null && current() == game;
        }))
        {
            fail("the canvas never showed");
        }
        return game;
    }

    interface Condition
    {
        boolean holds() throws Exception;
    }

    // polls the condition until it holds (true) or the time runs out (false)
    public static boolean within(long ms, Condition condition) throws Exception
    {
        long end = System.currentTimeMillis() + ms;
        // The condition is tried before the deadline, so a true first check returns at once. An
        // exception from the condition ends the wait.
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
            {
                return false;
            }
            Thread.sleep(5);
        }
        return true;
    }

    public static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current()
    {
        return display().getCurrent();
    }

    // waits for a Form (Help, About), or for the canvas again
    public static Displayable waitForForm(boolean form) throws Exception
    {
        if (!within(10000, () -> (current() instanceof Form) == form))
        {
            fail(form ? "no Form showed" : "the canvas never came back");
        }
        return current();
    }

    // the Form's Back command
    public static void back() throws Exception
    {
        // The MIDlet's own backCommand is sent, as the Form's Back would send it.
        display().commandAction((Command) get(midlet, "backCommand"), current());
        waitForForm(false);
    }

    // the MIDlet is destroyed: the emulator's launcher takes its place
    public static void waitForExit() throws Exception
    {
        // This is an identity check against the MIDlet that start saw.
        if (!within(10000, () -> MIDletBridge.getCurrentMIDlet() != midlet))
        {
            fail("the MIDlet was not destroyed");
        }
    }

    /**
     * Press and release happen at once, with no hold. Tests that need a held key call keyPressed
     * and keyReleased themselves.
     */
    public static void press(int key)
    {
        DisplayAccess phone = display();
        phone.keyPressed(key);
        phone.keyReleased(key);
    }

    public static Object get(Object o, String field) throws Exception
    {
        // getField sees only public fields, so every field the tests touch must be public.
        return o.getClass().getField(field).get(o);
    }

    public static int num(String field) throws Exception
    {
        return num(game, field);
    }

    public static int num(Object o, String field) throws Exception
    {
        // byte, short and int fields all read back as int.
        return ((Number) get(o, field)).intValue();
    }

    public static void set(Object o, String field, Object value) throws Exception
    {
        // Field.set does not unbox and narrow, so a short field needs a Short, hence the (short)
        // casts in the tests.
        o.getClass().getField(field).set(o, value);
    }

    public static void waitFor(String field, int value) throws Exception
    {
        waitFor(game, field, value);
    }

    public static void waitFor(Object o, String field, int value) throws Exception
    {
        // Each wait allows 60 s before the test fails with the field's last value.
        if (!within(60000, () -> num(o, field) == value))
        {
            fail(field + " never became " + value + ", it is " + get(o, field));
        }
    }

    public static void waitForState(int state) throws Exception
    {
        waitFor("gameState", state);
    }

    public static Object car() throws Exception
    {
        return get(game, "playerCar");
    }

    // puts the car at a map position, the view at the map's corner
    public static void placeCar(int x, int y) throws Exception
    {
        set(game, "offsetX", 0);
        set(game, "offsetY", 0);
        set(car(), "posX", x);
        set(car(), "posY", y);
    }

    // takes the traffic off the road, for a test that is not about it
    public static void quiet() throws Exception
    {
        Object[] props = (Object[]) get(game, "props");
        for (int i = 0; i < props.length; i++)
        {
            set(props[i], "active", false);
        }
    }

    // from the menu: start, choose the mode, close the preview's dialog, then wait for play
    public static void newGame(int modeKey) throws Exception
    {
        waitForState(MENU);
        press(FIRE);
        waitForState(MODE);
        press(modeKey);
        press(FIRE);
        waitForState(PREVIEW);
        // This fire closes the preview's dialog. LOADING passes unchecked between MODE and
        // PREVIEW.
        press(FIRE);
        waitForState(GAME);
    }
}
