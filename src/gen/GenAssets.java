/*
 * GenAssets - writes the game's resource entries into <outDir>, all standalone:
 * files `0`..`92` (no extension) and then the header `r` = int[95], h[i] = -size(i) for i = 0..93,
 * h[94] = 380 (so `r` is exactly 380 bytes). Entry `93` (team data) must already be in <outDir>
 * (GenText.java writes it); only its size is read here.
 *   PNG placeholders (sizes the layout code measures): 0-3, 46-70, 72, 73, 76, 77, 79-82
 *   4-24   21 player strips 120x36 (5 frames of 24x36): u16 w, u16 h, w*h u8 palette index (ImageDecoder)
 *   25-45  palettes: u8 count, count x RGB; 0 = transparent key, 1+k = GameResources.PALETTE_BASE[k]
 *   68/71  glyph strip 570x8 (ASCII 32-126, 6 px cells; '|' = TM, '~' = (R)) / TextFont metrics (proportional)
 *   74/75/78  FrameSet sheets for 66 (ball) / 67 (net) / the 21 strips: u16 n, n x 7 s16
 *   83-92  silent one-beat MIDI files (SMF 0)
 * Usage: java src/gen/GenAssets.java <outDir>   (JDK 17 only; headless, uses no system fonts)
 */
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.Files;
import javax.imageio.ImageIO;

public class GenAssets {
    /** ASCII 32..126, 10 hex digits each: 8 rows of 5 bits, top row first, bit 4 = left column. */
    static final String FONT = ""
        + "00000000002108420080529400000052beafa94023e8e2f880c644444c6064a88ac9a0211000000011108410404104211100"
        + "012aea90000109f2100000000030880001f000000000003180004444400074675cc5c023084211c074422223e0f88820c5c0"
        + "11952f8840fc3c10c5c03221e8c5c0f8444421007462e8c5c07462f08980031806300003180611001111041040003e0f8000"
        + "410411110074422200807442dad5c07463f8c620f463e8c7c074610845c0e4a318cb80fc21e843e0fc21e84200746178c5e0"
        + "8c63f8c62071084211c038842149808ca98a4a2084210843e08eeb58c6208c7359c620746318c5c0f463e8420074631ac9a0"
        + "f463ea4a207c20e087c0f9084210808c6318c5c08c6318a8808c635ad5408c544546208c62a21080f8444443e072108421c0"
        + "041041040070842109c022a200000000000003e04104000000001c17c5e0842d98c7c0001d0845c0085b38c5e0001d1fc1c0"
        + "3251c42100001f18bc2e842d98c62020184211c0100c210a4c84254c524061084211c000355ac620002d98c620001d18c5c0"
        + "003d18fa10001f18bc21002d984200001f0707c042388424c0002318cda0002318a88000231ad5400022a22a20002318bc2e"
        + "003e2223e01108821040e2111dd620410822110074eb3ad5c0";
    /** GameResources.PALETTE_BASE as unsigned RGB: black, grey, white, secondary kit x4, skin x4, primary kit x4. */
    static final int[] BASE = {0, 0, 0, 133, 131, 131, 255, 255, 255, 190, 192, 0, 252, 255, 1, 225, 225, 128,
        254, 255, 179, 87, 63, 43, 131, 90, 57, 164, 105, 58, 187, 113, 53, 178, 0, 0, 240, 0, 0, 255, 0, 0, 255, 111, 111};
    static File dir;

