// Stand-in for Vserv's ad SDK (an ad service, not rebuilt here): it shows no ad.
// At start it lets the MIDlet build and show its game; at the end it ends the MIDlet.
import java.util.Hashtable;

public final class VservManager
{

    public static boolean startMainApp = false;

    private Bean_Midlet midlet;

    public VservManager(Bean_Midlet midlet, Hashtable config)
    {
        this.midlet = midlet;
    }

    public final void showAtStart()
    {
        startMainApp = true;
        midlet.constructorMainApp();
        try
        {
            midlet.startMainApp();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void showAtEnd()
    {
        midlet.notifyDestroyed();
    }
}
