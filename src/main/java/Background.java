/*
 * Draws the menu screen and the pause menu from the canvas's menuImages and animates them a step
 * on each call. While the canvas's menuUpPressed or menuDownPressed flag is set, drawScene scrolls
 * a clipped strip image by 7 pixels per frame and clears the flag after two frames, so each press
 * moves the strip 14 pixels. It then moves two small tiles apart or together according to
 * game.counter. drawPauseMenu reuses scrollY as the y position of its highlight frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Background
{

    public TollGameCanvas game;
    public Image[] tiles;
    public int frame = 0;
    /**
     * Starts at 99; the two wrap rules keep it between 92 and 162.
     */
    public int scrollY = 99;
    public int tileX[] =
    {
        12, 154
    };
    public int tileY = 153;

    public Background(TollGameCanvas game)
    {
        this.game = game;
        // Cuts 16x13 cells from menuImages[2]; with i below 16 both come from the top row, at x 0
        // and 16.
        tiles = new Image[2];
        for (int i = 0; i < tiles.length; i++)
            tiles[i] = Image.createImage(game.menuImages[2], (i % 16) * 16, (i / 16) * 13, 16, 13, Sprite.TRANS_NONE);

    }

    public final void drawScene(Graphics g)
    {

        if (game.menuUpPressed)
        {
            // Scrolling up past the top wraps: 99 - 7 = 92 is below 99, so scrollY jumps to 162.
            if ((scrollY -= 7) < 99)
                scrollY = 99 + 63;

            if (++frame == 2)
            {
                frame = 0;
                game.menuUpPressed = false;
            }
        }
        else if (game.menuDownPressed)
        {
            // Scrolling down wraps once the result passes 155: 148 + 7 = 155 stays, but 155 + 7 =
            // 162 wraps to 92.
            if ((scrollY += 7) > (99 + 63 - 7))
                scrollY = 99 - 7;

            if (++frame == 2)
            {
                frame = 0;
                game.menuDownPressed = false;
            }
        }

        g.drawImage(game.menuImages[0], 0, 0, 0);

        g.drawImage(game.menuImages[1], 29, 145, 0);
        // Only a 59x14 window of the strip shows; the clip is then reset to the full 176x220
        // screen so later draws are not cut off.
        g.setClip(63, 155, 59, 14);
        g.drawImage(game.menuImages[3], 63, scrollY, 0);
        g.setClip(0, 0, 176, 220);

        for (int i = 0; i < tiles.length; i++)
            g.drawImage(tiles[i], tileX[i], tileY, 0);
        // Counter values 0 to 2 move the tiles one pixel apart, values 3 to 5 move them one pixel
        // back, and any other value leaves them still.
        switch (game.counter)
        {
            case 0:
                tileX[0]--;
                tileX[1]++;
                break;
            case 1:
                tileX[0]--;
                tileX[1]++;
                break;
            case 2:
                tileX[0]--;
                tileX[1]++;
                break;
            case 3:
                tileX[0]++;
                tileX[1]--;
                break;
            case 4:
                tileX[0]++;
                tileX[1]--;
                break;
            case 5:
                tileX[0]++;
                tileX[1]--;
                break;
        }
    }

    public final void drawPauseMenu(Graphics g)
    {

        g.drawImage(game.menuImages[4], 32, 32, 0);
        g.drawImage(game.menuImages[5], 16, scrollY, 0);

        g.setColor(0xff0000);//Frame Color

        for (int i = 0; i < 2; i++)
            g.drawRect(43 + i, scrollY - 1 + i, 90 - (i * 2), 21 - (i * 2));
    }

}