    public static void main(String[] args) throws IOException {
        dir = new File(args[0]);
        // dir must be set before png() or bin() run; every entry is written straight into it.
        dir.mkdirs();
        // plain placeholders: index, width, height, ARGB
        int[][] plain = {{0, 96, 48, 0xFF22304B}, {2, 18, 18, 0xFFE07020}, {3, 120, 40, 0xFF22304B},
            {46, 176, 140, 0xFFB87333}, {47, 36, 34, 0xFF606060}, {48, 10, 10, 0xFFFFFF00}, {49, 10, 10, 0xFFFFFF00},
            {50, 10, 10, 0xFFFFFF00}, {51, 10, 10, 0xFFFFFF00}, {52, 176, 140, 0xFFB87333}, {53, 176, 34, 0xFF101828},
            {54, 40, 40, 0xFFB00000}, {57, 9, 2, 0xFFFF3030}, {58, 36, 6, 0xFFC0C0C0}, {59, 2, 7, 0xFFFF3030},
            {60, 16, 16, 0xFF808080}, {70, 40, 24, 0xFF303030}, {73, 16, 16, 0xFF808080}, {76, 120, 20, 0xFF22304B},
            {79, 40, 40, 0xFFD4AF37}, {81, 176, 20, 0xFF404040}, {82, 176, 30, 0xFF505050}};
        for (int[] p : plain) png(p[0], img(p[1], p[2], p[3]));
        BufferedImage b = img(12, 36, 0); // DialogPanel arrows: up at y 0, down at y 12, end mark at y 24
        // Each pass draws one row of both arrows, 2 + 2y wide and centred in the 12-px width: the
        // up arrow widens downward over y 3..8, and the down arrow narrows downward over y 15..20.
        for (int y = 0; y < 6; y++) { fill(b, 5 - y, 3 + y, 2 + 2 * y, 1, -1); fill(b, 5 - y, 20 - y, 2 + 2 * y, 1, -1); }
        fill(b, 3, 27, 6, 6, -1);
        png(1, b);
        b = img(140, 60, 0xFF22304B);
        text(b, "College", 28, 6, -1, 2);
        text(b, "Hoops", 40, 32, -1, 2);
        png(77, b);
        b = img(60, 10, 0xFF000000);
        text(b, "Loading", 9, 1, -1, 1);
        png(80, b);
        png(55, digits(7, 9, 0xFFFF3030));
        png(56, digits(8, 11, 0xFFFFB000));
        int[] ovals = {61, 0x80000000, 62, 0x80000000, 63, 0xFFFFFF00, 64, 0xFF00FF00, 65, 0xFFFF0000};
        for (int i = 0; i < 10; i += 2) { b = img(16, 16, 0); oval(b, 0, 5, 16, 6, ovals[i + 1]); png(ovals[i], b); }
        b = img(32, 8, 0); // ball strip: 4 frames of 8x8
        // The dark dot sits 1, 3, 5 and 7 px into frames 0..3, so playing the strip makes the ball
        // turn.
        for (int f = 0; f < 4; f++) { oval(b, f * 8, 0, 8, 8, 0xFFE06010); fill(b, f * 8 + 1 + f * 2, 3, 1, 2, 0xFF602000); }
        png(66, b);
        b = img(64, 12, 0); // net strip: 4 frames of 16x12
        // Adding x / 16 moves the diagonal mesh one step along in each 16-px frame; row 0 is the
        // solid rim.
        for (int x = 0; x < 64; x++) for (int y = 0; y < 12; y++) if (y == 0 || (x + y + x / 16) % 3 == 0) b.setRGB(x, y, -1);
        png(67, b);
        b = img(570, 8, 0); // glyph strip: white glyphs with a dark drop shadow
        // The shadow goes first, one px down and right, so the white glyph overwrites it where
        // they overlap; 95 cells x 6 px = 570.
        for (int i = 0; i < 95; i++) { glyph(b, i, i * 6 + 1, 1, 0xFF000000, 1); glyph(b, i, i * 6, 0, -1, 1); }
        png(68, b);
        b = img(39, 39, 0); // ring over the 39-px team circle
        oval(b, 0, 0, 39, 39, -1);
        // setRGB replaces pixels without blending, so the inner oval punches a transparent hole
        // and leaves a 3-px ring.
        oval(b, 3, 3, 33, 33, 0);
        png(69, b);
        b = img(36, 18, 0); // 3-row stat legend
        fill(b, 0, 0, 36, 6, 0xFFFF0000); fill(b, 0, 6, 36, 6, 0xFF00FF00); fill(b, 0, 12, 36, 6, 0xFF0000FF);
        png(72, b);

        for (int s = 0; s < 21; s++) { // player strips: frame f = 5s+p at x = 24p
            byte[] px = new byte[4 + 120 * 36];
            // Big-endian u16 width and height; both values fit in the low byte.
            px[0] = 0; px[1] = 120; px[2] = 0; px[3] = 36;
            // Frame numbers 5s+p run 0..104, one for each of the 105 frames of sheet 78.
            for (int p = 0; p < 5; p++) figure(px, p * 24, 5 * s + p);
            bin(4 + s, px);
        }
        // 1 count byte + 16 RGB triples: entry 0 is the transparent key, then the 15 BASE colours
        // (45 bytes).
        byte[] pal = new byte[49];
        pal[0] = 16; pal[1] = (byte) 255; pal[3] = (byte) 255;
        for (int k = 0; k < 45; k++) pal[4 + k] = (byte) BASE[k];
        for (int s = 25; s <= 45; s++) bin(s, pal);

        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bo);
        d.writeShort(8); d.writeShort(95);
        for (int i = 0; i < 95; i++) { // proportional: a glyph's columns + its shadow; digits keep the 6-px cell, space 4
            // The defaults give digits offset 0 and width 4 - 0 + 2 = 6, the full cell, so numbers
            // line up.
            int lo = 0, hi = 4; long v = Long.parseLong(FONT.substring(i * 10, i * 10 + 10), 16);
            // Other glyphs scan for their leftmost and rightmost lit columns; a blank glyph keeps
            // hi = -1 and gets width 4.
            if (i < 16 || i > 25) { lo = 5; hi = -1; for (int c = 0; c < 5; c++) for (int r = 0; r < 8; r++)
                if ((v >> (39 - r * 5 - c) & 1) != 0) { lo = Math.min(lo, c); hi = Math.max(hi, c); } }
            // Width is the lit span plus one column for the shadow: lit columns 1..3 give x = 6i +
            // 1 and width 4.
            d.writeShort(32 + i); d.writeShort(i * 6 + (hi < 0 ? 0 : lo)); d.writeShort(hi < 0 ? 4 : hi - lo + 2);
        }
        bin(71, bo.toByteArray());
        // Ball frames 0, 1, 2 loop and frame 3 holds; net frames 1, 2, 3 play once and settle on
        // frame 0, which holds.
        sheet(74, 4, 8, 8, 4, 4, 80, new int[]{1, 2, 0, 3});
        sheet(75, 4, 16, 12, 8, 6, 100, new int[]{0, 2, 3, 0});
        int[] next = new int[105]; // walk/run cycles loop in fours (4-27, 54-77), 46-53 in pairs, the rest hold
        for (int f = 0; f < 105; f++)
            next[f] = f >= 4 && f < 28 ? cycle(f, 4, 4) : f >= 54 && f < 78 ? cycle(f, 54, 4) : f >= 46 && f < 54 ? cycle(f, 46, 2) : f;
        // Anchor (12, 35) is the bottom centre of each 24x36 frame.
        sheet(78, 105, 24, 36, 12, 35, 120, next);

