import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Player 0's best single-game stats: the records kept in "SCORES", and the session bests.
 */
public class Animator {
    public int recordStepCount;
    public int recordHits;
    public int recordFrames;
    public int recordKills;
    public int sessionStepCount;
    public int sessionHits;
    public int sessionFrames;
    public int sessionKills;

    /** Reads the 8 values in the order writePlayerNames writes them. Returns false on an error. */
    public final boolean readPlayerNames(DataInputStream in) {
        try {
            recordStepCount = in.readInt();
            recordHits = in.readInt();
            recordFrames = in.readInt();
            recordKills = in.readInt();
            sessionStepCount = in.readInt();
            sessionHits = in.readInt();
            sessionFrames = in.readInt();
            sessionKills = in.readInt();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Writes the 8 values. Returns false on an error. */
    public final boolean writePlayerNames(DataOutputStream out) {
        try {
            out.writeInt(recordStepCount);
            out.writeInt(recordHits);
            out.writeInt(recordFrames);
            out.writeInt(recordKills);
            out.writeInt(sessionStepCount);
            out.writeInt(sessionHits);
            out.writeInt(sessionFrames);
            out.writeInt(sessionKills);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Sets all values to zero. */
    public final void reset() {
        recordStepCount = 0;
        recordHits = 0;
        recordFrames = 0;
        recordKills = 0;
        sessionStepCount = 0;
        sessionHits = 0;
        sessionFrames = 0;
        sessionKills = 0;
    }
}
