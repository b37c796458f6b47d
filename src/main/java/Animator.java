import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Player 0's best single-game stats: the records kept in "SCORES", and the session bests.
 */
public class Animator {
    public int recordPoints;
    public int recordTurnovers;
    public int recordAssists;
    public int recordBlocks;
    public int sessionPoints;
    public int sessionTurnovers;
    public int sessionAssists;
    public int sessionBlocks;

    /** Reads the 8 values in the order write() writes them. Returns false on an error. */
    public final boolean read(DataInputStream in) {
        try {
            // The order here must match write(); the stream holds no field names, so a swap
            // silently mixes the values.
            recordPoints = in.readInt();
            recordTurnovers = in.readInt();
            recordAssists = in.readInt();
            recordBlocks = in.readInt();
            sessionPoints = in.readInt();
            sessionTurnovers = in.readInt();
            sessionAssists = in.readInt();
            sessionBlocks = in.readInt();
            return true;
        } catch (Throwable e) {
            // On a short stream the fields read before the error keep their new values and the
            // rest keep their old ones.
            e.printStackTrace();
            return false;
        }
    }

    /** Writes the 8 values. Returns false on an error. */
    public final boolean write(DataOutputStream out) {
        try {
            // Eight 4-byte ints, 32 bytes in all: the record fields first, then the session
            // fields.
            out.writeInt(recordPoints);
            out.writeInt(recordTurnovers);
            out.writeInt(recordAssists);
            out.writeInt(recordBlocks);
            out.writeInt(sessionPoints);
            out.writeInt(sessionTurnovers);
            out.writeInt(sessionAssists);
            out.writeInt(sessionBlocks);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Sets all values to zero. */
    public final void reset() {
        recordPoints = 0;
        recordTurnovers = 0;
        recordAssists = 0;
        recordBlocks = 0;
        sessionPoints = 0;
        sessionTurnovers = 0;
        sessionAssists = 0;
        sessionBlocks = 0;
    }
}
