/*
 * Parses a binary animation description from a stream into public arrays: image names, clips of
 * five unsigned bytes each, frame sets whose entries are three shorts each, and sequences of
 * unsigned-byte indices. load must run before any array is read. It reads the sections strictly in
 * that order, each led by its count, and closes the stream at the end. SpriteAnimator walks these
 * arrays from a sequence step to a frame set and then to the clips it draws.
 */
import java.io.DataInputStream;

public final class AnimationData
{

    public int imageCount;
    public String[] imageNames;
    public int clipCount;
    public int[][] clips;
    public int frameSetCount;
    public int[] frameCounts;
    public int[][][] frameSets;
    public int sequenceCount;
    public int[] sequenceLengths;
    public int[][] sequences;

    public final void load(DataInputStream dataInputStream)
    {

        try
        {
            // The first three bytes are a header that is read and never used.
            byte[] headBytes = new byte[3];
            dataInputStream.read(headBytes);
            imageCount = dataInputStream.readShort();
            imageNames = new String[imageCount];
            for (int i = 0; i < imageCount; i++)
            {
                // Each name is prefixed by one signed length byte, so a length above 127 reads as
                // negative and the allocation throws into the catch below.
                byte[] name = new byte[dataInputStream.readByte()];
                dataInputStream.read(name);
                imageNames[i] = new String(name);
            }

            clipCount = dataInputStream.readShort();
            clips = new int[clipCount][5];
            for (int j = 0; j < clipCount; j++)
            {
                // Masking with 0xff turns each signed byte into 0 to 255. SpriteAnimator uses
                // index 0 as the image index and 1 to 4 as the source region, with index 3 as the
                // width when mirroring.
                clips[j][0] = 0xff & dataInputStream.readByte();
                clips[j][1] = 0xff & dataInputStream.readByte();
                clips[j][2] = 0xff & dataInputStream.readByte();
                clips[j][3] = 0xff & dataInputStream.readByte();
                clips[j][4] = 0xff & dataInputStream.readByte();
            }

            frameSetCount = dataInputStream.readShort();
            frameCounts = new int[frameSetCount];
            frameSets = new int[frameSetCount][][];
            for (int k = 0; k < frameSetCount; k++)
            {
                frameCounts[k] = dataInputStream.readShort();
                frameSets[k] = new int[frameCounts[k]][3];
                for (int l = 0; l < frameCounts[k]; l++)
                {
                    // Each entry is a clip index followed by an x and a y offset, read as signed
                    // shorts so offsets may be negative.
                    frameSets[k][l][0] = dataInputStream.readShort();
                    frameSets[k][l][1] = dataInputStream.readShort();
                    frameSets[k][l][2] = dataInputStream.readShort();
                }
            }
            sequenceCount = dataInputStream.readShort();
            sequenceLengths = new int[sequenceCount];
            sequences = new int[sequenceCount][];
            for (int m = 0; m < sequenceCount; m++)
            {
                // Lengths and entries are unsigned bytes, so a sequence holds at most 255
                // frame-set indices, each in 0 to 255.
                sequenceLengths[m] = (0xff & dataInputStream.readByte());
                sequences[m] = new int[sequenceLengths[m]];
                for (int n = 0; n < sequenceLengths[m]; n++)
                {
                    sequences[m][n] = (0xff & dataInputStream.readByte());
                }
            }
            // load closes the stream itself, so callers must not read from it afterwards.
            dataInputStream.close();
        }
        catch (Exception e)
        {
            // A read failure is only printed; fields already assigned keep their new values and
            // later arrays may stay null.
            e.printStackTrace();
        }
    }
}
