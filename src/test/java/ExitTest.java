import org.junit.Test;

// Job 14: "exit" in the main menu ends the MIDlet through the ad SDK's end.
public class ExitTest
{
    @Test
    public void exitDestroysTheMidlet() throws Exception
    {
        Phone.start();
        Phone.waitForState(Phone.MENU);
        Phone.press(Phone.UP);
        // Up from the first item wraps to the last item, 155, which is exit.
        Phone.waitFor(Phone.get(Phone.game, "menuScreen"), "scrollY", 155);
        Phone.press(Phone.FIRE);
        Phone.waitForExit();
    }
}
