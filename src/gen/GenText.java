/*
 * GenText - writes the game's text data into <outDir>, all big-endian:
 *   l   strings, from src/gen/strings.txt: short L; L x 7 bytes (language code, zero padded);
 *       L x int[182] absolute string offsets; int size of the string block; the block (each
 *       language's 182 UTFs in turn); L language names (UTF). Read by ResourceLoader.
 *   93  teams, from src/gen/teams.txt: u8 count; per team UTF name, tag, short name, suffix,
 *       s8 home kit (2), away kit (2), circle colour, conference, partner, rival, style, pace,
 *       12 ratings. Read by NCAABasketball.loadTeamData.
 *   m   menu script, from the table in menu() below: exactly 864 bytes. Read by ScriptScreen.
 * Usage: java src/gen/GenText.java <outDir> [<srcDir>, default src/gen]   (JDK 17, no dependencies)
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

public class GenText {
    static final int STRINGS = 182, MIN = Integer.MIN_VALUE;
    static File src, out;

    public static void main(String[] args) throws IOException {
        out = new File(args[0]);
        src = new File(args.length > 1 ? args[1] : "src/gen");
        out.mkdirs();
        // Teams go first: strings() checks strings 122 and 123 against their names, and GenAssets
        // later needs entry 93.
        List<String> teamNames = teams();
        strings(teamNames);
        write("m", menu());
    }

    /** The non-blank lines of a source file that are not # comments. */
    static List<String> lines(String name) throws IOException {
        List<String> r = new ArrayList<>();
        // A line counts as a comment only when # is its first character; all other lines keep
        // their spaces.
        for (String s : Files.readAllLines(new File(src, name).toPath(), StandardCharsets.UTF_8))
            if (!s.isBlank() && !s.startsWith("#")) r.add(s);
        return r;
    }

    static void write(String name, byte[] data) throws IOException {
        Files.write(new File(out, name).toPath(), data);
    }

    static void check(boolean ok, String what) {
        if (!ok) throw new IllegalArgumentException(what);
    }

    // ---- l ----

    static void strings(List<String> teamNames) throws IOException {
        List<String> codes = new ArrayList<>(), names = new ArrayList<>();
        List<List<String>> langs = new ArrayList<>();
        for (String s : lines("strings.txt")) {
            // "= code name" starts a language; the split limit of 2 keeps spaces in the name, and
            // a header without a name throws.
            if (s.startsWith("= ")) {
                String[] h = s.substring(2).split(" ", 2);
                codes.add(h[0]);
                names.add(h[1]);
                langs.add(new ArrayList<>());
                continue;
            }
            // A string line before the first header throws here.
            List<String> lang = langs.get(langs.size() - 1);
            String[] p = s.split(" ", 2);
            // Each language numbers its strings 0, 1, 2, ... with no gaps; an index that is not a
            // number throws.
            check(Integer.parseInt(p[0]) == lang.size(), "strings.txt: index out of order at " + s);
            String t = p.length > 1 ? p[1] : "";
            // Quotes preserve leading or trailing spaces, and "" gives an empty string; a lone
            // quote is kept as it is.
            if (t.length() > 1 && t.startsWith("\"") && t.endsWith("\"")) t = t.substring(1, t.length() - 1);
            lang.add(t);
        }
        int n = langs.size();
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        DataOutputStream b = new DataOutputStream(block);
        // These are the header bytes before the block: n, the codes, the offset table and the size
        // int. With n = 2 that is 2 + 14 + 1456 + 4 = 1476.
        int base = 2 + 7 * n + 4 * STRINGS * n + 4;
        int[][] offsets = new int[n][STRINGS];
        for (int k = 0; k < n; k++) {
            List<String> lang = langs.get(k);
            check(lang.size() == STRINGS, "strings.txt: " + codes.get(k) + " has " + lang.size() + " strings");
            // Strings 122 and 123 must match team names in teams.txt exactly.
            check(teamNames.contains(lang.get(122)) && teamNames.contains(lang.get(123)), "122/123: no team name");
            for (int i : new int[] {125, 126, 177})
                check(lang.get(i).chars().allMatch(c -> c >= 32 && c <= 126), "string " + i + " is not ASCII");
            for (int i = 0; i < STRINGS; i++) {
                // Offsets are absolute in the file, and each points at a UTF's 2-byte length.
                offsets[k][i] = base + b.size();
                // writeUTF throws if a string's modified UTF-8 form exceeds 65535 bytes.
                b.writeUTF(lang.get(i));
            }
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(file);
        o.writeShort(n);
        // Codes are cut or zero-padded to 7 bytes; non-ASCII characters become '?'.
        for (String c : codes) o.write(Arrays.copyOf(c.getBytes(StandardCharsets.US_ASCII), 7));
        for (int[] t : offsets) for (int v : t) o.writeInt(v);
        o.writeInt(b.size());
        o.write(block.toByteArray());
        for (String s : names) o.writeUTF(s);
        write("l", file.toByteArray());
    }

    // ---- 93 ----

    static final List<String> COLOURS = Arrays.asList("white", "gray", "yellow", "gold", "red", "maroon", "teal",
        "blue", "navy", "purple", "orange", "green", "darkblue", "black", "violet", "crimson");
    static final List<String> STYLE = Arrays.asList("Inside", "Normal", "Outside"), PACE = Arrays.asList("Slow", "Normal", "Fast");

    static List<String> teams() throws IOException {
        List<String[]> rows = new ArrayList<>();
        List<String> names = new ArrayList<>(), conferences = new ArrayList<>();
        for (String s : lines("teams.txt")) {
            // The -1 limit keeps trailing empty fields, so the count check sees all 11.
            String[] f = s.split(";", -1);
            // Fields: conference; name, tag, short name, suffix; main/second colour; style; pace;
            // ratings; partner; rival.
            check(f.length == 11, "teams.txt: 11 fields expected: " + s);
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            for (int i = 1; i < 5; i++) check(f[i].chars().allMatch(c -> c >= 32 && c <= 126), "not ASCII: " + s);
            rows.add(f);
            names.add(f[1]);
            // Conferences are numbered in order of first appearance.
            if (!conferences.contains(f[0])) conferences.add(f[0]);
        }
        // Staying under 128 keeps the count a non-negative byte and every team index a valid s8.
        check(rows.size() < 128, "too many teams");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(file);
        o.writeByte(rows.size());
        for (String[] f : rows) {
            for (int i = 1; i < 5; i++) o.writeUTF(f[i]);
            // A colour field without a slash throws before the check below.
            String[] c = f[5].split("/");
            int main = COLOURS.indexOf(c[0]), second = COLOURS.indexOf(c[1]);
            check(main >= 0 && second >= 0, "colour: " + f[5]);
            // The home kit is colour 0 and the main colour; the away kit is main and second. A "-"
            // partner or rival is written as -1. Partners and rivals may name teams further down,
            // because all names are read first.
            int[] v = {0, main, main, second, main, conferences.indexOf(f[0]), team(names, f[9]), team(names, f[10]),
                STYLE.indexOf(f[6]), PACE.indexOf(f[7])};
            check(v[8] >= 0 && v[9] >= 0, "style/pace: " + f[1]);
            for (int x : v) o.writeByte(x);
            String r = f[8].replace(" ", "");
            // Exactly 12 digits 1..9 are required once spaces are removed; 0 is not allowed.
            check(r.matches("[1-9]{12}"), "ratings: " + f[1]);
            for (char d : r.toCharArray()) o.writeByte(d - '0');
        }
        write("93", file.toByteArray());
        return names;
    }

    static int team(List<String> names, String name) {
        check(name.equals("-") || names.contains(name), "unknown team " + name);
        return names.indexOf(name);
    }

    // ---- m ----
    // A level record is: u8 mode, u8 primary level, u8 secondary level, then by mode
    //   0 list: u8 style, s16 title, s32 image, u8 n, n x (s16 label, u8 command type), u8 items,
    //           u8 option labels, u8 pair bytes, items (see Item.write)
    //   2 text: u8 style, s16 text;  4/5: hosted by the game / the Top 25 screens;  7: jump (below)
    // BACK goes to the secondary level. Identical records are stored once.

    static final int LEFT = 0, CENTRE = 1, BACK = 2, OK = 4;           // list styles, command types
    static final int LOAD = 1, EXIT = 2, CYCLE = 4, PAIRS = 0x20;      // item actions
    /**
     * Command arrays hold pairs of (string index, command type).
     */
    static final int[] SELECT = {3, OK}, BACK_SELECT = {5, BACK, 3, OK};
    /**
     * -1 marks no image; ICON has the sign bit set with resource index 2 in the low bits.
     */
    static final int NO_IMAGE = -1, ICON = MIN | 2;                  // resource 2: main menu icon

    static byte[] menu() throws IOException {
        TreeMap<Integer, byte[]> lv = new TreeMap<>();
        byte[] main = list(3, 3, CENTRE, 0, ICON, SELECT,
            item(13, 30, PAIRS | LOAD).when(6).pairs(6, 1),   // Resume Game: setting 6 = 1 (resume)
            item(31, 9, PAIRS | LOAD).when(6).pairs(7, 1),    // Strategy in a game: setting 7 = 1
            item(14, 7, LOAD).when(8),                        // End Game (confirm)
            item(29, 8, LOAD).when(7),                        // Exhibition
            item(96, 2, LOAD).when(5),                        // Season
            item(141, 33, PAIRS | LOAD).when(9).pairs(8, 1),  // National Top 25 (community menu)
            item(16, 17, LOAD),                               // Options
            item(17, 14, LOAD),                               // Help
            item(18, 34, LOAD).when(2),                       // Language (hidden with one language)
            item(19, 0, EXIT));                               // Exit
        // These are placeholders for levels 4..31; the puts below replace 12..19 with their real
        // records.
        for (int l = 4; l <= 31; l++) lv.put(l, new byte[] {4, 3, 3});  // the game's own screens; Menu -> 3
        // These levels share one array, so their bytes are stored once.
        for (int l : new int[] {1, 3, 20, 32}) lv.put(l, main);
        lv.put(2, new byte[] {7, 0, 5, 4, 5});                // jump on setting 5: 0 -> season 4, 1 -> new season 5
        lv.put(19, new byte[] {4, 14, 14});                   // About, back to Help
        lv.put(33, new byte[] {5, 3, 3});                     // National Top 25
        lv.put(12, list(9, 9, LEFT, 35, NO_IMAGE, BACK_SELECT, // Defense: rows PG SF PF
            item(136, 0, CYCLE).opt(9, 47, 48, 49), item(137, 0, CYCLE).opt(11, 47, 48, 49),
            item(138, 0, CYCLE).opt(18, 47, 48, 49)));
        lv.put(13, list(9, 9, LEFT, 34, NO_IMAGE, BACK_SELECT, // Offense: rows PG SF PF
            item(136, 0, CYCLE).opt(12, 44, 45, 46), item(137, 0, CYCLE).opt(13, 44, 45, 46),
            item(138, 0, CYCLE).opt(14, 44, 45, 46)));
        lv.put(14, list(3, 3, CENTRE, 17, NO_IMAGE, BACK_SELECT, // Help
            item(20, 15, LOAD), item(21, 16, LOAD), item(22, 18, LOAD), item(23, 19, LOAD)));
        lv.put(15, text(14, LEFT, 24));                       // help texts, back to Help
        lv.put(16, text(14, LEFT, 25));
        lv.put(18, text(14, LEFT, 26));
        lv.put(17, list(3, 3, LEFT, 16, NO_IMAGE, BACK_SELECT, // Options (rows 2 and 3 are relabeled by the game)
            item(28, 0, CYCLE).opt(3, 11, 12),                // Sound: 0 on, 1 off
            item(33, 0, CYCLE).opt(15, 36, 37, 38, 39),       // Difficulty 0..3
            item(127, 0, CYCLE).opt(16, 11, 12),              // Shot Meter
            item(124, 0, CYCLE).opt(17, 11, 12),              // Hints
            item(43, 0, CYCLE).opt(10, 40, 41, 42)));         // Messages: 0 wait for a key, 1 2 s, 2 0.7 s
        lv.put(34, list(3, 3, CENTRE, 18, NO_IMAGE, BACK_SELECT)); // Language: the list is filled by the game

        int levels = lv.size();
        // 34 keys running from 1 to 34 means every level is present, which the relative offsets
        // below rely on.
        check(levels == 34 && lv.firstKey() == 1 && lv.lastKey() == 34, "levels 1..34 expected");
        ByteArrayOutputStream file = new ByteArrayOutputStream(), records = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(file);
        // 1 count byte, a 2-byte slot per level, 9 colour ints (36 bytes) and the 2-byte records
        // size: 107 for 34 levels.
        int start = 1 + 2 * levels + 36 + 2;                 // where the records begin
        Map<String, Integer> at = new HashMap<>();
        o.writeByte(levels);
        for (Map.Entry<Integer, byte[]> e : lv.entrySet()) {
            // Records are matched by content, so equal arrays share one offset.
            String key = Arrays.toString(e.getValue());
            if (!at.containsKey(key)) {
                at.put(key, start + records.size());
                records.write(e.getValue());
            }
            // Offsets are relative to the byte just past this level's slot: level 1's record at
            // 107 is stored as 104.
            o.writeShort(at.get(key) - (1 + 2 * e.getKey()));
        }
        // DialogPanel colours: 0 title, 2 text, 4 box fill, 5 disabled, 6 selection bar, 7 selected text, 8 border
        for (int c : new int[] {0xFFFFFF, 0, 0xFFFFFF, 0, 0x10204A, 0x808080, 0xF0A000, 0x000000, 0xFFFFFF})
            o.writeInt(c);
        o.writeShort(records.size());
        records.writeTo(o);
        // multi-tap letters for the keys 0..9 (user names)
        for (String k : new String[] {"0", "1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"}) {
            o.writeByte(k.length());
            // writeBytes keeps only the low byte of each char; the keys are plain ASCII.
            o.writeBytes(k);
        }
        check(o.size() <= 864, "m is " + o.size() + " bytes, over 864");
        // The file is zero-padded to exactly 864 bytes.
        return Arrays.copyOf(file.toByteArray(), 864);
    }

    static byte[] text(int back, int style, int text) {
        // Both level bytes are back; the text id is a big-endian s16.
        return new byte[] {2, (byte) back, (byte) back, (byte) style, (byte) (text >> 8), (byte) text};
    }

    static byte[] list(int primary, int back, int style, int title, int image, int[] cmds, Item... items) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(buf);
        o.write(new byte[] {0, (byte) primary, (byte) back, (byte) style});
        o.writeShort(title);
        o.writeInt(image);
        o.writeByte(cmds.length / 2);
        for (int i = 0; i < cmds.length; i += 2) {
            o.writeShort(cmds[i]);
            o.writeByte(cmds[i + 1]);
        }
        // With no items the three count bytes are left out, and the record ends after the
        // commands.
        if (items.length > 0) {
            int labels = 0, pairs = 0;
            for (Item it : items) {
                // Both counts are totals over all items: option labels and pair bytes.
                labels += it.opts.length;
                pairs += it.pairs.length;
            }
            o.write(new byte[] {(byte) items.length, (byte) labels, (byte) pairs});
            for (Item it : items) it.write(o);
        }
        return buf.toByteArray();
    }

    static Item item(int label, int target, int actions) {
        Item it = new Item();
        it.label = label;
        it.target = target;
        it.actions = actions;
        return it;
    }

    /** A list item: u8 counter, u8 hideable, s16 label, s32 image, u8 target, u8 actions,
     *  u8 n, [u8 setting, n x s16 label], u8 m, m x u8 (setting, value pairs). */
    static class Item {
        int counter, label, target, actions, setting;
        int[] opts = {}, pairs = {};
        boolean hideable;

        /** Shown only while the game's counter c is 0. */
        Item when(int c) { counter = c; hideable = true; return this; }

        /** Shows "label [value]" and cycles setting s through the given value labels. */
        Item opt(int s, int... labels) { setting = s; opts = labels; return this; }

        /** Settings written when selected: setting, value, ... */
        Item pairs(int... p) { pairs = p; return this; }

        void write(DataOutputStream o) throws IOException {
            o.write(new byte[] {(byte) counter, (byte) (hideable ? 1 : 0)});
            o.writeShort(label);
            o.writeInt(NO_IMAGE);
            // The setting byte follows only when the item has option labels.
            o.write(new byte[] {(byte) target, (byte) actions, (byte) opts.length});
            if (opts.length > 0) {
                o.writeByte(setting);
                for (int l : opts) o.writeShort(l);
            }
            o.writeByte(pairs.length);
            for (int p : pairs) o.writeByte(p);
        }
    }
}
