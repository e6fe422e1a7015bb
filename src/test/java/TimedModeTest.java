import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Job 7: in timed mode time counts down; at 0 a life is lost and the level starts again.
public class TimedModeTest
{
    @Test
    public void timeOutCostsALifeAndRestartsTheLevel() throws Exception
    {
        Phone.start();
        // Down picks timed mode.
        Phone.newGame(Phone.DOWN);
        Phone.quiet();
        Phone.set(Phone.game, "money", 300);
        // Two seconds left, so the timeout comes quickly.
        Phone.set(Phone.game, "timeLeft", 2);
        Phone.waitFor("timeLeft", 1);
        Phone.waitFor("timeLeft", 0);
        Phone.waitForState(Phone.LOADING);
        // The timeout costs one life, 5 down to 4.
        assertEquals(4, Phone.num(Phone.car(), "lives"));
        Phone.waitForState(Phone.PREVIEW);
        assertEquals(1, Phone.num("level"));
        // The level restarts with its full 60 s.
        assertEquals(60, Phone.num("timeLeft"));
        // the money of the level's start comes back
        assertEquals(0, Phone.num("money"));
        Phone.press(Phone.FIRE);
        Phone.waitForState(Phone.GAME);
    }
}
