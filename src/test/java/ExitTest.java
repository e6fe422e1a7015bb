import static org.junit.Assert.assertNotSame;

import org.junit.Test;

import org.microemu.MIDletBridge;

// Job 14: "exit" in the main menu ends the MIDlet through the ad SDK's end.
public class ExitTest
{
    static void waitForTheEnd() throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        while (MIDletBridge.getCurrentMIDlet() == Phone.midlet && System.currentTimeMillis() < end)
        {
            Thread.sleep(10);
        }
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception
    {
        Phone.start();
        Phone.waitForState(Phone.MENU);
        Phone.press(Phone.UP);
        Phone.waitFor(Phone.get(Phone.game, "menuScreen"), "scrollY", 155);
        Phone.press(Phone.FIRE);
        waitForTheEnd();
    }
}
