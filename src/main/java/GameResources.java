/*
 * Holds the shared state of one game session (teams, panels, images, clocks, difficulty, AI and
 * record-book objects) alongside fixed-point court and shot constants and static helpers for
 * movement, distance and collision tests. The palette helpers work as a group: buildPaletteStream
 * copies a palette into a static buffer, locates fifteen reference colours with findPaletteIndex
 * before rewriting any of them, then recolours the found slots with setPaletteEntry from two
 * PALETTE_SETS entries. updateRecords folds the first player's game stats into all-time and
 * session bests. Options go through SettingsStore, and images load through ResourceLoader from the
 * packed file "r".
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameResources {
    public static final String[] MESSAGES = {"The season is 10 games long.", "If you do well, you can qualify", "for the NCAA Tournament!"};
    public static final int INNER_MARGIN = MathUtil.toFixed(5);
    /**
     * Sums toFixed(13) and toFixed(6) and halves the sum with a right shift, so the value lies
     * midway between them; AVG_SIZE does the same for 20 and 13, and MID_RANGE reuses this value.
     */
    public static final int MID_SIZE = (MathUtil.toFixed(13) + MathUtil.toFixed(6)) >> 1;
    public static final int AVG_SIZE = (MathUtil.toFixed(20) + MathUtil.toFixed(13)) >> 1;
    public static final int LONG_RANGE = MathUtil.toFixed(18);
    public static final int MID_RANGE = MID_SIZE;
    public static final int CLOSE_RANGE = MathUtil.toFixed(3);
    /**
     * Each SPOT table is 3 by 3, and the X and Y tables of one view are indexed alike, by the same
     * row and column.
     */
    public static final int[][] SPOT_X_SIDE = new int[][]{{MathUtil.toFixed(6), MathUtil.toFixed(13), MathUtil.toFixed(20)}, {MathUtil.fixed(5, 54), MathUtil.fixed(12, 1), MathUtil.fixed(18, 48)}, {MathUtil.fixed(4, 24), MathUtil.fixed(9, 19), MathUtil.fixed(14, 14)}};
    public static final int[][] SPOT_Y_SIDE = new int[][]{{MathUtil.toFixed(5), MathUtil.toFixed(5), MathUtil.toFixed(5)}, {MathUtil.fixed(7, 30), MathUtil.fixed(9, 97), MathUtil.fixed(12, 65)}, {MathUtil.fixed(9, 24), MathUtil.fixed(14, 19), MathUtil.fixed(19, 14)}};
    /**
     * The top-view tables are symmetric: in X, row 2 negates row 0 and row 1 sits on zero, while
     * SPOT_Y_TOP repeats row 0 in row 2.
     */
    public static final int[][] SPOT_X_TOP = new int[][]{{MathUtil.fixed(2, 29), MathUtil.fixed(4, 97), MathUtil.fixed(7, 65)}, {0, 0, 0}, {-MathUtil.fixed(2, 29), -MathUtil.fixed(4, 97), -MathUtil.fixed(7, 65)}};
    public static final int[][] SPOT_Y_TOP = new int[][]{{MathUtil.fixed(10, 54), MathUtil.fixed(17, 1), MathUtil.fixed(23, 48)}, {MathUtil.toFixed(11), MathUtil.toFixed(18), MathUtil.toFixed(25)}, {MathUtil.fixed(10, 54), MathUtil.fixed(17, 1), MathUtil.fixed(23, 48)}};
    public static final int UNIT = MathUtil.toFixed(1);
    public static final int MAX_LAYERS = MathUtil.toFixed(5);
    public static final int TOP_INSET = MathUtil.toFixed(6);
    /**
     * Each SHIFT entry is a base step multiplied by 3, and every SHIFT array holds three entries,
     * the same count as a SPOT row.
     */
    public static final int[] SHIFT_X_SIDE = new int[]{-(MathUtil.toFixed(1) * 3), -(MathUtil.fixed(0, 92) * 3), -(MathUtil.fixed(0, 71) * 3)};
    public static final int[] SHIFT_Y_SIDE = new int[]{0, -(MathUtil.fixed(0, 38) * 3), -(MathUtil.fixed(0, 71) * 3)};
    public static final int[] SHIFT_X_TOP = new int[]{-(MathUtil.fixed(0, 38) * 3), 0, MathUtil.fixed(0, 38) * 3};
    public static final int[] SHIFT_Y_TOP = new int[]{-(MathUtil.fixed(0, 92) * 3), -(MathUtil.toFixed(1) * 3), -(MathUtil.fixed(0, 92) * 3)};
    /**
     * Both gravity values are negative, so adding them drives vertical speed toward lower values;
     * JUMP_GRAVITY is the weaker of the two.
     */
    public static final int GRAVITY = -MathUtil.toFixed(60);
    public static final int JUMP_GRAVITY = -MathUtil.toFixed(40);
    public static final int BOARD_WIDTH = MathUtil.toFixed(20);
    public static final int THREE_POINT_RANGE = MathUtil.toFixed(19);
    public static final int MIN_SHOT_POWER = MathUtil.toFixed(4);
    public static final int MAX_SHOT_POWER = MathUtil.toFixed(21);
    public static final int BORDER = MathUtil.fixed(1, 50);
    public static final int CURSOR_SIZE = MathUtil.toFixed(10);
    public static final int FRAME_PAD = MathUtil.toFixed(4);
    public static final int OFFSET_LIMIT = MathUtil.fixed(8, 50);
    public static final int TICK_LIMIT = MathUtil.toFixed(10);
    /**
     * Fifteen reference colours as signed RGB byte triples; the slot that buildPaletteStream finds
     * for entry i is stored in paletteSlots[i].
     */
    private static final byte[][] PALETTE_BASE = new byte[][]{{0, 0, 0}, {-123, -125, -125}, {-1, -1, -1}, {-66, -64, 0}, {-4, -1, 1}, {-31, -31, -128}, {-2, -1, -77}, {87, 63, 43}, {-125, 90, 57}, {-92, 105, 58}, {-69, 113, 53}, {-78, 0, 0}, {-16, 0, 0}, {-1, 0, 0}, {-1, 111, 111}};
    /**
     * Sixteen recolouring sets of four RGB triples each, indexed by the primarySet and
     * secondarySet arguments of buildPaletteStream; colorName covers the same indexes 0 to 15.
     */
    public static final byte[][][] PALETTE_SETS = new byte[][][]{{{-91, -91, -91}, {-16, -16, -16}, {-1, -1, -1}, {-1, -1, -1}}, {{120, 120, 120}, {-96, -96, -96}, {-66, -66, -66}, {-26, -26, -26}}, {{-66, -64, 0}, {-20, -17, 1}, {-4, -1, 1}, {-31, -31, -128}}, {{-55, -112, 21}, {-15, -73, 57}, {-12, -68, 68}, {-8, -52, 98}}, {{-78, 0, 0}, {-16, 0, 0}, {-1, 0, 0}, {-1, 73, 73}}, {{106, 0, 0}, {-118, 0, 0}, {-98, 0, 0}, {-66, 2, 2}}, {{0, -125, -106}, {0, -84, -58}, {0, -68, -34}, {0, -42, -10}}, {{1, 15, -107}, {2, 21, -56}, {3, 25, -23}, {67, 85, -1}}, {{26, 33, 100}, {30, 40, -118}, {30, 43, -88}, {30, 47, -50}}, {{108, 3, 117}, {-101, 4, -92}, {-84, 4, -78}, {-39, 6, -26}}, {{-58, 98, 0}, {-1, -117, 25}, {-1, -103, 53}, {-1, -77, 105}}, {{1, 101, 1}, {1, -127, 1}, {0, -112, 0}, {3, -81, 3}}, {{14, 20, 60}, {20, 27, 80}, {26, 33, 100}, {30, 40, -118}}, {{0, 0, 0}, {20, 20, 20}, {40, 40, 40}, {65, 65, 65}}, {{44, 0, 58}, {90, 0, 110}, {96, 0, -126}, {127, 0, -74}}, {{66, 0, 0}, {106, 0, 0}, {-118, 0, 0}, {-98, 0, 0}}};
    /**
     * Static scratch state shared by every buildPaletteStream call: a later call overwrites
     * paletteBuffer, which a previously returned stream still reads from, so each stream should be
     * consumed before the next call. The source palette must fit in the 128-byte buffer.
     */
    private static int[] paletteSlots = new int[15];
    private static byte[] paletteBuffer = new byte[128];
    
    public int shotClock;
    public int gameClock;
    public int frameLoadStep;
    public InventorySlots[] players;
    public InventorySlots userTeam;
    public InventorySlots cpuTeam;
    public Slot[] teamData;
    public FrameSet leftPanel;
    public FrameSet rightPanel;
    public FrameSet topPanel;
    public FrameSet bottomPanel;
    public Hero net;
    public FramePlayer teamMenu;
    public FramePlayer rosterMenu;
    /**
     * Set by updateRecords whenever an all-time record rises; session bests never set it.
     */
    public boolean dirty;
    public int gameDifficulty;
    public SaveState recordBook;
    public Animator personalBests;
    public Striker ball;
    public AiState aiState;
    public AiController aiController;
    public StatusBar statusBar;
    public WaveBar courtView;
    public Board board;
    public Announcer audio;
    public TextFont font;
    public int playerIndex;
    public boolean playStopped;
    public boolean inRegulation;
    public Random random;
    public EventScheduler scheduler;
    public RankPoints rankPoints;
    public DataInputStream[] chunkStreams;
    public byte[][] chunkData;
    public Image[] frameImages;
    public Image[] spriteImages;
    public Image[] headerImages;
    public Image[] iconImages;
    public Image logoImage;
    public Image statusBarImage;
    public Image hoopImage;
    public Image statLegendImage;
    public Image courtImage;
    public Image arrowImage;
    public Image scoreImage;
    public Image titleImage;
    public Image iconImage;
    public Image buttonImage;
    public Image ballShadowImage;
    public Image fontImage;
    public Image coveredMarkerImage;
    public Image openMarkerImage;
    public Image playerImage;
    public Image teamLogo;
    public Image crowdImage;
    public Image fontStripImage;
    public Image netImage;
    public Image scoreboardImage;
    public Image paddleImage;
    public Image clockImage;
    public Image foulImage;
    public Image timeoutImage;
    public Image logoBadge;
    public Image championImage;
    public Image selectImage;
    public Image cancelImage;
    public int frameCounter;
    public StringBuffer nameBuffer;
    public StringBuffer textBuffer;

    /**
     * Starts with no images, panels or AI objects, difficulty 3, play stopped and in regulation.
     * Both players entries are null after construction, so getTeamData needs them assigned first.
     * The four chunk and image arrays share a length of 21, and both StringBuffers start with room
     * for 64 characters.
     */
    public GameResources() {
        this.players = new InventorySlots[2];
        this.recordBook = new SaveState();
        this.gameDifficulty = 3;
        this.personalBests = new Animator();
        this.random = new Random();
        this.scheduler = new EventScheduler();
        this.chunkStreams = new DataInputStream[21];
        this.chunkData = new byte[21][];
        this.frameImages = new Image[21];
        this.spriteImages = new Image[21];
        this.headerImages = new Image[1];
        this.iconImages = new Image[1];
        this.logoImage = null;
        this.statusBarImage = null;
        for (int i = 0; i < this.headerImages.length; i++) {
            this.headerImages[i] = null;
        }
        for (int i = 0; i < this.iconImages.length; i++) {
            this.iconImages[i] = null;
        }
        this.hoopImage = null;
        this.statLegendImage = null;
        this.courtImage = null;
        this.arrowImage = null;
        this.scoreImage = null;
        this.titleImage = null;
        this.iconImage = null;
        this.buttonImage = null;
        this.ballShadowImage = null;
        this.fontImage = null;
        this.coveredMarkerImage = null;
        this.openMarkerImage = null;
        this.playerImage = null;
        this.teamLogo = null;
        this.crowdImage = null;
        this.fontStripImage = null;
        this.netImage = null;
        this.scoreboardImage = null;
        this.paddleImage = null;
        this.clockImage = null;
        this.foulImage = null;
        this.leftPanel = null;
        this.rightPanel = null;
        this.topPanel = null;
        this.bottomPanel = null;
        this.teamMenu = null;
        this.rosterMenu = null;
        this.font = null;
        this.ball = null;
        this.aiState = null;
        this.playStopped = true;
        this.inRegulation = true;
        this.dirty = false;
        this.rankPoints = new RankPoints();
        this.statusBar = null;
        this.courtView = null;
        this.net = null;
        this.nameBuffer = new StringBuffer(64);
        this.textBuffer = new StringBuffer(64);
    }

    /**
     * Resolves through two lookups: the player's InventorySlots supplies the selected index, which
     * then picks an entry of teamData, so both arrays must be filled before this is called.
     */
    public Slot getTeamData(int playerSlot) {
        return this.teamData[this.players[playerSlot].selected];
    }

    /**
     * A bound of zero or below returns 0 instead of letting the modulo throw ArithmeticException;
     * otherwise the absolute value of nextInt is reduced modulo bound, e.g. nextInt -17 with bound
     * 5 gives 17 % 5 = 2.
     */
    public final int randomInt(int bound) {
        return bound <= 0 ? 0 : Math.abs(this.random.nextInt()) % bound;
    }

    /**
     * Takes speed as a magnitude and flips its sign when the target lies below, then advances by
     * speed scaled by delta through MathUtil.mul. A zero speed leaves current unchanged, and a
     * step that reaches or crosses target returns target exactly.
     */
    public static final int moveToward(int current, int target, int speed, int delta) {
        if (current == target) {
            return target;
        } else if (speed == 0) {
            return current;
        } else {
            if (current > target) {
                speed *= -1;
            }

            int next = current + MathUtil.mul(speed, delta);
            // do not overshoot the target
            if (current > target && next < target || current < target && next > target) {
                // For instance, current 10 and target 4 with a step of -8 would land on 2, which
                // is replaced by 4.
                next = target;
            }

            return next;
        }
    }

    /**
     * Takes the square root of the same sum that distanceSquared returns, so it costs one
     * MathUtil.sqrt call per use.
     */
    public static final int distance(int x1, int y1, int x2, int y2) {
        return MathUtil.sqrt(MathUtil.square(x1 - x2) + MathUtil.square(y1 - y2));
    }

    /**
     * The squared Euclidean distance.
     * It suits comparisons without a square root, but must be compared against squared radii.
     */
    public static final int distanceSquared(int x1, int y1, int x2, int y2) {
        return MathUtil.square(x1 - x2) + MathUtil.square(y1 - y2);
    }

    /**
     * Tests whether the segment from (x1, y1) to (x2, y2) touches the circle. A bounding-box test
     * against the circle's enclosing square rejects distant segments first; an endpoint inside or
     * on the circle then counts as a hit at once, and only when both endpoints lie outside is the
     * line-circle intersection solved.
     */
    public static final boolean lineHitsCircle(int x1, int y1, int x2, int y2, int centerX, int centerY, int radius) {
        if (!rectsOverlap(x1 < x2 ? x1 : x2, y1 < y2 ? y1 : y2, MathUtil.abs(x2 - x1), MathUtil.abs(y2 - y1), centerX - radius, centerY - radius, radius << 1, radius << 1)) {
            return false;
        } else {
            // Shifting both endpoints so the circle's centre is the origin lets the formula below
            // use the plain equation x² + y² = r².
            int startX = x1 - centerX;
            int startY = y1 - centerY;
            int endX = x2 - centerX;
            int endY = y2 - centerY;
            int radiusSquared = MathUtil.square(radius);
            if (MathUtil.square(startX) + MathUtil.square(startY) > radiusSquared && MathUtil.square(endX) + MathUtil.square(endY) > radiusSquared) {
                int segmentX = endX - startX;
                int segmentY = endY - startY;
                int lengthSquared = MathUtil.square(segmentX) + MathUtil.square(segmentY);
                // cross is the 2D cross product of the two endpoint vectors; discriminant, r²·L² −
                // cross², is negative exactly when the infinite line passes farther than radius
                // from the centre, so there is no intersection.
                int cross = MathUtil.mul(startX, endY) - MathUtil.mul(endX, startY);
                int discriminant = MathUtil.mul(radiusSquared, lengthSquared) - MathUtil.square(cross);
                // A zero-length segment would divide by zero below, so it is rejected; this runs
                // only after both endpoints were found outside, so a point-sized segment inside
                // the circle has already returned true.
                if (lengthSquared == 0) {
                    return false;
                } else if (discriminant < 0) {
                    return false;
                } else {
                    // intersection points of the infinite line with the circle
                    int crossY = MathUtil.mul(cross, segmentY);
                    int crossX = MathUtil.mul(cross, segmentX);
                    // sign follows segmentY so that each X root pairs with its matching Y root;
                    // hitX1/hitY1 take the plus root and hitX2/hitY2 the minus root.
                    int sign = segmentY < 0 ? -1 : 1;
                    int root = MathUtil.sqrt(discriminant);
                    int hitX1 = MathUtil.div(crossY + sign * MathUtil.mul(segmentX, root), lengthSquared);
                    int hitY1 = MathUtil.div(-crossX + MathUtil.mul(MathUtil.abs(segmentY), root), lengthSquared);
                    int hitX2 = MathUtil.div(crossY - sign * MathUtil.mul(segmentX, root), lengthSquared);
                    int hitY2 = MathUtil.div(-crossX - MathUtil.mul(MathUtil.abs(segmentY), root), lengthSquared);
                    // Each hit already lies on the infinite line, so testing it against the
                    // segment's bounding box is enough to tell whether it falls between the
                    // endpoints.
                    int minX = startX < endX ? startX : endX;
                    int maxX = startX < endX ? endX : startX;
                    int minY = startY < endY ? startY : endY;
                    int maxY = startY < endY ? endY : startY;
                    if (hitX1 >= minX && hitX1 <= maxX && hitY1 >= minY && hitY1 <= maxY) {
                        return true;
                    } else {
                        return hitX2 >= minX && hitX2 <= maxX && hitY2 >= minY && hitY2 <= maxY;
                    }
                }
            } else {
                // At least one endpoint lies inside or on the circle, so the segment touches it.
                return true;
            }
        }
    }

    /**
     * Uses strict comparisons, so rectangles that only share an edge do not overlap: x1 = 0 with
     * width1 = 5 against x2 = 5 gives 5 > 5, which is false.
     */
    public static final boolean rectsOverlap(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
        return x1 + width1 > x2 && y1 + height1 > y2 && x2 + width2 > x1 && y2 + height2 > y1;
    }

    /**
     * Reads entry index from the packed resource file "r"; the result is null when ResourceLoader
     * cannot build the image.
     */
    public static final Image loadImage(int index) {
        return ResourceLoader.loadImage(index, "r");
    }

    /**
     * Copies source into paletteBuffer and locates all fifteen reference colours before any slot
     * is rewritten, so the rewrites cannot change later lookups. Slots 7 to 10 then receive one of
     * two shade ramps, slots 11 to 14 the four colours of primarySet and slots 3 to 6 those of
     * secondarySet; slots 0 to 2 are searched but never rewritten.
     */
    public static final DataInputStream buildPaletteStream(byte[] source, int primarySet, int secondarySet, boolean originalShades) {
        for (int i = 0; i < source.length; ++i) {
            paletteBuffer[i] = source[i];
        }

        for (int i = 0; i < 15; ++i) {
            paletteSlots[i] = findPaletteIndex(paletteBuffer, PALETTE_BASE[i][0], PALETTE_BASE[i][1], PALETTE_BASE[i][2]);
        }

        // With originalShades each of slots 7 to 10 gets back its own PALETTE_BASE colour;
        // otherwise each takes the next base entry's colour (slot 7 gets base 8's, slot 9 gets
        // base 10's) and slot 10 gets a colour outside the base table, moving the ramp up one
        // step.
        if (originalShades) {
            setPaletteEntry(paletteBuffer, paletteSlots[7], (byte)87, (byte)63, (byte)43);
            setPaletteEntry(paletteBuffer, paletteSlots[8], (byte)-125, (byte)90, (byte)57);
            setPaletteEntry(paletteBuffer, paletteSlots[9], (byte)-92, (byte)105, (byte)58);
            setPaletteEntry(paletteBuffer, paletteSlots[10], (byte)-69, (byte)113, (byte)53);
        } else {
            setPaletteEntry(paletteBuffer, paletteSlots[7], (byte)-125, (byte)90, (byte)57);
            setPaletteEntry(paletteBuffer, paletteSlots[8], (byte)-92, (byte)105, (byte)58);
            setPaletteEntry(paletteBuffer, paletteSlots[9], (byte)-69, (byte)113, (byte)53);
            setPaletteEntry(paletteBuffer, paletteSlots[10], (byte)-48, (byte)-127, (byte)66);
        }

        // A reference colour missing from the source leaves its slot at -1, and setPaletteEntry
        // then skips it.
        setPaletteEntry(paletteBuffer, paletteSlots[11], PALETTE_SETS[primarySet][0][0], PALETTE_SETS[primarySet][0][1], PALETTE_SETS[primarySet][0][2]);
        setPaletteEntry(paletteBuffer, paletteSlots[12], PALETTE_SETS[primarySet][1][0], PALETTE_SETS[primarySet][1][1], PALETTE_SETS[primarySet][1][2]);
        setPaletteEntry(paletteBuffer, paletteSlots[13], PALETTE_SETS[primarySet][2][0], PALETTE_SETS[primarySet][2][1], PALETTE_SETS[primarySet][2][2]);
        setPaletteEntry(paletteBuffer, paletteSlots[14], PALETTE_SETS[primarySet][3][0], PALETTE_SETS[primarySet][3][1], PALETTE_SETS[primarySet][3][2]);
        setPaletteEntry(paletteBuffer, paletteSlots[3], PALETTE_SETS[secondarySet][0][0], PALETTE_SETS[secondarySet][0][1], PALETTE_SETS[secondarySet][0][2]);
        setPaletteEntry(paletteBuffer, paletteSlots[4], PALETTE_SETS[secondarySet][1][0], PALETTE_SETS[secondarySet][1][1], PALETTE_SETS[secondarySet][1][2]);
        setPaletteEntry(paletteBuffer, paletteSlots[5], PALETTE_SETS[secondarySet][2][0], PALETTE_SETS[secondarySet][2][1], PALETTE_SETS[secondarySet][2][2]);
        setPaletteEntry(paletteBuffer, paletteSlots[6], PALETTE_SETS[secondarySet][3][0], PALETTE_SETS[secondarySet][3][1], PALETTE_SETS[secondarySet][3][2]);
        // The stream wraps the static buffer itself rather than a copy.
        return new DataInputStream(new ByteArrayInputStream(paletteBuffer));
    }

    /**
     * Entries are RGB triples after a one-byte header, so entry n occupies bytes 3n+1 to 3n+3; an
     * index of -1, which findPaletteIndex returns for an unmatched colour, writes nothing.
     */
    private static final void setPaletteEntry(byte[] data, int index, byte red, byte green, byte blue) {
        if (index == -1) {
        } else {
            data[index * 3 + 1] = red;
            data[index * 3 + 2] = green;
            data[index * 3 + 3] = blue;
        }
    }

    /**
     * Reads the entry count from the first byte as unsigned (a byte of -1 means 255 entries) and
     * scans triples in order, returning the first exact match, so a colour listed twice resolves
     * to its lower index.
     */
    private static final int findPaletteIndex(byte[] data, byte red, byte green, byte blue) {
        int count = data[0] & 255;

        for (int i = 0; i < count; ++i) {
            if (data[i * 3 + 1] == red && data[i * 3 + 2] == green && data[i * 3 + 3] == blue) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Considers only players[0]'s score, turnovers, assists and blocks. Each test is strictly
     * greater, so a tie never replaces a best, and only the all-time fields set dirty.
     */
    public final void updateRecords() {
        if (this.players[0].score > this.personalBests.recordPoints) {
            this.personalBests.recordPoints = this.players[0].score;
            this.dirty = true;
        }

        if (this.players[0].turnovers > this.personalBests.recordTurnovers) {
            this.personalBests.recordTurnovers = this.players[0].turnovers;
            this.dirty = true;
        }

        if (this.players[0].assists > this.personalBests.recordAssists) {
            this.personalBests.recordAssists = this.players[0].assists;
            this.dirty = true;
        }

        if (this.players[0].blocks > this.personalBests.recordBlocks) {
            this.personalBests.recordBlocks = this.players[0].blocks;
            this.dirty = true;
        }

        if (this.players[0].score > this.personalBests.sessionPoints) {
            this.personalBests.sessionPoints = this.players[0].score;
        }

        if (this.players[0].turnovers > this.personalBests.sessionTurnovers) {
            this.personalBests.sessionTurnovers = this.players[0].turnovers;
        }

        if (this.players[0].assists > this.personalBests.sessionAssists) {
            this.personalBests.sessionAssists = this.players[0].assists;
        }

        if (this.players[0].blocks > this.personalBests.sessionBlocks) {
            this.personalBests.sessionBlocks = this.players[0].blocks;
        }
    }

    /**
     * Indexes 6, 7 and 12 all give Blue, 5 and 15 give Maroon, 9 and 14 give Purple, and any index
     * outside 0 to 15 gives None.
     */
    public static final String colorName(int colorIndex) {
        switch(colorIndex) {
            case 0:
                return "White";
            case 1:
                return "Gray";
            case 2:
                return "Yellow";
            case 3:
                return "Gold";
            case 4:
                return "Red";
            case 5:
                return "Maroon";
            case 6:
                return "Blue";
            case 7:
                return "Blue";
            case 8:
                return "Navy";
            case 9:
                return "Purple";
            case 10:
                return "Orange";
            case 11:
                return "Green";
            case 12:
                return "Blue";
            case 13:
                return "Black";
            case 14:
                return "Purple";
            case 15:
                return "Maroon";
            default:
                return "None";
        }
    }

    /**
     * True only when setting 6 reads zero.
     */
    public static final boolean isNewGame() {
        return SettingsStore.getSetting(6) == 0;
    }

    /**
     * Counters 5, 7 and 9 become 1 and counters 6 and 8 become 0, while index 4 goes through
     * saveSetting instead of setCounter.
     */
    public static final void resetOptions() {
        SettingsStore.setCounter(6, 0);
        SettingsStore.setCounter(7, 1);
        SettingsStore.setCounter(5, 1);
        SettingsStore.setCounter(8, 0);
        SettingsStore.saveSetting(4, 1);
        SettingsStore.setCounter(9, 1);
    }

    /**
     * Fills a 120 by 72 rectangle whose top-left corner is (x, y), using a fixed colour passed as
     * a packed RGB int.
     */
    public static final void drawPanel(Graphics graphics, int x, int y) {
        graphics.setColor(3168688);
        graphics.fillRect(x, y, 120, 72);
    }
}
