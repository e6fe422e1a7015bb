/*
 * Presses down five times and checks scrollY, which moves 14 a step from 99 to 155 and wraps at
 * both ends. Then, with no key pressed, it checks that the first side tile's tileX changes within
 * 200 ms.
 */
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

// Job 2: up and down move one item, wrapping both ways; the side tiles swing.
public class MainMenuTest
{
    @Test
    public void upAndDownMoveOneItemAndWrap() throws Exception
    {
        Phone.start();
        Phone.waitForState(Phone.MENU);
        Object menu = Phone.get(Phone.game, "menuScreen");
        int[] down = {113, 127, 141, 155, 99};
        for (int i = 0; i < down.length; i++)
        {
            Phone.press(Phone.DOWN);
            Phone.waitFor(menu, "scrollY", down[i]);
        }
        Phone.press(Phone.UP);
        Phone.waitFor(menu, "scrollY", 155);
        Phone.press(Phone.UP);
        Phone.waitFor(menu, "scrollY", 141);
        int tile = ((int[]) Phone.get(menu, "tileX"))[0];
        Thread.sleep(200);
        assertNotEquals(tile, ((int[]) Phone.get(menu, "tileX"))[0]);
    }
}
