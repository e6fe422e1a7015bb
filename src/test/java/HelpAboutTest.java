/*
 * Opens Help and About from the main menu and checks that Back restores the canvas, the MENU state
 * and the chosen item; openAndGoBack steps down to the item, opens it with the left soft key, then
 * checks the Form's title and its single item.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Form;

import org.junit.Test;

// Jobs 12 and 13: a Form with the text; its Back command returns to the canvas as it was.
public class HelpAboutTest
{
    static void openAndGoBack(int menuItem, String title) throws Exception
    {
        Phone.start();
        Phone.waitForState(Phone.MENU);
        Object menu = Phone.get(Phone.game, "menuScreen");
        while (Phone.num(menu, "scrollY") != menuItem)
        {
            int at = Phone.num(menu, "scrollY");
            Phone.press(Phone.DOWN);
            // Each down adds 14 to scrollY and wraps from 155 to 99; from 99, Help is reached
            // through 113 and then 127.
            Phone.waitFor(menu, "scrollY", at == 155 ? 99 : at + 14);
        }
        Phone.press(Phone.LEFT_SOFT);
        Form form = (Form) Phone.waitForForm(true);
        assertEquals(title, form.getTitle());
        assertEquals(1, form.size());
        Phone.back();
        assertSame(Phone.game, Phone.current());
        assertEquals(Phone.MENU, Phone.num("gameState"));
        assertEquals(menuItem, Phone.num(menu, "scrollY"));
    }

    @Test
    public void help() throws Exception
    {
        openAndGoBack(127, "Help");
    }

    @Test
    public void about() throws Exception
    {
        openAndGoBack(141, "About");
    }
}
