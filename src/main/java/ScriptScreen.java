/*
 * Runs menu, dialog and text-entry screens that are described by a compact byte script read from
 * the resource "m". The constructor reads the script, a table of level offsets and the key
 * letters, then loads level 3. load(level) finds that level's record and reads its mode and two
 * target levels; for list, dialog, menu and text-entry modes, the next onFrame call runs
 * rebuild(), which reads the rest of the record into DialogPanel items and soft-key commands. Key
 * and command handlers only record pending deltas or flags, and onFrame acts on them. State is
 * mostly static and shared through SettingsStore: saveCount is the list cursor, and pendingScores
 * remembers that cursor for each level.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScriptScreen implements CanvasListener {
    private static final String resourcePath = new String("m");
    /**
     * Nine ints read from the script by the constructor and returned by getHeader.
     */
    private static int[] header;

    /**
     * One row per visible list row, or a single row for dialogs: [0] row id or setting id, [1]
     * target level, [2] action bitmask, [3] option count, [4] first label in labels, [5] count of
     * values in indices, [6] first index in indices, [7] state, where only 0 allows selection.
     */
    private static int[][] table;
    /**
     * Option labels of all list rows in one array, each in the form "name [option]"; a row's own
     * labels start at its column 4.
     */
    private static String[] labels;
    /**
     * Values read from the record; in a list these are the setting-id/value pairs that action bit
     * 5 writes, and each row's slice starts at its column 6.
     */
    private static int[] indices;
    private static int itemCount;
    /**
     * The first 864 bytes of the script; every load() opens a fresh stream over this copy, so
     * levels can be visited in any order.
     */
    private static byte[] data;
    private static int primaryTarget;
    private static int secondaryTarget;
    /**
     * Screen mode from the record: 0 list, 1 text dialog, 2 menu text, 3 text entry; 4 to 6 only
     * set resultCode; 7 is a redirect resolved inside load().
     */
    private static int mode;
    /**
     * Shared by load() and rebuild(): load leaves it just past the two target bytes, and rebuild
     * continues reading from there.
     */
    private static DataInputStream input;
    private static boolean needsRebuild = false;
    private static boolean selectPending = false;
    private static boolean backPending = false;
    /**
     * -1 or +1 from the up and down keys, used in onFrame.
     */
    private static int moveDelta;
    /**
     * -1 or +1 from the left and right keys; runActions also uses it as the direction for cycling
     * an option.
     */
    private static int fireDelta;
    private static GameScreen host;
    private static Command[] commands;
    /**
     * CANCEL command labelled with string 174; in text entry it replaces the BACK command while
     * text is present and deletes one character.
     */
    private Command confirmCommand;
    private static boolean refreshPending;
    /**
     * Speed value that runPendingAction applies; action bit 1 sets it to 4.
     */
    private static int resultCode;
    /**
     * The letters that each digit key 0 to 9 cycles through in text entry.
     */
    private static String[] digitLabels = new String[10];
    /**
     * Digit key of the current multi-tap run, or -1 when the next press starts a new character.
     */
    private int selectedKey;
    private StringBuffer typed;
    private int cursor;
    private int timeout;
    /**
     * False while the text display still needs the refresh that onFrame does when the multi-tap
     * window ends.
     */
    private boolean idle;
    private int fieldId;
    /**
     * Entry style: 1 types digits literally, and 0 shows an underscore cursor after the tap
     * window.
     */
    private int maxLength;

    public ScriptScreen(GameScreen screen) {
        selectedKey = -1;
        idle = true;

        try {
            host = screen;

            // Only the first 864 bytes are read, one byte at a time, before the resource stream is
            // swapped for one over the copy.
            input = new DataInputStream(getClass().getResourceAsStream(resourcePath));
            data = new byte[864];
            for (int i = 0; i < data.length; i++) {
                data[i] = input.readByte();
            }
            input.close();
            input = new DataInputStream(new ByteArrayInputStream(data));
            header = new int[9];
            // The script opens with a count byte and then that many 2-byte offsets, one per level;
            // the count also sizes pendingScores.
            int total = readValue(2);
            readValue(-total * 2);
            //load Header
            for (int i = 0; i < 9; i++) {
                header[i] = readValue(4);
            }
            // A short gives the length of a block that is skipped before the key-letter strings.
            readValue(-readValue(3));
            //letters
            int n = 0;
            // Each string is a length byte followed by that many one-byte characters.
            do {
                StringBuffer buffer = new StringBuffer();
                int length = readValue(2);
                for (int j = 0; j < length; j++) {
                    buffer.append((char) readValue(2));
                }
                digitLabels[n] = buffer.toString();
            } while (++n < 10);
            input.close();
            input = null;
            // One remembered list cursor per level, indexed by level - 1.
            SettingsStore.pendingScores = new int[total];
            load(3);
        } catch (Exception exception) {
        }
    }

    public int[] getHeader() {
        return header;
    }

    /**
     * Shows a screen chosen by the caller instead of the script. It restores the level's cursor,
     * and in mode 3 opens text entry on field 0 with arg as maxLength. The old commands are
     * removed before newCommands is installed.
     */
    public void show(int newMode, int arg, Command[] newCommands) {
        mode = newMode;
        itemCount = arg;
        SettingsStore.saveCount = SettingsStore.pendingScores[SettingsStore.level - 1];
        DialogPanel.scrollBy(0);

        if (mode == 3) {
            if (confirmCommand != null) {
                host.removeCommand(confirmCommand);
            }
            confirmCommand = new Command(ResourceLoader.getString(174), Command.CANCEL, 1);
            maxLength = arg;
            fieldId = 0;
            String label = SettingsStore.getLabel(0);
            typed = new StringBuffer();
            if (label != null) {
                typed.append(label);
            }
            DialogPanel.showText(typed.toString() + "_");
            mode = 3;

        }

        if (commands != null) {
            for (int i = 0; i < commands.length; i++) {
                if (commands[i] != null) {
                    host.removeCommand(commands[i]);
                }
            }
        }
        commands = newCommands;
        if (newCommands != null) {
            updateCommands();
        }
    }

    /**
     * Skipping level*2-1 bytes passes the count byte and the earlier entries; the short read there
     * is the distance from the end of that entry to the record. For level 3, 5 bytes are skipped,
     * the short at bytes 5 and 6 is read, and the record starts that many bytes after byte 7.
     */
    public void load(int level) {
        input = new DataInputStream(new ByteArrayInputStream(data));
        readValue(-(level * 2 - 1));
        readValue(-readValue(3));
        mode = readValue(2);
        // The redirect ignores one byte and reads a setting id; that setting's value is how many
        // bytes to skip, and the byte reached is the level to load. A value of 2 skips two bytes
        // and loads the level in the third.
        if (mode == 7) {
            readValue(2);
            readValue(-SettingsStore.getSetting(readValue(2)));
            load(readValue(2));
        } else {

            primaryTarget = readValue(2);
            secondaryTarget = readValue(2);
            switch (mode) {
                case 0:
                case 1:
                case 2:
                case 3:
                // Modes 0 to 3 and any unknown mode are built lazily. rebuild() runs on the next
                // onFrame call rather than here.
                default:
                    resultCode = 0;
                    needsRebuild = true;
                    break;

                case 6: // '\006'
                    resultCode = 3;
                    break;

                case 5: // '\005'
                    resultCode = 2;
                    break;

                case 4: // '\004'
                    resultCode = 1;
                    break;
            }
            // A nonzero resultCode marks a screen that asks for a speed change. runPendingAction() applies it
            // when it differs from the current speed.
            if (SettingsStore.getSpeed() != resultCode) {
                refreshPending = true;
            }
            // Set only for non-redirect records, so after a redirect it holds the final level.
            SettingsStore.level = level;

        }
        // The old screen's commands leave the host here; rebuild() creates the new ones.
        if (commands != null) {
            for (int i = 0; i < commands.length; i++) {
                if (commands[i] != null) {
                    host.removeCommand(commands[i]);
                }
            }
        }
        commands = null;
        if (confirmCommand != null) host.removeCommand(confirmCommand);
        confirmCommand = null;
    }

    /**
     * Continues the record that load() left open: text id, color id, then data for the mode. Mode
     * 2 shows colorId's string in a panel inset 14 pixels on each side and leaves commands alone.
     * Every other mode reads an image, its commands and a body, then closes the stream and
     * installs the commands.
     */
    private void rebuild() {
        int textId = readValue(2);
        String text;

        int colorId = readValue(3);
        table = new int[1][8];
        if (mode == 2) {

            DialogPanel.showMenu(14, 14, GameMIDlet.screenWidth  - 28, GameMIDlet.screenHeight  - 28,
                                         255, textId, new int[]{-1, -1, -1});
            DialogPanel.showText(ResourceLoader.getString(colorId));
        } else {
            Image image = ResourceLoader.loadImage(readValue(4), "r");
            // Each command is a string-id short followed by a command-type byte.
            int commandCount = readValue(2);
            commands = new Command[commandCount];
            for (int i = 0; i < commandCount; i++) {
                commands[i] = new Command(ResourceLoader.getString(readValue(3)), readValue(2), 1);
            }
            if (mode != 0) {
                text = null;

                if (mode == 3) {
                    if (confirmCommand != null) {
                        host.removeCommand(confirmCommand);
                    }

                    confirmCommand = new Command(ResourceLoader.getString(174), Command.CANCEL, 1);
                    fieldId = readValue(2);

                    maxLength = readValue(2);
                    String label = SettingsStore.getLabel(fieldId);
                    typed = new StringBuffer();
                    if (label != null) {
                        typed.append(label);
                    }
                    text = typed.toString();
                    idle = false;
                } else if (mode == 1) {
                    text = ResourceLoader.getString(readValue(3));
                }
                // A dialog has one row: enabled, with primaryTarget as target, the record's action
                // bitmask, and the count of values read into indices.
                table[0][7] = 0;
                table[0][1] = primaryTarget;
                table[0][2] = readValue(2);
                int total = readValue(2);
                table[0][5] = total;
                indices = new int[total * 2];
                for (int i = 0; i < total; i++) {
                    indices[i] = readValue(2);
                }

                DialogPanel.showDialog(image, colorId, textId, 0, 0, -1, -1);
                DialogPanel.showText(text);
            } else {
                // itemCount counts only visible rows, so table rows and DialogPanel item numbers
                // stay aligned even when rows are hidden.
                itemCount = 0;
                // On level 34 the list body is not parsed: the list shows the language names, and
                // selecting there saves the cursor as setting 2 instead.
                if (SettingsStore.level != 34) {
                    int total = readValue(2);
                    DialogPanel.showList(total, image, colorId, textId, 0, 0, -1, -1);
                    table = new int[total][8];
                    labels = new String[readValue(2)];
                    indices = new int[readValue(2)];
                    String str;
                    int state;
                    int counter = 0;
                    int index = 0;
                    for (int i = 0; i < total; i++) {
                        int id = readValue(2);
                        // A nonzero state byte is replaced by SettingsStore.getCounter(id). State
                        // 1 hides the row; any other nonzero value is kept in column 7, where it
                        // blocks selection.
                        state = readValue(2);
                        if (state != 0) {
                            state = SettingsStore.getCounter(id);
                        }
                        table[itemCount][7] = state;
                        if (state != 1) {
                            table[itemCount][0] = id;
                            str = ResourceLoader.getString(readValue(3));
                            Image item = ResourceLoader.loadImage(readValue(4), "r");
                            table[itemCount][1] = readValue(2);
                            table[itemCount][2] = readValue(2);
                            int num = readValue(2);
                            table[itemCount][3] = num;
                            table[itemCount][4] = counter;
                            if (num > 0) {
                                table[itemCount][0] = readValue(2);
                                // The setting's current value picks which of this row's labels is
                                // shown, so jIndex stays inside the row's labels only while that
                                // value is below num.
                                int jIndex = counter + SettingsStore.getSetting(table[itemCount][0]);
                                for (int j = 0; j < num; j++) {
                                    labels[counter] = str + " [" + ResourceLoader.getString(readValue(3)) + "]";
                                    counter++;
                                }
                                str = labels[jIndex];
                            }
                            num = readValue(2);
                            table[itemCount][5] = num;
                            table[itemCount][6] = index;
                            if (num > 0) {
                                for (int j = 0; j < num; j++) {
                                    indices[index] = readValue(2);
                                    index++;
                                }
                            }
                            DialogPanel.addItem(itemCount, item, str, state);
                            itemCount++;
                            continue;
                        }
                        // hidden item: skip its record
                        readValue(-8);
                        int num = readValue(2);
                        // The 8 skipped bytes are the string id, image id, target and action. With
                        // num options there is one setting-id byte plus num 2-byte string ids: num
                        // 3 skips 7 bytes, num 0 skips none. The count of pair values and those
                        // bytes follow.
                        readValue(-(num * 2 + Math.min(1, num)));
                        readValue(-readValue(2));
                    }
                } else {
                    // These rows carry no script data, so their table rows stay all zero.
                    String[] names = ResourceLoader.readNames();
                    DialogPanel.showList(names.length, image, colorId, textId, 0, 0, -1, -1);
                    for (int i = 0; i < names.length; i++) {
                        DialogPanel.addItem(i, null, names[i], 0);
                    }
                    itemCount = names.length;
                    table = new int[names.length][8];
                }
            }
            try {
                input.close();
            } catch (Exception exception) {
            }
            input = null;

            // Restores the level's remembered cursor; jump actions reset it to 0 first.
            SettingsStore.saveCount = SettingsStore.pendingScores[SettingsStore.level - 1];
            updateCommands();
            DialogPanel.scrollBy(0);
        }
    }

    /**
     * Each command is removed before it is added again, so none is added twice. In mode 3 the BACK
     * command is swapped for confirmCommand while text has been typed, so the same soft key
     * deletes characters until the field is empty.
     */
    private void updateCommands() {
        if (confirmCommand != null) host.removeCommand(confirmCommand);
        for (int i = 0; i < commands.length; i++) {
            host.removeCommand(commands[i]);
            if (commands[i].getCommandType() == Command.BACK) {
                if(mode==3){
                    if (typed.length() != 0) {
                        host.addCommand(confirmCommand, null);
                    } else {
                        host.addCommand(commands[i], null);
                    }
                }else{
                    host.addCommand(commands[i], null);                    
                }
            } else if (commands[i] != null) {
                host.addCommand(commands[i], null);
            }

        }
    }

    // each set bit of the mask, from the highest down, triggers one action
    private void runActions(int bitmask) {
        // mask is 1 shifted left j times, and subtracting each handled bit walks the bits from 128
        // down to 1. For a mask of 33, the setting pairs (32) are written before the jump (1)
        // loads the next level. Bits 3, 4, 6 and 7 are used up without any action.
        for (int j = 7; j >= 0; j--) {
            int mask = 1;
            for (int n = 0; n < j; n++) {
                mask <<= 1;
            }
            if (bitmask >= mask) {
                switch (j) {
                    // jump to the target screen
                    case 0:
                        int target = table[SettingsStore.saveCount][1];
                        // The target level opens with its cursor on the first row.
                        SettingsStore.pendingScores[target - 1] = 0;
                        load(target);
                        break;

                    case 1:
                        resultCode = 4;
                        refreshPending = true;
                        break;

                    // cycle the option value
                    case 2:
                        // Java's % keeps the sign, so stepping back from 0 gives -1, which wraps
                        // to the last option: with 3 options, 0 - 1 becomes 2.
                        int index=(SettingsStore.getSetting(table[SettingsStore.saveCount][0]) + fireDelta) % table[SettingsStore.saveCount][3];
                        if(index<0){
                            index=table[SettingsStore.saveCount][3]-1;
                        }
                        SettingsStore.saveSetting(table[SettingsStore.saveCount][0],index);
                        // Replaces the row's text with the label of the new value.
                        DialogPanel.addItem(SettingsStore.saveCount, null, labels[table[SettingsStore.saveCount][4] + index], 0);
                        DialogPanel.scrollBy(0);
                        break;

                    // write the stored setting pairs
                    case 5:
                        int count = table[SettingsStore.saveCount][5];
                        int start = table[SettingsStore.saveCount][6];
                        // indices holds setting ids and values alternately, so count is twice the
                        // number of pairs.
                        for (int k = 0; k < count; k += 2) {
                            SettingsStore.saveSetting(indices[start + k], indices[start + k + 1]);
                        }
                        break;

                }
                bitmask -= mask;
            }
        }
    }

    /**
     * Resets the speed to 0; option 1 then loads primaryTarget and option 2 loads secondaryTarget,
     * while other values only reset the speed.
     */
    public void selectOption(int optionIndex) {
        SettingsStore.setSpeed(0);
        switch (optionIndex) {
            case 1: // '\001'
                load(primaryTarget);
                break;

            case 2: // '\002'
                load(secondaryTarget);
                break;

            default:
                break;
        }
    }

    /**
     * Applies resultCode once, after dismissing the panel, when load() or action bit 1 has asked
     * for it.
     */
    public void runPendingAction() {
        if (refreshPending) {
            DialogPanel.dismiss();
            SettingsStore.setSpeed(resultCode);
            refreshPending = false;
        }
    }

    public void onEnter() {
    }

    /**
     * A pending select is dropped so it cannot act on the screen shown next.
     */
    public void onHide() {
        selectPending = false;
    }

    /**
     * Handles recorded input in a fixed order: text-entry timeout, rebuild, move, fire, select,
     * back. The buttons argument is not read.
     */
    public void onFrame(int time,int buttons) {
        timeout -= time;
        timeout = Math.max(0, timeout);
        if (timeout == 0 && !idle && mode == 3) {
            // When the tap window runs out, selectedKey is cleared so the next press of the same
            // key adds a new character. This happens only below 20 characters, and setting idle
            // stops it from repeating every frame.
            if (typed.length() < 20) {
                selectedKey = -1;
                if (maxLength == 0) {
                    DialogPanel.showText(typed.toString() + "_");
                } else {
                    DialogPanel.showText(typed.toString());
                }
                DialogPanel.scrollBy(0);
                idle = true;
            }
        }
        if (needsRebuild) {
            rebuild();
            // Moves, fires and selects recorded before the new screen existed are dropped.
            needsRebuild = false;
            moveDelta = 0;
            fireDelta = 0;
            selectPending = false;
        }
        if (moveDelta != 0) {
            if (mode == 0) {
                // The cursor stays within 0 to itemCount-1 and is saved for this level in
                // pendingScores.
                if (SettingsStore.saveCount + moveDelta >= 0 && SettingsStore.saveCount + moveDelta < itemCount) {
                    SettingsStore.saveCount += moveDelta;
                    DialogPanel.scrollBy(moveDelta);
                    SettingsStore.pendingScores[SettingsStore.level - 1] = SettingsStore.saveCount;
                }
            } else if (mode == 2 && moveDelta == 1 && DialogPanel.isAtEnd()) {
                DialogPanel.dismiss();
                load(secondaryTarget);
            } else {
                DialogPanel.scrollBy(moveDelta);
            }
            moveDelta = 0;
        }
        if (fireDelta != 0) {
            // Left and right only act on enabled rows whose action mask is exactly 4, cycling the
            // option in the key's direction.
            if (mode == 0 && table[SettingsStore.saveCount][2] == 4 && table[SettingsStore.saveCount][7] == 0) {
                runActions(4);
            }
            fireDelta = 0;
        }
        if (selectPending) {
            selectPending = false;
            if (mode == 2) {
                DialogPanel.dismiss();
                load(secondaryTarget);
            } else if (SettingsStore.level == 34) {
                SettingsStore.saveSetting(2, SettingsStore.saveCount);
                DialogPanel.dismiss();
                load(primaryTarget);
            } else if (table[SettingsStore.saveCount][7] == 0) {
                // Selecting an option row steps it forward, because runActions reads fireDelta for
                // the direction.
                if (table[SettingsStore.saveCount][2] == 4) {
                    fireDelta = 1;
                    runActions(table[SettingsStore.saveCount][2]);
                    fireDelta = 0;
                } else {
                    runActions(table[SettingsStore.saveCount][2]);
                }
            }
        }
        if (backPending) {
            load(secondaryTarget);
            backPending = false;
        }
    }

    public void paint(Graphics graphics,boolean forceRedraw) {
        DialogPanel.paint(graphics);
    }

    /**
     * Outside text entry, each key maps to one pending input by key code or game action: 2 or UP
     * moves up, 8 or DOWN moves down, 5 or FIRE selects, and 4 or LEFT and 6 or RIGHT set
     * fireDelta to -1 and +1.
     */
    public void onKeyPressed(int keyCode, int action) {
        if (mode == 3) {
            // Key codes 48 to 57 are the digit keys 0 to 9.
            if (keyCode >= 48 && keyCode <= 57) {
                int key = keyCode - 48;
                if (maxLength == 1) {
                    editText((char) (key + 48));
                } else if (key == selectedKey) {
                    // Pressing the same key again within the window cycles through its letters and
                    // replaces the last character, so three presses in a row pick the key's third
                    // letter.
                    cursor = (cursor + 1) % digitLabels[key].length();
                    typed.setCharAt(typed.length() - 1, digitLabels[key].charAt(cursor));
                    SettingsStore.setLabel(fieldId, typed.toString());
                } else {
                    cursor = 0;
                    editText(digitLabels[key].charAt(cursor));
                }
                // The first character turns the BACK soft key into the delete command.
                if (typed.length() == 1) {
                    updateCommands();
                }
                selectedKey = key;
                // Starts the multi-tap window of 1200 units that onFrame counts down.
                timeout = 1200;
                DialogPanel.showText(typed.toString());
                DialogPanel.scrollBy(0);
            } else if (keyCode == 35 || keyCode == 56 || action == 6) {
                timeout = 0;
                selectedKey = -1;
            }
            idle=false;        
            // Key code -8 deletes the last character.
            if (keyCode == -8 && mode == 3 && typed.length() != 0) {
                editText('\0');
            }
        } else if (keyCode != 50 && action != 1) {
            if (keyCode != 56 && action != 6) {
                if (keyCode != 53 && action != 8) {
                    if (keyCode != 52 && action != 2) {
                        if (keyCode == 54 || action == 5) {
                            fireDelta = 1;
                        }
                    } else {
                        fireDelta = -1;
                    }
                } else {
                    selectPending = true;
                }
            } else {
                moveDelta = 1;
            }
        } else {
            moveDelta = -1;
        }
    }

    public void onKeyRepeated(int keyCode, int action) {
    }

    public void onKeyReleased(int keyCode, int action) {
    }

    /**
     * OK selects; BACK goes back only in modes 0, 1 and 3; CANCEL is confirmCommand and deletes a
     * character in text entry; EXIT runs action bit 1.
     */
    public void onCommand(Command command) {
        switch (command.getCommandType()) {
            case Command.OK:
                selectPending = true;
                break;

            case Command.BACK:
                if (mode == 0 || mode == 1 || mode == 3) {
                    backPending = true;
                }
                // fall through

            case Command.ITEM:
            default:
                break;

            case Command.CANCEL:
                if (mode == 3 && typed.length() != 0) {
                    editText('\0');
                }
                break;

            case Command.EXIT:
                runActions(2);
                break;
        }
    }

    /**
     * '\0' deletes the last character, and emptying the field restores the BACK command. Other
     * characters are appended up to 20, after which the last one is overwritten. Every edit is
     * stored at once with SettingsStore.setLabel under fieldId.
     */
    private void editText(char c) {
        if (c == '\0') {
            typed.deleteCharAt(typed.length() - 1);
            selectedKey = -1;
            idle = false;
            if (typed.length() == 0) {
                updateCommands();
            }
        } else if (typed.length() < 20) {
            typed.append(c);
        } else {
            typed.setCharAt(typed.length() - 1, c);
        }
        SettingsStore.setLabel(fieldId, typed.toString());
    }

    // sizes 1 to 4 read a value; a negative size skips that many bytes
    private static int readValue(int size) {
        // Reads are big-endian, as DataInputStream defines; size 2 is an unsigned byte and size 3
        // a signed short. Any exception, including an exhausted or null stream, yields 0, so reads
        // after rebuild closes the stream return 0.
        int value = 0;
        try {
            switch (size) {
                case 2:
                    value = input.readUnsignedByte();
                    break;
                case 3:
                    value = input.readShort();
                    break;
                case 4:
                    value = input.readInt();
                    break;
                case 1:
                    value = input.readByte();
                    break;
                default:
                    input.skipBytes(-size);
                    break;
            }
        } catch (Exception ex) {
        }
        return value;
    }
}
