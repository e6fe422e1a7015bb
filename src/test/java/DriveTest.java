import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Job 4: a key moves the car 8 px a step, the view scrolls on a map larger than the screen,
// and the wall stops the car.
public class DriveTest
{
    @Test
    public void theCarDrivesUntilTheWall() throws Exception
    {
        Phone.start();
        Phone.newGame(Phone.UP);
        Phone.quiet();
        Object car = Phone.car();
        // A new game puts the car at x 32.
        assertEquals(32, Phone.num(car, "posX"));
        Phone.display().keyPressed(Phone.RIGHT);
        Phone.waitFor(car, "posX", 40);
        // level 1 is 20 tiles wide: the view stops at -144 and the wall at column 19
        Phone.waitFor("offsetX", -144);
        // 18 * 16 - 144 is 144. This is column 18, the last column before the wall.
        Phone.waitFor(car, "posX", 18 * 16 - 144);
        // The key stays held so the test shows the car does not pass the wall.
        Thread.sleep(300);
        Phone.display().keyReleased(Phone.RIGHT);
        assertEquals(18 * 16 - 144, Phone.num(car, "posX"));
        assertEquals(-144, Phone.num("offsetX"));
        assertEquals(128, Phone.num(car, "posY"));
    }
}
