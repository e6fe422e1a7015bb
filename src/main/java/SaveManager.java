/*
 * Stores the five high scores and the continue count in one 16-byte record in a record store named
 * "temp", and reads them back into the canvas's rankScores and continueCount. save puts the
 * current money into slot 0 when it is larger and runs one swap pass. It then packs each score
 * into three big-endian bytes plus one byte for the continue count and replaces the store's
 * contents. load reads the first record with the same layout. The store field is shared by every
 * method and closed after each use.
 */
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveManager
{

    public TollGameCanvas game;
    public RecordStore store = null;
    public byte[] buffer;

    public SaveManager(TollGameCanvas game)
    {
        this.game = game;
    }

    public final boolean hasSavedData()
    {
        boolean result = false;
        try
        {
            store = RecordStore.openRecordStore("temp", true);
            RecordEnumeration e;
            // A store with at least one record counts as saved. A RecordStoreException leaves the
            // result false.
            if ((e = store.enumerateRecords(null, null, false)).hasNextElement())
            {
                result = true;
            }
            else
            {
                result = false;
            }
            closeStore();
        }
        catch (RecordStoreException r)
        {
        }

        return result;

    }

    public final void save()
    {
        buffer = new byte[16];
        try
        {
            // For example, rankScores {100, 200, 300, 400, 500} and money 250 become {250, 200,
            // 300, 400, 500} before the pass.
            if (game.money > game.rankScores[0])
            {
                game.rankScores[0] = game.money;
            }
            // One pass of neighbour swaps carries the largest value to index 4. Continuing the
            // example, it gives {200, 250, 300, 400, 500}.
            for (int i = 0; i < 4; i++)
            {
                if (game.rankScores[i] > game.rankScores[i + 1])
                {
                    System.out.println(new StringBuffer("S   ").append(game.rankScores[i]).toString());
                    int tmp = game.rankScores[i];
                    game.rankScores[i] = game.rankScores[i + 1];
                    game.rankScores[i + 1] = tmp;
                }
            }

            // Each score keeps only bits 16 to 23, 8 to 15 and 0 to 7, so values above 16777215
            // lose their high bits. For example, 70000 is stored as 0x01, 0x11, 0x70.
            buffer[0] = (byte) ((game.rankScores[0] >> 16) & 0xff);
            buffer[1] = (byte) ((game.rankScores[0] >> 8) & 0xff);
            buffer[2] = (byte) (game.rankScores[0] & 0xff);
            buffer[3] = (byte) ((game.rankScores[1] >> 16) & 0xff);
            buffer[4] = (byte) ((game.rankScores[1] >> 8) & 0xff);
            buffer[5] = (byte) (game.rankScores[1] & 0xff);
            buffer[6] = (byte) ((game.rankScores[2] >> 16) & 0xff);
            buffer[7] = (byte) ((game.rankScores[2] >> 8) & 0xff);
            buffer[8] = (byte) (game.rankScores[2] & 0xff);
            buffer[9] = (byte) ((game.rankScores[3] >> 16) & 0xff);
            buffer[10] = (byte) ((game.rankScores[3] >> 8) & 0xff);
            buffer[11] = (byte) (game.rankScores[3] & 0xff);
            buffer[12] = (byte) ((game.rankScores[4] >> 16) & 0xff);
            buffer[13] = (byte) ((game.rankScores[4] >> 8) & 0xff);
            buffer[14] = (byte) (game.rankScores[4] & 0xff);
            // The continue count takes one byte, so only values 0 to 255 come back unchanged.
            buffer[15] = (byte) (game.continueCount & 0xff);

            // Deleting and then re-creating the store leaves exactly one record, which load reads
            // back as the first one enumerated.
            if (hasSavedData())
            {
                deleteStore();
                store = RecordStore.openRecordStore("temp", true);
                store.addRecord(buffer, 0, buffer.length);
                closeStore();
            }
            else
            {
                store = RecordStore.openRecordStore("temp", true);
                store.addRecord(buffer, 0, buffer.length);
                closeStore();
            }
            buffer = null;
        }
        catch (NullPointerException n)
        {
        }
        catch (RecordStoreException r)
        {
        }
    }

    public final void load()
    {
        try
        {
            store = RecordStore.openRecordStore("temp", true);
            buffer = new byte[16];

            RecordEnumeration e = store.enumerateRecords(null, null, false);

            // With no record this throws a RecordStoreException, which the catch below swallows,
            // leaving the scores unchanged.
            int id = e.nextRecordId();
            buffer = store.getRecord(id);

            // The masks undo sign extension of each byte: bytes 0x01, 0x11, 0x70 rebuild 70000.
            game.rankScores[0] = ((buffer[0] << 16) & 0xff0000) + (buffer[1] << 8 & 0xff00) + (buffer[2] & 0xff);
            game.rankScores[1] = ((buffer[3] << 16) & 0xff0000) + (buffer[4] << 8 & 0xff00) + (buffer[5] & 0xff);
            game.rankScores[2] = ((buffer[6] << 16) & 0xff0000) + (buffer[7] << 8 & 0xff00) + (buffer[8] & 0xff);
            game.rankScores[3] = ((buffer[9] << 16) & 0xff0000) + (buffer[10] << 8 & 0xff00) + (buffer[11] & 0xff);
            game.rankScores[4] = ((buffer[12] << 16) & 0xff0000) + (buffer[13] << 8 & 0xff00) + (buffer[14] & 0xff);

            game.continueCount = (short) (buffer[15] & 0xff);
	   
            buffer = null;
	   
            closeStore();
        }
        catch (RecordStoreException r)
        {
        }
    }

    /**
     * Static because it needs only the store name; an error is printed rather than thrown.
     */
    private static void deleteStore()
    {
        try
        {
            RecordStore.deleteRecordStore("temp");
        }
        catch (RecordStoreException r)
        {
            System.err.println(r.getMessage());
        }
    }

    private void closeStore()
    {
        try
        {
            if (store != null)
            {
                store.closeRecordStore();
            }
        }
        catch (RecordStoreException r)
        {
        }
    }
}
