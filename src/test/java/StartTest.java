import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Job 1: the ad SDK's start builds and shows the canvas; the logo, then the main menu.
public class StartTest
{
    @Test
    public void logoThenMainMenu() throws Exception
    {
        Phone.start();
        long shown = System.currentTimeMillis();
        // Right after the canvas shows, the state is 10, the logo, and not yet MENU.
        assertEquals(10, Phone.num("gameState"));
        Phone.waitForState(Phone.MENU);
        // The logo stays for more than a second.
        assertTrue(System.currentTimeMillis() - shown > 1000);
        // The menu opens on its first item, at 99.
        assertEquals(99, Phone.num(Phone.get(Phone.game, "menuScreen"), "scrollY"));
    }
}
