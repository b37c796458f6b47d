/*
 * Holds settings and season progress in public fields and stores them as one fixed binary record
 * through DataOutputStream and DataInputStream. The constructor sets the defaults, write emits
 * every field in a fixed order, and read restores them in that same order, so a field added to or
 * moved in one method must be matched in the other or every later field is misread. Both methods
 * catch any Throwable, print it and return false instead of throwing.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class SaveState
{
    public int difficulty;
    public int focusIndex;
    public int selectedIndex;
    public int sideChoice;
    public int count;
    public boolean hintsOn;
    public boolean shotMeterOn;
    public byte mode;
    public byte level;
    public byte flag;
    public byte phase;
    public byte speed;
    public byte stage;
    public int seasonTeam;
    /**
     * Must hold at least 20 entries, because write and read index 0 to 19 without checking its
     * length.
     */
    public int[] slots;
    public boolean seasonOver;
    public byte wins;
    public byte gamesPlayed;
    public byte seed;
    public byte power;
    
    public SaveState() {
        // The defaults of -1 mark no focus, no selection, no season team and empty slots.
        this.difficulty = 1;
        this.focusIndex = -1;
        this.selectedIndex = -1;
        this.hintsOn = true;
        this.shotMeterOn = true;
        this.seasonTeam = -1;
        this.slots = new int[20];
        for (int i = 0; i < 20; ++i) {
            this.slots[i] = -1;
        }
        this.seasonOver = true;
        this.wins = 0;
        this.gamesPlayed = 0;
        this.seed = 0;
        this.power = 0;
        this.sideChoice = 0;
    }
    
    /**
     * With DataOutputStream's sizes (4-byte ints, 1-byte booleans and bytes) the record is 6 ints,
     * 20 slot ints, 3 booleans and 10 bytes, 117 bytes in all. On failure, the bytes already
     * written stay in the stream.
     */
    public boolean write(final DataOutputStream dataOutputStream) {
        try {
            dataOutputStream.writeInt(this.difficulty);
            dataOutputStream.writeInt(this.focusIndex);
            dataOutputStream.writeInt(this.selectedIndex);
            dataOutputStream.writeInt(this.sideChoice);
            dataOutputStream.writeInt(this.count);
            dataOutputStream.writeBoolean(this.hintsOn);
            dataOutputStream.writeBoolean(this.shotMeterOn);
            dataOutputStream.writeByte(this.mode);
            dataOutputStream.writeByte(this.level);
            dataOutputStream.writeByte(this.flag);
            dataOutputStream.writeByte(this.phase);
            dataOutputStream.writeByte(this.speed);
            dataOutputStream.writeByte(this.stage);
            dataOutputStream.writeInt(this.seasonTeam);
            for (int i = 0; i < 20; ++i) {
                dataOutputStream.writeInt(this.slots[i]);
            }
            dataOutputStream.writeBoolean(this.seasonOver);
            dataOutputStream.writeByte(this.wins);
            dataOutputStream.writeByte(this.gamesPlayed);
            dataOutputStream.writeByte(this.seed);
            dataOutputStream.writeByte(this.power);
            return true;
        }
        catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }
    
    public boolean read(final DataInputStream dataInputStream) {
        try {
            // A short stream returns false with the fields read so far already overwritten. The
            // difficulty is stored but not checked.
            this.difficulty = dataInputStream.readInt();
            this.focusIndex = dataInputStream.readInt();
            this.selectedIndex = dataInputStream.readInt();
            this.sideChoice = dataInputStream.readInt();
            this.count = dataInputStream.readInt();
            this.hintsOn = dataInputStream.readBoolean();
            this.shotMeterOn = dataInputStream.readBoolean();
            this.mode = dataInputStream.readByte();
            this.level = dataInputStream.readByte();
            this.flag = dataInputStream.readByte();
            this.phase = dataInputStream.readByte();
            this.speed = dataInputStream.readByte();
            this.stage = dataInputStream.readByte();
            this.seasonTeam = dataInputStream.readInt();
            // Fills the existing array in place, so it must already have 20 entries.
            for (int i = 0; i < 20; ++i) {
                this.slots[i] = dataInputStream.readInt();
            }
            this.seasonOver = dataInputStream.readBoolean();
            this.wins = dataInputStream.readByte();
            this.gamesPlayed = dataInputStream.readByte();
            this.seed = dataInputStream.readByte();
            this.power = dataInputStream.readByte();
            return true;
        }
        catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }
}
