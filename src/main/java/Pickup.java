/*
 * Holds one positioned sprite whose kind picks its timing values. The constructor and reroll both
 * end in configure, which sets duration and cycleTicks for the current kind and resets ticksLeft
 * to cycleTicks. Drawing shifts the stored position by the game's offsets.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Pickup {
    public Image image;
    public int x;
    public int y;
    public int kind;
    public boolean active;
    public short cycleTicks;
    public short ticksLeft;
    public short duration;
    public TollGameCanvas game;

    public Pickup(TollGameCanvas game, Image img, int spriteKind, boolean enabled, int startX, int startY) {
        this.game = game;
        kind = spriteKind;
        active = enabled;
        image = img;
        x = startX;
        y = startY;
        configure();
    }

    /**
     * Kinds not listed leave both fields unchanged, so a new pickup of such a kind keeps 0 for
     * each; kind 9 sets only cycleTicks and keeps the earlier duration.
     */
    private void configure() {
        switch (kind) {
            case 1:
                duration = 30;
                cycleTicks = 20;
                break;
            case 2:
                duration = 30;
                cycleTicks = 60;
                break;
            case 3:
                duration = 15;
                cycleTicks = 30;
                break;
            case 5:
                duration = 15;
                cycleTicks = 30;
                break;
            case 6:
                duration = 15;
                cycleTicks = 30;
                break;
            case 7:
                duration = 15;
                cycleTicks = 30;
                break;
            case 8:
                duration = 15;
                cycleTicks = 30;
                break;
            case 4:
                cycleTicks = 30;
                duration = 15;
                break;
            case 9:
                cycleTicks = 30;
                break;
        }
        // ticksLeft is refilled to the full cycle on every call, including each reroll.
        ticksLeft = cycleTicks;
    }

    // Picks a new kind from a random value bucketed into ranges.
    public final void reroll() {
        int value = game.randomPercent();
        if (value >= 0 && value <= 15) {
            kind = 6;
        } else if (value >= 16 && value <= 30) {
            kind = 7;
        } else if (value >= 61 && value <= 75) {
            kind = 3;
        } else {
            kind = 4;
        }
        configure();
    }

    public final void draw(Graphics g) {
        // x and y stay unshifted, and the game's offsets are added only here; anchor 0 is passed.
        g.drawImage(image, x + game.offsetX, y + game.offsetY, 0);
    }
}
