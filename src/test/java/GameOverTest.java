import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Job 8: the last life lost saves the score to the ranking; the right soft key returns to the menu.
public class GameOverTest
{
    @Test
    public void theLastLifeLostEndsTheGame() throws Exception
    {
        Phone.start();
        Phone.newGame(Phone.UP);
        // With one life left, the crash below is the last one.
        Phone.set(Phone.car(), "lives", (short) 1);
        Phone.set(Phone.game, "money", 700);
        Object traffic = ((Object[]) Phone.get(Phone.game, "props"))[0];
        // Placing the car on the traffic's origin forces a crash.
        Phone.placeCar(Phone.num(traffic, "originX"), Phone.num(traffic, "originY"));
        Phone.waitForState(Phone.GAME_OVER);
        // Index 4 is the top place, so 700 is now the best score.
        assertEquals(700, ((int[]) Phone.get(Phone.game, "rankScores"))[4]);
        assertEquals(1, Phone.num("level"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForState(Phone.MENU);
    }
}
