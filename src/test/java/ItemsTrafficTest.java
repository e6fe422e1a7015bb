/*
 * Crashes the car into the first traffic prop by placing it on that prop's origin, then checks
 * that a life is lost and the car is back at (32, 128). With traffic off, it drives the car into
 * the first trap, which is a coin.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Job 5: a coin gives 100; a crash into traffic costs a life and puts the car back at the start.
public class ItemsTrafficTest
{
    @Test
    public void coinAndCrash() throws Exception
    {
        Phone.start();
        Phone.newGame(Phone.UP);
        Object car = Phone.car();
        Object traffic = ((Object[]) Phone.get(Phone.game, "props"))[0];
        assertEquals(2, Phone.num(traffic, "kind"));
        Phone.placeCar(Phone.num(traffic, "originX"), Phone.num(traffic, "originY"));
        Phone.waitFor(car, "lives", 4);
        assertTrue((Boolean) Phone.get(Phone.game, "hitNormal"));
        Phone.waitFor(car, "posX", 32);
        Phone.waitFor(car, "posY", 128);

        Phone.quiet();
        // The coin run starts only once hitDelay has run down to 0.
        Phone.waitFor("hitDelay", 0);
        Object coin = ((Object[]) Phone.get(Phone.game, "traps"))[0];
        assertEquals(1, Phone.num(coin, "kind"));
        int money = Phone.num("money");
        // The car starts one tile (16 px) below the coin and drives up into it.
        Phone.placeCar(Phone.num(coin, "x"), Phone.num(coin, "y") + 16);
        Phone.display().keyPressed(Phone.UP);
        Phone.waitFor("money", money + 100);
        Phone.display().keyReleased(Phone.UP);
        assertTrue(!(Boolean) Phone.get(coin, "active"));
    }
}
