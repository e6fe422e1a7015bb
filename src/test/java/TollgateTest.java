import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

// Jobs 6 and 9: short of the fee nothing happens; with it the fee is paid and the next level loads;
// level 8's gate ends the game won and saves the score; in both modes, through all eight maps.
public class TollgateTest
{
    // the first gate tile (row, column) of each level's map, where drawTollgate draws the gate
    static final int[][] GATES = { {18, 16}, {20, 11}, {20, 11}, {18, 18}, {31, 15}, {23, 26}, {24, 17}, {24, 19} };

    @Test
    public void gatesTakeTheFeeThroughEightLevelsInBothModes() throws Exception
    {
        Phone.start();
        Phone.newGame(Phone.UP);
        // 100 is what remains of fee + 100 once level 8's fee is paid.
        passEightGates(100);
        Phone.waitForState(Phone.MENU);
        Phone.newGame(Phone.DOWN);
        // timed mode: level 8's gate ends the game before the fee is taken
        passEightGates(6100);
        Phone.waitForState(Phone.MENU);
    }

    private void passEightGates(int savedScore) throws Exception
    {
        for (int level = 1; level <= 8; level++)
        {
            if (level > 1)
            {
                Phone.waitForState(Phone.PREVIEW);
                Phone.press(Phone.FIRE);
                Phone.waitForState(Phone.GAME);
            }
            assertEquals(level, Phone.num("level"));
            Phone.quiet();
            int fee = Phone.num("targetScore");
            Phone.set(Phone.game, "timeLeft", Phone.num("maxTime") - 11);
            // The car goes one row above the gate's first tile: (column * 16, (row - 1) * 16).
            int x = GATES[level - 1][1] * 16, y = (GATES[level - 1][0] - 1) * 16;
            Phone.placeCar(x, y);
            // A level with no fee skips the short-of-the-fee check.
            if (fee > 0)
            {
                Phone.set(Phone.game, "money", fee - 1);
                // 400 ms with one short of the fee must leave the level unchanged.
                Thread.sleep(400);
                assertFalse((Boolean) Phone.get(Phone.game, "levelWon"));
                assertEquals(level, Phone.num("level"));
            }
            Phone.set(Phone.game, "money", fee + 100);
            if (level < 8)
            {
                Phone.waitFor("level", level + 1);
                // lastMoney 100 is the money left after paying the fee.
                assertEquals(100, Phone.num("lastMoney"));
            }
        }
        Phone.waitForState(Phone.FINAL);
        assertEquals(savedScore, ((int[]) Phone.get(Phone.game, "rankScores"))[4]);
    }
}
