/**
 * Holds the state of one obstacle of a given kind, tied to a slot in the canvas's carAnims array.
 * The constructor stores the origin and slot, then initKind fills in the per-kind delay, value,
 * speed and movement fields. Kind 7 also gets health, a range, starting phase 3, and ten x/y pairs
 * with matching flags. Callers set phase, and updatePhase turns a new phase into a draw offset and
 * an animation on carAnims[slot]. It does nothing when the phase equals the one applied last.
 */
public final class Obstacle
{

    public TollGameCanvas game = null;
    public int slot;
    public boolean active;
    public int kind;
    /**
     * Starts at 1 while prevPhase starts at 0, so the first updatePhase call always applies the
     * starting phase, which is 3 for kind 7.
     */
    public short phase = 1;
    public int health;
    public short prevPhase;
    /**
     * Defaults to 15 ticks; initKind overrides it for kinds 1 to 6, so kind 7 keeps 15.
     */
    public int delay = 15;
    public int elapsed;
    public int value;
    public int originX;
    public int originY;
    public int speed;
    public int offsetX;
    public int offsetY;
    public short stepIndex;
    public int startX;
    public int startY;
    public int targetX;
    public int targetY;
    public int range;
    public boolean moving;
    /**
     * These four arrays are allocated only for kind 7 and stay null for every other kind.
     */
    public boolean[] flagsA = null;
    public boolean[] flagsB = null;
    public int[] positionsX = null;
    public int[] positionsY = null;
    public int chaseX;
    public int chaseY;

    public Obstacle(TollGameCanvas g, int k, int ox, int oy, int idx)
    {
        this.game = g;
        this.kind = k;
        this.originX = ox;
        this.originY = oy;
        this.active = true;
        this.slot = idx;
        this.initKind();
    }

    public final void updatePhase()
    {
        // Skipping an unchanged phase keeps the animation from restarting every tick.
        if (this.phase == this.prevPhase)
        {
            return;
        }
        this.prevPhase = this.phase;
        // A phase outside 1 to 4 only records prevPhase.
        switch (this.phase)
        {
            case 1:
                this.offsetX = 0;
                this.offsetY = 0;
                // Phase 1 clears the offset for every kind and plays animation 1.
                this.game.carAnims[this.slot].play(1, 0);
                return;
            case 2:
                // Kind 1 keeps whatever offset it had in phases 2 to 4; other kinds get the offset
                // for that direction.
                if (this.kind != 1)
                {
                    this.offsetX = 0;
                    this.offsetY = -16;
                }
                this.game.carAnims[this.slot].play(0, 0);
                return;
            case 3:
                if (this.kind != 1)
                {
                    this.offsetX = 0;
                    this.offsetY = 4;
                }
                // Kind 7 uses its own animations: 0 for phase 3 and 1 for phase 4, instead of 2
                // and 3.
                if (this.kind != 7)
                {
                    this.game.carAnims[this.slot].play(2, 0);
                    return;
                }
                this.game.carAnims[this.slot].play(0, 0);
                return;
            case 4:
                if (this.kind != 1)
                {
                    this.offsetX = -16;
                    this.offsetY = 4;
                }
                if (this.kind != 7)
                {
                    this.game.carAnims[this.slot].play(3, 0);
                    return;
                }
                this.game.carAnims[this.slot].play(1, 0);
                return;
        }
    }

    private void initKind()
    {
        switch (this.kind)
        {
            case 1:
                this.delay = 10;
                this.value = 50;
                this.speed = 2;
                return;
            case 2:
                this.delay = 30;
                this.value = 20;
                this.speed = 4;
                return;
            case 3:
                this.delay = 60;
                this.value = 30;
                this.moving = true;
                this.startX = 0;
                this.startY = 0;
                // The target is the origin plus 4 on each axis; for example, origin (40, 100)
                // gives (44, 104).
                this.targetX = this.originX + 4;
                this.targetY = this.originY + 4;
                this.range = 80;
                this.speed = 4;
                return;
            case 4:
                this.delay = 80;
                this.value = 40;
                return;
            case 5:
                this.delay = 80;
                this.value = 50;
                this.moving = true;
                this.startX = 0;
                this.startY = 0;
                this.targetX = this.originX + 4;
                this.targetY = this.originY + 4;
                this.range = 80;
                return;
            case 6:
                // On levels 17 and 18 kind 6 starts inactive with the longer delay of 80; on every
                // other level it starts active with 30.
                if (this.game.level != 17 && this.game.level != 18)
                {
                    this.active = true;
                    this.delay = 30;
                    this.elapsed = 0;
                    return;
                }
                this.active = false;
                this.delay = 80;
                this.elapsed = 0;
                return;
            case 7:
                this.health = 1000;
                this.range = 76;
                this.phase = 3;
                this.positionsX = new int[20];
                this.positionsY = new int[20];
                this.flagsA = new boolean[10];
                this.flagsB = new boolean[10];
                // i steps by 2 over 20 entries. Even indices get origin x + 4 and odd ones get
                // origin y + 16, with zeros in positionsY. Flag i/2 is true for i 0 to 8 and false
                // for i 10 to 18, so the first five pairs are flagged.
                for (int i = 0; i < 20; i += 2)
                {
                    this.positionsX[i] = this.originX + 4;
                    this.positionsY[i] = 0;
                    this.positionsX[i + 1] = this.originY + 16;
                    this.positionsY[i + 1] = 0;
                    if (i < 10)
                    {
                        this.flagsA[i / 2] = true;
                        this.flagsB[i / 2] = true;
                    }
                    else
                    {
                        this.flagsA[i / 2] = false;
                        this.flagsB[i / 2] = false;
                    }
                }
                return;
            default:
                return;
        }
    }

}
