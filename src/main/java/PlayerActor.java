/**
 * Holds the player's position, hit box, lives and facing, and maps a movement state to a draw
 * offset and an animation on the canvas's shared playerAnim. The constructor sets the position and
 * a draw position 4 pixels right and 4 pixels down. Callers change state and then call
 * updateState, which acts only when the state is not 0 and differs from the last one applied.
 * frames[0] equal to 2 picks the alternate animation set, numbered 4 above the normal one.
 */
public final class PlayerActor
{
    public TollGameCanvas game = null;
    public boolean facingRight = true;
    public int drawX;
    public int drawY;
    public int hitWidth;
    public int hitHeight;
    public short lives;
    public int posX;
    public int posY;
    public int offsetX;
    public int offsetY;
    /**
     * 0 means no state: updateState ignores it and prevState keeps the last state applied.
     */
    public short state = 0;
    public int[] frames = new int[2];
    public short prevState;
    public int[] timers = new int[2];

    public PlayerActor(TollGameCanvas game, int posX, int posY)
    {
        this.game = game;
        this.posX = posX;
        this.posY = posY;
        this.drawX = posX + 4;
        this.drawY = posY + 4;
    }

    public final void updateState()
    {
        // Because prevState is not updated for 0, the sequence 1, 0, 1 does not replay animation 1
        // the second time.
        if (this.state == this.prevState || this.state == 0)
        {
            return;
        }
        this.prevState = this.state;
        switch (this.state)
        {
            case 1:
                this.offsetX = 0;
                this.offsetY = 2;
                if (this.frames[0] == 2)
                {
                    this.game.playerAnim.play(5, 0);
                    return;
                }
                else
                {
                    this.game.playerAnim.play(1, 0);
                    return;
                }
            case 2:
                this.offsetX = 0;
                this.offsetY = -14;
                if (this.frames[0] == 2)
                {
                    this.game.playerAnim.play(4, 0);
                    return;
                }
                else
                {
                    this.game.playerAnim.play(0, 0);
                    return;
                }
            // For example, state 3 plays animation 6 when frames[0] is 2, and animation 2
            // otherwise.
            case 3:
                this.offsetX = 0;
                this.offsetY = 4;
                if (this.frames[0] == 2)
                {
                    this.game.playerAnim.play(6, 0);
                    return;
                }
                else
                {
                    this.game.playerAnim.play(2, 0);
                    return;
                }
            case 4:
                // State 4 shifts the sprite 16 pixels left, the same offset Obstacle uses for its
                // phase 4.
                this.offsetX = -16;
                this.offsetY = 4;
                if (this.frames[0] == 2)
                {
                    this.game.playerAnim.play(7, 0);
                    return;
                }
                else
                {
                    this.game.playerAnim.play(3, 0);
                    return;
                }
        }
    }
}
