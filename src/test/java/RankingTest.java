/*
 * Drives SaveManager directly by reflection: the class is built with the game canvas, and its
 * public save and load are invoked by name. Scores go in through the canvas's money field and come
 * back in rankScores, lowest first.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

// Job 11, and the ranking that SaveManager keeps in the record store "temp".
public class RankingTest
{
    static Object saver;

    @BeforeClass
    public static void startPhone() throws Exception
    {
        Phone.start();
        // The class must come from the canvas's class loader, since the game's classes live in the
        // emulator's MIDlet loader and the constructor takes the canvas's own class.
        Class<?> type = Class.forName("SaveManager", true, Phone.game.getClass().getClassLoader());
        saver = type.getConstructor(Phone.game.getClass()).newInstance(Phone.game);
    }

    static int[] scores() throws Exception
    {
        return (int[]) Phone.get(Phone.game, "rankScores");
    }

    static void call(String method) throws Exception
    {
        Method m = saver.getClass().getMethod(method);
        m.invoke(saver);
    }

    static void saveScore(int money) throws Exception
    {
        Phone.set(Phone.game, "money", money);
        call("save");
    }

    @Test
    public void rankingShowsTheStoredScoresHighestOnTop() throws Exception
    {
        // Stores the list with a money of 0, which the other test shows leaves the list as it is,
        // then zeroes it in memory, so the ranking screen has to read it back from the store.
        System.arraycopy(new int[] {10, 20, 30, 40, 50}, 0, scores(), 0, 5);
        saveScore(0);
        System.arraycopy(new int[5], 0, scores(), 0, 5);
        Phone.waitForState(Phone.MENU);
        Phone.press(Phone.DOWN);
        Phone.waitFor(Phone.get(Phone.game, "menuScreen"), "scrollY", 113);
        Phone.press(Phone.FIRE);
        Phone.waitForState(Phone.RANKING);
        // paint draws rankScores[4] on top
        assertArrayEquals(new int[] {10, 20, 30, 40, 50}, scores());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForState(Phone.MENU);
    }

    @Test
    public void aNewScoreTakesItsPlaceAndSurvivesTheStore() throws Exception
    {
        System.arraycopy(new int[] {100, 200, 300, 400, 500}, 0, scores(), 0, 5);
        // 50 is below the lowest score, 100, so nothing changes.
        saveScore(50);
        assertArrayEquals(new int[] {100, 200, 300, 400, 500}, scores());
        // 250 beats the lowest score, 100: 100 drops out and 250 takes its sorted place between
        // 200 and 300.
        saveScore(250);
        assertArrayEquals(new int[] {200, 250, 300, 400, 500}, scores());
        saveScore(70000);
        assertArrayEquals(new int[] {250, 300, 400, 500, 70000}, scores());
        // continueCount is stored with the scores: after both are cleared in memory, load restores
        // the list and the 2.
        Phone.set(Phone.game, "continueCount", (short) 2);
        saveScore(0);
        System.arraycopy(new int[5], 0, scores(), 0, 5);
        Phone.set(Phone.game, "continueCount", (short) 0);
        call("load");
        assertArrayEquals(new int[] {250, 300, 400, 500, 70000}, scores());
        assertEquals(2, Phone.num("continueCount"));
    }
}
