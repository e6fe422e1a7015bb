import java.io.DataInputStream;

public final class AnimationData
{

    public int stringCount;
    public String[] strings;
    public int clipCount;
    public int[][] clips;
    public int frameSetCount;
    public int[] frameCounts;
    public int[][][] frameFrames;
    public int sequenceCount;
    public int[] sequenceLengths;
    public int[][] sequences;

    public final void load(DataInputStream dataInputStream)
    {

        try
        {
            byte[] headBytes = new byte[3];
            dataInputStream.read(headBytes);
            stringCount = dataInputStream.readShort();
            strings = new String[stringCount];
            for (int i = 0; i < stringCount; i++)
            {
                byte[] szString = new byte[dataInputStream.readByte()];
                dataInputStream.read(szString);
                strings[i] = new String(szString);
            }

            clipCount = dataInputStream.readShort();
            clips = new int[clipCount][5];
            for (int j = 0; j < clipCount; j++)
            {
                clips[j][0] = 0xff & dataInputStream.readByte();
                clips[j][1] = 0xff & dataInputStream.readByte();
                clips[j][2] = 0xff & dataInputStream.readByte();
                clips[j][3] = 0xff & dataInputStream.readByte();
                clips[j][4] = 0xff & dataInputStream.readByte();
            }

            frameSetCount = dataInputStream.readShort();
            frameCounts = new int[frameSetCount];
            frameFrames = new int[frameSetCount][][];
            for (int k = 0; k < frameSetCount; k++)
            {
                frameCounts[k] = dataInputStream.readShort();
                frameFrames[k] = new int[frameCounts[k]][3];
                for (int l = 0; l < frameCounts[k]; l++)
                {
                    frameFrames[k][l][0] = dataInputStream.readShort();
                    frameFrames[k][l][1] = dataInputStream.readShort();
                    frameFrames[k][l][2] = dataInputStream.readShort();
                }
            }
            sequenceCount = dataInputStream.readShort();
            sequenceLengths = new int[sequenceCount];
            sequences = new int[sequenceCount][];
            for (int m = 0; m < sequenceCount; m++)
            {
                sequenceLengths[m] = (0xff & dataInputStream.readByte());
                sequences[m] = new int[sequenceLengths[m]];
                for (int n = 0; n < sequenceLengths[m]; n++)
                {
                    sequences[m][n] = (0xff & dataInputStream.readByte());
                }
            }
            dataInputStream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
