/*
 * Runs the pause menu through one session: resume returns to play, main menu returns to the menu,
 * help opens a Form whose Back returns to PAUSE, and exit ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Job 10: the left soft key in play opens the pause menu: resume, main menu, help, exit.
public class PauseTest
{
    static void pauseAndChoose(int downs) throws Exception
    {
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForState(Phone.PAUSE);
        Object menu = Phone.get(Phone.game, "menuScreen");
        assertEquals(62, Phone.num(menu, "scrollY"));
        for (int i = 0; i < downs; i++)
        {
            Phone.press(Phone.DOWN);
        }
        // The pause menu opens at scrollY 62 and each down adds 21, so two downs wait for 104; the
        // exit item pressed near the end is at 125.
        Phone.waitFor(menu, "scrollY", 62 + downs * 21);
        Phone.press(Phone.FIRE);
    }

    @Test
    public void resumeMainMenuHelpAndExit() throws Exception
    {
        Phone.start();
        Phone.newGame(Phone.UP);
        pauseAndChoose(0);
        Phone.waitForState(Phone.GAME);
        pauseAndChoose(1);
        Phone.waitForState(Phone.MENU);
        Phone.newGame(Phone.UP);
        pauseAndChoose(2);
        Phone.waitForForm(true);
        Phone.back();
        assertEquals(Phone.PAUSE, Phone.num("gameState"));
        Phone.press(Phone.DOWN);
        Phone.waitFor(Phone.get(Phone.game, "menuScreen"), "scrollY", 125);
        Phone.press(Phone.FIRE);
        Phone.waitForExit();
    }
}