        // Division is 96 ticks per beat and tempo 500000 us per beat; the track chunk is 19 bytes.
        // The note-on has velocity 0, so nothing sounds during the one beat before end of track.
        byte[] midi = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 19,
            0, (byte) 0xFF, 0x51, 3, 7, (byte) 0xA1, 0x20, 0, (byte) 0x90, 60, 0, 96, (byte) 0x80, 60, 0, 0, (byte) 0xFF, 0x2F, 0};
        for (int i = 83; i <= 92; i++) bin(i, midi);

        bo = new ByteArrayOutputStream();
        d = new DataOutputStream(bo);
        for (int i = 0; i <= 93; i++) {
            // File.length() is 0 for a missing file, so a missing entry 93 fails here too.
            long n = new File(dir, "" + i).length();
            if (n <= 0) throw new IOException("entry " + i + " missing or empty in " + dir);
            d.writeInt((int) -n);
        }
        // 94 sizes x 4 bytes + this int = 380.
        d.writeInt(380);
        bin("r", bo.toByteArray());
    }

    static int cycle(int f, int base, int len) {
        // Steps to the next frame within its group of len and wraps to the group start: f = 7,
        // base 4, len 4 gives 4; f = 9 gives 10.
        return base + (f - base) / len * len + ((f - base) % len + 1) % len;
    }

    /** A figure in palette indices: 1 black, 3 white, 5 secondary kit, 9 skin, 12/13 primary kit. */
    static void figure(byte[] px, int x, int f) {
        // Leg offset by frame & 3 is 0, 1, 0, -1, so a 4-frame cycle spreads the legs and closes
        // them again.
        int s = new int[]{0, 1, 0, -1}[f & 3];
        // Frames 78..104 draw the arms raised from y 2 instead of hanging from y 11.
        boolean up = f >= 78;
        rect(px, x + 9, 1, 6, 2, 1);
        rect(px, x + 9, 3, 6, 6, 9);
        rect(px, x + 11, 9, 2, 1, 9);
        rect(px, x + 5, up ? 2 : 11, 2, up ? 9 : 8, 9);
        rect(px, x + 17, up ? 2 : 11, 2, up ? 9 : 8, 9);
        rect(px, x + 7, 10, 10, 10, 13);
        rect(px, x + 7, 10, 10, 1, 12);
        rect(px, x + 7, 20, 10, 6, 5);
        for (int lx : new int[]{x + 8 - s, x + 13 + s}) {
            rect(px, lx, 26, 3, 5, 9);
            rect(px, lx, 31, 3, 2, 3);
            rect(px, lx - 1, 33, 4, 3, 1);
        }
    }

    static void rect(byte[] px, int x, int y, int w, int h, int c) {
        // There is no bounds check; figure() keeps every rect inside its 24-px cell of the 120x36
        // strip.
        for (int j = y; j < y + h; j++) for (int i = x; i < x + w; i++) px[4 + j * 120 + i] = (byte) c;
    }

    static void sheet(int idx, int n, int w, int h, int ax, int ay, int ms, int[] next) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bo);
        d.writeShort(n);
        // Each frame is seven shorts: x in the strip, width, height, anchor x, anchor y,
        // milliseconds, next frame. next needs at least n entries.
        for (int f = 0; f < n; f++) for (int v : new int[]{f * w, w, h, ax, ay, ms, next[f]}) d.writeShort(v);
        bin(idx, bo.toByteArray());
    }

    static BufferedImage digits(int cw, int ch, int argb) {
        BufferedImage b = img(cw * 10, ch, 0xFF000000);
        // Centres a 5x7 area of the glyph in each cell; a 7x9 cell gives offset (1, 1).
        for (int i = 0; i < 10; i++) glyph(b, 16 + i, i * cw + (cw - 5) / 2, (ch - 7) / 2, argb, 1);
        return b;
    }

    static void text(BufferedImage b, String s, int x, int y, int argb, int k) {
        // Only characters 32..126 have glyphs; any other character makes substring throw.
        for (int i = 0; i < s.length(); i++) glyph(b, s.charAt(i) - 32, x + i * 6 * k, y, argb, k);
    }

    static void glyph(BufferedImage b, int g, int x, int y, int argb, int k) {
        long v = Long.parseLong(FONT.substring(g * 10, g * 10 + 10), 16);
        for (int r = 0; r < 8; r++) for (int c = 0; c < 5; c++)
            if ((v >> (39 - r * 5 - c) & 1) != 0) fill(b, x + c * k, y + r * k, k, k, argb);
    }

    static BufferedImage img(int w, int h, int argb) {
        BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        fill(b, 0, 0, w, h, argb);
        return b;
    }

    /**
     * Writes are clipped, so glyphs and shadows may run past the image edge; oval() is not clipped
     * and must fit.
     */
    static void fill(BufferedImage b, int x, int y, int w, int h, int argb) {
        for (int j = y; j < y + h; j++) for (int i = x; i < x + w; i++)
            if (i >= 0 && j >= 0 && i < b.getWidth() && j < b.getHeight()) b.setRGB(i, j, argb);
    }

    static void oval(BufferedImage b, int x, int y, int w, int h, int argb) {
        for (int j = 0; j < h; j++) for (int i = 0; i < w; i++) {
            // Tests each pixel centre against the unit circle in coordinates normalised to -1..1.
            double u = (i + 0.5) / w * 2 - 1, v = (j + 0.5) / h * 2 - 1;
            if (u * u + v * v <= 1) b.setRGB(x + i, y + j, argb);
        }
    }

    static void png(int idx, BufferedImage b) throws IOException {
        // ImageIO.write returns false rather than throwing when it finds no PNG writer.
        if (!ImageIO.write(b, "png", new File(dir, "" + idx))) throw new IOException("no PNG writer");
    }

    static void bin(Object name, byte[] data) throws IOException {
        // Creates the file or truncates an existing one.
        Files.write(new File(dir, "" + name).toPath(), data);
    }
}
