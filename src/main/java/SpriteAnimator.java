/*
 * Plays and draws animations described by an AnimationData over a set of images. play picks a
 * sequence and a playback mode and rewinds to step 0, and update advances the step according to
 * the mode. render draws the frame set named by the current step; each of its entries draws one
 * clip at an offset, mirrored when faceRight is false. update does nothing until render has run
 * once, because render is what sets playing. Two static counters are shared by every instance;
 * which one is used depends on whether the data has exactly 25 sequences.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteAnimator
{

    /**
     * The sequence mode 3 falls back to when it ends; it stays -1 unless a caller sets it.
     */
    public int frameIndex = -1;
    /**
     * Picks the flip-cache key suffix used for mirrored clips: none for 0, 1000 for 1, 1120 for 2.
     * A mirrored clip is not drawn for any other value.
     */
    public int variant;
    /**
     * Static, so every animator shares it. play resets it, and mode 2 counts up timerA for data
     * with 25 sequences and timerB for all other data.
     */
    public static int timerA;
    public static int timerB;
    private AnimationData data;
    private Image[] images;
    public int animIndex = 0;
    private int playMode = 0;
    private int frameStep = 0;
    public boolean playing = false;
    public boolean faceRight = true;

    public SpriteAnimator(AnimationData data, Image[] images, int variant)
    {
        this.data = data;
        this.images = images;
        this.variant = variant;
        if (this.data.sequenceCount == 25)
        {
            timerA = 0;
        }
        else
        {
            timerB = 0;
        }
    }

    private void drawFrame(Graphics g, int clipIdx, int dx, int dy)
    {
        if (this.images == null)
        {
            Console.print("img is null");
        }
        else if (clipIdx >= 0 && clipIdx < this.data.clipCount)
        {
            // clips[i][0] selects the image; a null image skips the draw silently.
            if (this.images[this.data.clips[clipIdx][0]] != null)
            {
                if (this.faceRight)
                {
                    if (clipIdx >= 0)
                    {
                        TollGameCanvas.drawClipped(g, this.images[this.data.clips[clipIdx][0]], dx, dy, this.data.clips[clipIdx][1], this.data.clips[clipIdx][2], this.data.clips[clipIdx][3], this.data.clips[clipIdx][4]);
                    }
                }
                else
                {
                    if (this.variant == 0)
                    {
                        // Mirrored clips go through TollGameCanvas.flipCachedImage with a key
                        // built from the clip index plus the variant suffix. For example, clip 12
                        // with variant 1 gives key "121000". Anchor 16 | 4 is Graphics.TOP |
                        // Graphics.LEFT.
                        g.drawImage(TollGameCanvas.flipCachedImage(this.images[this.data.clips[clipIdx][0]], this.data.clips[clipIdx][1], this.data.clips[clipIdx][2], this.data.clips[clipIdx][3], this.data.clips[clipIdx][4], new StringBuffer().append(clipIdx).toString()), dx, dy, 16 | 4);
                    }
                    if (this.variant == 1)
                    {
                        g.drawImage(TollGameCanvas.flipCachedImage(this.images[this.data.clips[clipIdx][0]], this.data.clips[clipIdx][1], this.data.clips[clipIdx][2], this.data.clips[clipIdx][3], this.data.clips[clipIdx][4], new StringBuffer().append(clipIdx).append(1000).toString()), dx, dy, 16 | 4);
                    }
                    if (this.variant == 2)
                    {
                        g.drawImage(TollGameCanvas.flipCachedImage(this.images[this.data.clips[clipIdx][0]], this.data.clips[clipIdx][1], this.data.clips[clipIdx][2], this.data.clips[clipIdx][3], this.data.clips[clipIdx][4], new StringBuffer().append(clipIdx).append(1120).toString()), dx, dy, 16 | 4);
                    }
                }
            }
        }
        else
        {
            Console.print("clip is not exist!");
        }
    }

    private void drawAnimationFrame(Graphics g, int animationIdx, int baseX, int baseY)
    {
        if (animationIdx >= 0 && animationIdx < this.data.frameSetCount)
        {
            if (this.data.frameSets == null)
            {
                Console.print("animation is no init ,please init!");
            }
            else
            {
                for (int j = 0; j < this.data.frameCounts[animationIdx]; j++)
                {
                    if (this.faceRight)
                    {
                        // Right-facing entries add their x offset to baseX.
                        this.drawFrame(g, this.data.frameSets[animationIdx][j][0], this.data.frameSets[animationIdx][j][1] + baseX, this.data.frameSets[animationIdx][j][2] + baseY);
                    }
                    else
                    {
                        // Mirrored placement reflects about baseX as baseX - offset - clip width.
                        // With baseX 50, offset 10 and width 16 the clip is drawn at 24 and spans
                        // 24 to 40, the mirror of 60 to 76.
                        this.drawFrame(g, this.data.frameSets[animationIdx][j][0], (baseX - this.data.frameSets[animationIdx][j][1]) - this.data.clips[this.data.frameSets[animationIdx][j][0]][3], this.data.frameSets[animationIdx][j][2] + baseY);
                    }
                }
            }
        }
        else
        {
            Console.print("frame is not exist!");
        }
    }

    public final void play(int animIdx, int mode)
    {
        // An out-of-range index is only reported: animIndex keeps its old value, but the mode and
        // step are still reset.
        if (animIdx >= 0 && animIdx < this.data.sequenceCount)
        {
            this.animIndex = animIdx;
        }
        else
        {
            Console.print("animation is not exist!");
        }
        this.playMode = mode;
        this.frameStep = 0;
        if (this.data.sequenceCount == 25)
        {
            timerA = 0;
        }
        else
        {
            timerB = 0;
        }
    }

    public final void update()
    {
        if (this.playing)
        {
            switch (this.playMode)
            {
                // Mode 0 loops, wrapping to 0 after the last step; a sequence of length 3 runs 0,
                // 1, 2, 0.
                case 0:
                    this.frameStep++;
                    if (this.frameStep >= this.data.sequences[this.animIndex].length)
                    {
                        this.frameStep = 0;
                        return;
                    }
                    break;
                case 1:
                    // Mode 1 stops on the last step and stays there.
                    if (this.frameStep < this.data.sequences[this.animIndex].length - 1)
                    {
                        this.frameStep++;
                        return;
                    }
                    break;
                case 2:
                    // Mode 2 steps up to one past the end and counts each step in the shared
                    // timer. render then resets the out-of-range step to 0.
                    if (this.frameStep < this.data.sequences[this.animIndex].length)
                    {
                        if (this.data.sequenceCount == 25)
                        {
                            timerA++;
                        }
                        else
                        {
                            timerB++;
                        }
                        this.frameStep++;
                        return;
                    }
                    break;
                case 3:
                    // Mode 3 plays once and then calls play with frameIndex in mode 0. While
                    // frameIndex is -1, play only reports it and restarts the current sequence in
                    // looping mode.
                    if (this.frameStep < this.data.sequences[this.animIndex].length)
                    {
                        this.frameStep++;
                        return;
                    }
                    this.play(this.frameIndex, 0);
                    return;
                default:
                    return;
            }
        }
    }

    public final void render(Graphics g, int offsetX, int offsetY)
    {
        // An out-of-range step wraps to 0, except in mode 1, where nothing is drawn.
        if (this.frameStep < 0 || this.frameStep >= this.data.sequences[this.animIndex].length)
        {
            if (this.playMode == 1)
            {
                return;
            }
            this.frameStep = 0;
        }
        this.drawAnimationFrame(g, this.data.sequences[this.animIndex][this.frameStep], offsetX, offsetY);
        // Set only here, so update leaves a new animator alone until its first render.
        this.playing = true;
    }
}
