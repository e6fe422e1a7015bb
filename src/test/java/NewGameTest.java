import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Job 3: each mode reaches play through the loading animation, the level preview and its dialog.
public class NewGameTest
{
    @Test
    public void bothModesReachPlayThroughThePreview() throws Exception
    {
        Phone.start();
        // Up picks mode 1 and down picks mode 2.
        int[][] modes = { {Phone.UP, 1}, {Phone.DOWN, 2} };
        for (int[] mode : modes)
        {
            Phone.waitForState(Phone.MENU);
            Phone.press(Phone.FIRE);
            Phone.waitForState(Phone.MODE);
            Phone.press(mode[0]);
            Phone.press(Phone.FIRE);
            Phone.waitForState(Phone.LOADING);
            Phone.waitForState(Phone.PREVIEW);
            assertEquals(mode[1], Phone.num("gameMode"));
            assertEquals(1, Phone.num("level"));
            // the dialog stays until fire closes it, then the map tours its edges
            Phone.press(Phone.DOWN);
            Thread.sleep(300);
            assertTrue((Boolean) Phone.get(Phone.game, "dialogShowing"));
            // The view does not move while the dialog shows.
            assertEquals(0, Phone.num("offsetX"));
            Phone.press(Phone.FIRE);
            // The tour reaches -144, which is level 1's far edge, then play starts back at 0.
            Phone.waitFor("offsetX", -144);
            Phone.waitForState(Phone.GAME);
            assertEquals(0, Phone.num("offsetX"));
            // A new game starts with 5 lives.
            assertEquals(5, Phone.num(Phone.car(), "lives"));
            // back to the menu through the pause menu's "main menu"
            Phone.press(Phone.LEFT_SOFT);
            Phone.waitForState(Phone.PAUSE);
            // One down selects "main menu", so the next loop starts at MENU again.
            Phone.press(Phone.DOWN);
            Phone.press(Phone.FIRE);
        }
    }
}
