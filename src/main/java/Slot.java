/**
 * One team's record from the team file, in the order the loader reads it.
 */
public class Slot {
    public String name;
    public String tag;
    public String shortName;
    public String suffix;
    /**
     * Java bytes are signed, so a stored value above 127 reads as negative here.
     */
    public byte homeKitPrimary;
    public byte homeKitSecondary;
    public byte awayKitPrimary;
    public byte awayKitSecondary;
    public byte paletteIndex;
    public byte conference;
    public byte partner;
    public byte rivalIndex;
    public byte styleIndex;
    public byte paceIndex;
    /** A 3 by 4 grid of ratings, row by row. */
    public byte[] ratings = new byte[12];

    public Slot() {
    }
}
