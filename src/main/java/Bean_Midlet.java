/*
 * Runs the MIDlet lifecycle and switches the display between the game canvas and simple help or
 * about forms. Until VservManager.startMainApp is true, startApp builds a config table and calls
 * showAtStart, and isStartInstanceRunning blocks repeat calls. Once that flag is true, startApp
 * shows the canvas. initialize, reached through constructorMainApp, must run before display or
 * game is used. The shared form field allows only one info form at a time, and its back command
 * returns to the game and clears the form.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Bean_Midlet extends MIDlet implements CommandListener
{
	public Display display;	
	public TollGameCanvas game;

	public Command helpCommand;
	public Command backCommand;
	public Form form;

	/**
	 * Static, so it outlives single lifecycle calls; a new table is built before each VservManager
	 * is created.
	 */
	static Hashtable configHashTable;
	/**
	 * Set on the first deferred start, so a second startApp before VservManager.startMainApp
	 * becomes true returns without creating another manager.
	 */
	static boolean isStartInstanceRunning = false;

	/**
	 * Left empty; destroyApp and pauseApp forward here.
	 */
	public void destroyMainApp(boolean arg0) {}

	public void pauseMainApp() {}

	public void startMainApp() throws MIDletStateChangeException
	{
		showScreen(game);
	}
	
	public void commandAction(Command c, Displayable d)
	{                        
		// Only the back command is handled. Clearing form lets the next showHelp or showAbout
		// build a new form.
		if(c == backCommand)
		{
			showScreen(game);
			form = null;
		}
	}
	
    public final void initialize()
    {		
		display = Display.getDisplay(this);
		
		game = new TollGameCanvas(this);
    }
	
	public final void showScreen(Displayable screen)
	{
		display.setCurrent(screen);
	}
	
	public final void showHelp()
	{
		// While a form is already open, the call does nothing.
		if(form == null)
		{
			helpCommand = new Command("help",Command.SCREEN,0);
			backCommand = new Command("back",Command.BACK,0);
			form = new Form("Help");
//------------------------------------------------------------------------------------------------- 
			form.append("night shang hai handle:\n2 up 2\n8 down 8\n4 left 4\n6 right 6\nleft open mane\nright over\nprop:\n" +
			"aggrandizement engine , plear can bump east plase car everycar,and get something 30 se\n" +
			"time radial, plear get it everything stop\n"+
			"sponge tyre , plear get it 15 bump get something\n" +
			"virus package,plear get it chena 15 se\n" +
			"all-purpose adhesive, plear get it plear stop 15 se\n" +
			"Except strengthening an engine, prop is put in the tool case inner other\n" +
			"night shang hai\n" +
			"at in gear,plear lose lift\n" +
			"1iuse aggrandizement engine lost 1\n" +
			"you can kill some man but you lost gold\n"  +
			"at competition , you no\u2019t finish it you lost 1" +
			"when you get 0 ,game over");					
//-------------------------------------------------------------------------------------------------------------------------				
			form.addCommand(helpCommand);
			form.addCommand(backCommand);
			form.setCommandListener(this);
			
			showScreen(form);
		}
	}
	
	public final void showAbout()
	{
		if(form == null)
		{
			// The about form stores its extra command in the helpCommand field under a different
			// label; commandAction ignores it.
			helpCommand = new Command("about",Command.SCREEN,0);
			backCommand = new Command("back",Command.BACK,0);
			form = new Form("About");
//-------------------------------------------------------------------------------------------------------------------------
			form.append("Brightlark is a professional company which deals in mobile games and other mobile products, you can find the best and cheapest games here which can make your game experience much more wonderful, each game is selected carefully by our professional staffs in order to make you satisfied. If you have any questions or suggestions, please login our website www.brightlark.example to find the answers or email us at support@brightlark.example, we will be always there and waiting for you!\n");
//-------------------------------------------------------------------------------------------------------------------------					
			form.addCommand(helpCommand);
			form.addCommand(backCommand);
			form.setCommandListener(this);
			
			showScreen(form);
		}
	}
	
	public final void showEndAd()
	{
		// Here destroyApp only reaches the empty destroyMainApp before the end-of-app manager is
		// created.
		destroyApp(true);
		
		configHashTable = new Hashtable();
		configHashTable.put("appId", "YOUR_APP_ID");
		VservManager vservManager = new VservManager(this, configHashTable);
		vservManager.showAtEnd();
	}

//-------------------- MIDlet Base Methods --------------------
	public void pauseApp()
	{
		// Pause requests are ignored until VservManager.startMainApp is true.
		if(! VservManager.startMainApp)
			return;
		
		this.pauseMainApp();
	}

	public void destroyApp(boolean force)
	{
		this.destroyMainApp(force);
	}

	public void constructorMainApp(){this.initialize();}

	protected void startApp() throws MIDletStateChangeException
	{
		if(VservManager.startMainApp)
		{	
			this.startMainApp();
		}
		else
		{
			// Guards against a second showAtStart while the first is still pending.
			if(isStartInstanceRunning)
				return;
			
			isStartInstanceRunning = true;
			
			configHashTable = new Hashtable();
			configHashTable.put("appId", "YOUR_APP_ID");
			VservManager vservManager = new VservManager(this, configHashTable);
			vservManager.showAtStart();
		}
	}
}
