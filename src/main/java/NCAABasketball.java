/*
 * Runs the game's shell: it loads the team table and the saved settings and scores, drives a small
 * state machine, builds the menu and result screens and plans each season. gameState (0 play, 1
 * team-color loading, 2 startup loading, 3 menus) decides what frames, paints and keys do, and a
 * switch stored in queuedState is applied at the end of paint after the old state shuts down. Menu
 * keys only set flags that handlePendingInput acts on in the next frame, and moves between screens
 * wait in pendingAction and nextState until runPendingAction carries them out. Season data lives
 * in recordBook, filled by startNewSeason and updated by advanceSeason.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * As an Updatable it is added to resources.scheduler in initGameData and removed again in
 * tearDownGame.
 */
public class NCAABasketball extends GameMIDlet
    implements CanvasListener, Updatable
{

    /**
     * Builds the game objects, the soft-key commands and the team table, then measures the menu
     * font. initGameData must run before loadTeamData, because loadTeamData writes into resources
     * and initGameData is what creates it.
     */
    public NCAABasketball()
    {
        initGameData();
        // Every command here uses Command type 2 (BACK) except index 1 of each array, which uses
        // type 4 (OK). In the menu state onCommand tells them apart by that type rather than by
        // which object was pressed.
        primaryCommand = new Command(ResourceLoader.getString(139), 2, 1);
        cancelCommand = new Command(ResourceLoader.getString(5), 2, 1);
        helpCommand = new Command(ResourceLoader.getString(173), 2, 1);
        mainCommands[0] = new Command(ResourceLoader.getString(5), 2, 1);
        mainCommands[1] = new Command(ResourceLoader.getString(4), 4, 1);
        listCommands[0] = new Command(ResourceLoader.getString(5), 2, 1);
        listCommands[1] = new Command(ResourceLoader.getString(3), 4, 1);
        dialogCommands[0] = new Command(ResourceLoader.getString(8), 2, 1);
        dialogCommands[1] = new Command(ResourceLoader.getString(7), 4, 1);
        loadTeamData();
        // loadTeamData has just set playerIndex to the number of teams it read, so rankPoints is
        // sized to one entry per team.
        resources.rankPoints.setSize(resources.playerIndex);
        shadeBlue = 255;
        shadeGreen = 255;
        // shadeGreen and shadeBlue start at their 255 ceiling with a direction of -1, so the first
        // pulseShade call dims them.
        scrollDirection = -1;
        paused2 = false;
        lastTouchY = 0;
        // Font.getFont(32, 0, 8) asks MIDP for a monospace, plain, small font. cellWidth and
        // fontHeight are derived from it and lay out the ratings grid in drawTeamRatings.
        menuFont = Font.getFont(32, 0, 8);
        cellWidth = menuFont.stringWidth(ResourceLoader.getString(134)) + 4;
        fontHeight = menuFont.getHeight();
        scrollOffset = 0;
        // While running is true drawMenuExtras draws nothing; releaseLoadingImages clears it once
        // the startup images are dropped.
        running = true;
    }

    /**
     * Unhooks this object from the scheduler and releases the gameplay screen and resources
     * through tearDownGame; resources is null afterwards.
     */
    protected void onInit()
    {
        tearDownGame();
    }

    /**
     * Writes the same values to counters 6, 7 and 8 that prepareGameExit writes.
     */
    protected void onStart()
    {
        store.setCounter(6, 1);
        store.setCounter(7, 0);
        store.setCounter(8, 1);
    }

    /**
     * Acts only after onPause has set paused2, so a resume without a pause, or a second resume,
     * just runs the garbage collector. The per-state hooks it calls have empty bodies, so only the
     * flag change takes effect.
     */
    protected void onResume()
    {
        System.gc();
        if(!paused2)
            return;
        paused2 = false;
        switch(gameState)
        {
        case 1:
            noopSpeedHook();
            break;

        case 2:
            noopResume();
            break;

        case 3:
            noopExit();
            break;
        }
    }

    /**
     * The paused2 guard makes repeated pause calls harmless, and repaintNeeded forces a full
     * redraw when the screen comes back.
     */
    protected void onPause()
    {
        if(paused2)
            return;
        paused2 = true;
        repaintNeeded = true;
        switch(gameState)
        {
        // During play a pause becomes pendingAction 2, which runPendingAction handles by stopping
        // gameplay and selecting menu option 2.
        case 0:
            pendingAction = 2;
            break;

        case 1:
            noopLoadHook();
            break;

        case 2:
            noopPause();
            break;

        case 3:
            noopEnter();
            break;
        }
        // Audio is stopped in every state, not only during play.
        resources.audio.stopAll();
        System.gc();
    }

    protected void onDestroy()
    {
    }

    /**
     * Linear search by exact, case-sensitive name over the first playerIndex entries. With
     * duplicate names the lowest index wins, and -1 means that no team matched.
     */
    public final int findTeamIndex(String s)
    {
        for(int i = 0; i < resources.playerIndex; i++)
            if(resources.teamData[i].name.equals(s))
                return i;

        return -1;
    }

    /**
     * Copies the SETTINGS record into recordBook and then mirrors each field into a numbered
     * setting, which onGameReady later copies back the other way. A missing store leaves
     * everything unchanged. Any other failure deletes the store and rewrites it from whatever
     * recordBook holds at that moment.
     */
    private void loadSettings()
    {
        DataInputStream datainputstream = null;
        try
        {
            datainputstream = store.openInput("SETTINGS");
            // A null stream is turned into the not-found exception, so it reaches the quiet return
            // below instead of the delete-and-rewrite path.
            if(datainputstream == null)
                throw new RecordStoreNotFoundException("No record store named 'SETTINGS'!");
            System.out.println("Reading in record store 'SETTINGS'");
            SaveState savestate = resources.recordBook;
            // A false return from read is treated like a corrupt record and falls into the
            // catch-all branch.
            if(!savestate.read(datainputstream))
                throw new RecordStoreException("Saved Settings read failed");
            store.saveSetting(15, savestate.difficulty);
            store.saveSetting(18, savestate.count);
            // Booleans are stored inverted: 0 means on and 1 means off. This matches how
            // onGameReady reads settings 17 and 16 back.
            if(savestate.hintsOn)
                store.saveSetting(17, 0);
            else
                store.saveSetting(17, 1);
            if(savestate.shotMeterOn)
                store.saveSetting(16, 0);
            else
                store.saveSetting(16, 1);
            store.saveSetting(12, savestate.mode);
            store.saveSetting(13, savestate.level);
            store.saveSetting(14, savestate.flag);
            store.saveSetting(9, savestate.phase);
            store.saveSetting(10, savestate.speed);
            store.saveSetting(11, savestate.stage);
            // The stream is nulled after closing, so the catch block does not close it a second
            // time if closeStreams throws.
            datainputstream.close();
            datainputstream = null;
            store.closeStreams();
        }
        catch(RecordStoreNotFoundException recordstorenotfoundexception)
        {
            System.err.println("Record store not found!");
            return;
        }
        catch(Throwable throwable)
        {
            throwable.printStackTrace();
            try
            {
                System.err.println("Error reading record store Settings, will now delete it and try again.");
                // If the failure came from read the stream is still open, so it is closed before
                // the store is deleted.
                if(datainputstream != null)
                {
                    datainputstream.close();
                    datainputstream = null;
                }
                RecordStore.deleteRecordStore("SETTINGS");
                saveSettings();
            }
            catch(Exception exception)
            {
                System.err.println("ERROR trying to delete and re-save scores!");
                exception.printStackTrace();
            }

        }
    }

    /**
     * Writes recordBook to the SETTINGS store. A null stream skips the write but closeStreams is
     * still called, and any exception is only printed, so callers never see a save failure.
     */
    private void saveSettings()
    {
        try
        {
            DataOutputStream dataoutputstream = store.openOutput("SETTINGS");
            if(dataoutputstream != null)
            {
                if(!resources.recordBook.write(dataoutputstream));
                dataoutputstream.close();
                dataoutputstream = null;
            }
            store.closeStreams();
        }
        catch(Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }

    /**
     * Reads rankPoints and then personalBests from one SCORES record; saveScores writes them in
     * the same order. Recovery works like loadSettings: a missing store returns quietly, and any
     * other error deletes the store and rewrites it from the objects as they are now.
     */
    private void loadScores()
    {
        DataInputStream datainputstream = null;
        try
        {
            datainputstream = store.openInput("SCORES");
            if(datainputstream == null)
                throw new RecordStoreNotFoundException("No record store named 'SCORES'!");
            System.out.println("Reading in record store 'SCORES'");
            if(!resources.rankPoints.load(datainputstream))
                throw new RecordStoreException("Rank Points read failed");
            if(!resources.personalBests.read(datainputstream))
                throw new RecordStoreException("Saved Scores read failed");
            datainputstream.close();
            datainputstream = null;
            store.closeStreams();
        }
        catch(RecordStoreNotFoundException recordstorenotfoundexception)
        {
            System.err.println("Record store not found!");
            return;
        }
        catch(Throwable throwable)
        {
            throwable.printStackTrace();
            try
            {
                System.err.println("Error reading Scores record, will now delete it and try again.");
                if(datainputstream != null)
                {
                    datainputstream.close();
                    datainputstream = null;
                }
                RecordStore.deleteRecordStore("SCORES");
                saveScores();
            }
            catch(Exception exception)
            {
                System.err.println("ERROR trying to delete and re-save scores!");
                exception.printStackTrace();
            }

        }
    }

    private void saveScores()
    {
        try
        {
            DataOutputStream dataoutputstream = store.openOutput("SCORES");
            if(dataoutputstream != null)
            {
                System.out.println("Saving scores!");
                // rankPoints is written before personalBests, the order loadScores reads them in.
                // The || stops after a failed rankPoints write, so personalBests is then not
                // written at all.
                if(!resources.rankPoints.save(dataoutputstream) || !resources.personalBests.write(dataoutputstream));
                dataoutputstream.close();
                dataoutputstream = null;
            }
            store.closeStreams();
        }
        catch(Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }

    /**
     * Both loaders catch their own errors; this outer catch only guards against anything they let
     * through, so startup always goes on to the defaults below.
     */
    protected void onLoad()
    {
        try
        {
            loadSettings();
            loadScores();
        }
        catch(Throwable throwable) { }
        board.onGameAction(2);
        // Indexes still at -1 after loading get default teams looked up by the names in strings
        // 122 and 123. If a name is not in the table, findTeamIndex returns -1 and the index stays
        // unset.
        if(resources.recordBook.focusIndex == -1)
            resources.recordBook.focusIndex = findTeamIndex(ResourceLoader.getString(122));
        if(resources.recordBook.selectedIndex == -1)
            resources.recordBook.selectedIndex = findTeamIndex(ResourceLoader.getString(123));
        if(resources.recordBook.seasonTeam == -1)
            resources.recordBook.seasonTeam = findTeamIndex(ResourceLoader.getString(122));
        // Setting 5 mirrors seasonOver as 1 or 0, the same mapping that advanceSeason and
        // handleSoftKey write.
        if(resources.recordBook.seasonOver)
            store.saveSetting(5, 1);
        else
            store.saveSetting(5, 0);
    }

    /**
     * Settings are saved before scores. Each save catches its own errors, so a failed settings
     * write does not stop the scores write.
     */
    protected void onSave()
    {
        System.out.println("Saving app data!");
        saveSettings();
        saveScores();
    }

    /**
     * State 2 is the startup-loading phase. updateLoading and paintLoading then drive loadAssets
     * and drawSplash, using the images loaded here.
     */
    protected void onShowMenu()
    {
        gameState = 2;
        loadStartupImages();
        repaintNeeded = true;
    }

    /**
     * Leaving the loading phase drops the splash images and sets both state fields to -1, so paint
     * neither draws nor switches until a new state is entered.
     */
    protected void onHideMenu()
    {
        releaseLoadingImages();
        gameState = -1;
        queuedState = -1;
    }

    /**
     * Runs one loadAssets step per call and reports true until loadAssets has queued the menu
     * state 3.
     */
    protected boolean updateLoading(int i, int j)
    {
        loadAssets(i);
        return queuedState != 3;
    }

    protected void paintLoading(Graphics g)
    {
        drawSplash(g, repaintNeeded);
    }

    /**
     * Setting 3 being 0 means audio on. When the stored difficulty differs, two list items are
     * relabeled from strings 11 or 12, and the matching two flags are written as 0 or 1.
     */
    protected void onGameReady()
    {
        // loadAssets checks the same setting 3 before it plays the opening sound.
        if(store.getSetting(3) == 0)
            audioEnabled = true;
        else
            audioEnabled = false;
        audio.setEnabled(audioEnabled);
        // The six byte fields come back from the settings that loadSettings filled, cast down to
        // byte.
        resources.recordBook.mode = (byte)store.getSetting(12);
        resources.recordBook.level = (byte)store.getSetting(13);
        resources.recordBook.flag = (byte)store.getSetting(14);
        resources.recordBook.phase = (byte)store.getSetting(9);
        resources.recordBook.speed = (byte)store.getSetting(10);
        resources.recordBook.stage = (byte)store.getSetting(11);
        // Only a change of setting 15 away from recordBook.difficulty resets the hint and shot
        // meter choices. Updating recordBook.difficulty afterwards makes the reset happen once per
        // change.
        if(resources.recordBook.difficulty != store.getSetting(15))
        {
            if(store.getSetting(15) == 0)
            {
                store.saveSetting(17, 0);
                resources.nameBuffer.setLength(0);
                resources.nameBuffer.append(ResourceLoader.getString(124));
                resources.nameBuffer.append(" ");
                resources.nameBuffer.append(bracketName(ResourceLoader.getString(11)));
                dialogPanel.addItem(3, null, resources.nameBuffer.toString(), 0);
                store.saveSetting(16, 0);
                resources.nameBuffer.setLength(0);
                resources.nameBuffer.append(ResourceLoader.getString(127));
                resources.nameBuffer.append(" ");
                resources.nameBuffer.append(bracketName(ResourceLoader.getString(11)));
                dialogPanel.addItem(2, null, resources.nameBuffer.toString(), 0);
            } else
            {
                store.saveSetting(17, 1);
                resources.nameBuffer.setLength(0);
                resources.nameBuffer.append(ResourceLoader.getString(124));
                resources.nameBuffer.append(" ");
                resources.nameBuffer.append(bracketName(ResourceLoader.getString(12)));
                dialogPanel.addItem(3, null, resources.nameBuffer.toString(), 0);
                store.saveSetting(16, 1);
                resources.nameBuffer.setLength(0);
                resources.nameBuffer.append(ResourceLoader.getString(127));
                resources.nameBuffer.append(" ");
                resources.nameBuffer.append(bracketName(ResourceLoader.getString(12)));
                dialogPanel.addItem(2, null, resources.nameBuffer.toString(), 0);
            }
            dialogPanel.scrollBy(0);
            resources.recordBook.difficulty = store.getSetting(15);
        }
        // Settings 17 and 16 are read after the possible reset above, so a difficulty change
        // reaches hintsOn and shotMeterOn in the same call.
        resources.recordBook.count = store.getSetting(18);
        if(store.getSetting(17) == 0)
            resources.recordBook.hintsOn = true;
        else
            resources.recordBook.hintsOn = false;
        if(store.getSetting(16) == 0)
            resources.recordBook.shotMeterOn = true;
        else
            resources.recordBook.shotMeterOn = false;
    }

    /**
     * One exact name is never treated as long. Every other name counts as long when the bitmap
     * font draws it wider than 66 pixels, and drawMatchup then uses the short name.
     */
    private boolean isLongName(String s)
    {
        if(s.equals("Georgia Tech|"))
            return false;
        return resources.font.width(s) > 66;
    }

    /**
     * Draws two team circles with their names, tags, the clock image and rating dots. In season
     * play (userControlsGame) the left side is the season team and the right side is the next
     * opponent from rosterSlot; in exhibition play they are the user and CPU selections. On level
     * 5 only the left side is drawn and teamdata stays null.
     */
    private void drawMatchup(Graphics g)
    {
        boolean flag1 = true;
        int k = 0;
        boolean flag3 = store.getLevel() == 5;
        int i1 = 0;
        Slot teamdata1;
        Slot teamdata;
        if(userControlsGame)
        {
            teamdata1 = resources.teamData[resources.recordBook.seasonTeam];
            if(!flag3)
                teamdata = resources.teamData[rosterSlot(resources.recordBook.gamesPlayed)];
            else
                teamdata = null;
        } else
        {
            teamdata1 = resources.teamData[resources.userTeam.selected];
            teamdata = resources.teamData[resources.cpuTeam.selected];
        }
        // Each circle is filled with the first color of its team's palette set. The 0xff mask
        // yields a 0 to 255 channel even when the stored value is negative, as a signed byte above
        // 127 would be.
        g.setColor(GameResources.PALETTE_SETS[teamdata1.paletteIndex][0][0] & 0xff, GameResources.PALETTE_SETS[teamdata1.paletteIndex][0][1] & 0xff, GameResources.PALETTE_SETS[teamdata1.paletteIndex][0][2] & 0xff);
        // The circle is 39 pixels across at y 128, so its center is 19 pixels right of
        // leftCircleX. The text x values below add 19, subtract half the text width and add 1 to
        // center on it: a 40-pixel name at leftCircleX 14 starts at 14 + 19 - 20 + 1 = 14.
        g.fillArc(leftCircleX, 128, 39, 39, 0, 360);
        if(!flag3)
        {
            g.setColor(GameResources.PALETTE_SETS[teamdata.paletteIndex][0][0] & 0xff, GameResources.PALETTE_SETS[teamdata.paletteIndex][0][1] & 0xff, GameResources.PALETTE_SETS[teamdata.paletteIndex][0][2] & 0xff);
            g.fillArc(rightCircleX, 128, 39, 39, 0, 360);
        }
        // Anchor 20 is Graphics.TOP | LEFT, so the overlay image lines up with the circle's
        // bounding box.
        g.drawImage(resources.timeoutImage, leftCircleX, 128, 20);
        if(!flag3)
            g.drawImage(resources.timeoutImage, rightCircleX, 128, 20);
        resources.nameBuffer.setLength(0);
        resources.nameBuffer.append(teamdata1.name);
        resources.nameBuffer.append(teamdata1.suffix);
        String s = resources.nameBuffer.toString();
        // The name plus suffix is tried first. Only when isLongName reports it too wide is it
        // rebuilt from shortName plus the same suffix.
        if(isLongName(s))
        {
            resources.nameBuffer.setLength(0);
            resources.nameBuffer.append(teamdata1.shortName);
            resources.nameBuffer.append(teamdata1.suffix);
            s = resources.nameBuffer.toString();
        }
        resources.font.draw(g, s, leftCircleX + 19 - (resources.font.width(s) >> 1) + 1, 133);
        String s2 = teamdata1.tag;
        // Tags over 15 characters or matched exactly are nudged sideways, and they set flag1
        // false, which moves the clock image down from y 148 to 160. On the left the nudge is to
        // the right: 1 pixel for the group, and 2 or 3 for the two tags that also match a test
        // below.
        if(s2.length() > 15 || s2.equals("Demon Deacons") || s2.equals("Golden Gophers~") || s2.equals("Yellow Jackets|"))
        {
            flag1 = false;
            k = 1;
            i1 = 0;
        }
        if(s2.equals("Rainbow Warriors"))
            k++;
        if(s2.equals("Golden Gophers~"))
            k += 2;
        resources.font.draw(g, s2, leftCircleX + i1 + 19 - (resources.font.width(s2) >> 1) + 1 + k, 143);
        // The right-hand tag is nudged the other way: -2 for the group, ending at -3 or -4 for the
        // two tags with the extra tests.
        int byte0 = 0;
        int byte2 = 0;
        if(!flag3)
        {
            resources.nameBuffer.setLength(0);
            resources.nameBuffer.append(teamdata.name);
            resources.nameBuffer.append(teamdata.suffix);
            String s1 = resources.nameBuffer.toString();
            if(isLongName(s1))
            {
                resources.nameBuffer.setLength(0);
                resources.nameBuffer.append(teamdata.shortName);
                resources.nameBuffer.append(teamdata.suffix);
                s1 = resources.nameBuffer.toString();
            }
            resources.font.draw(g, s1, rightCircleX + 19 - (resources.font.width(s1) >> 1) + 1, 133);
            String s3 = teamdata.tag;
            if(s3.length() > 15 || s3.equals("Demon Deacons") || s3.equals("Golden Gophers~") || s3.equals("Yellow Jackets|"))
            {
                flag1 = false;
                byte2 = -2;
                byte0 = 0;
            }
            if(s3.equals("Rainbow Warriors"))
                byte2--;
            if(s3.equals("Golden Gophers~"))
                byte2 -= 2;
            resources.font.draw(g, s3, rightCircleX - byte0 + 19 - (resources.font.width(s3) >> 1) + 1 + byte2, 143);
            // The clock sits midway between the circles with anchor 3 (HCENTER | VCENTER), and
            // only when a right-hand team is shown.
            if(flag1)
                g.drawImage(resources.clockImage, screenWidth >> 1, 148, 3);
            else
                g.drawImage(resources.clockImage, screenWidth >> 1, 160, 3);
        }
        drawRatingDots(g);
    }

    /**
     * Steps green and blue together by 25 in scrollDirection and reverses at the limits, so red
     * stays full while the other two swing between 64 and 255. Going down from 255 the values are
     * 230, 205, ... 80, then 55, which is clamped to 64 and turned around; going up they are 89
     * ... 239, then 264, which is clamped to 255.
     */
    public final void pulseShade()
    {
        shadeGreen += scrollDirection * 25;
        shadeBlue += scrollDirection * 25;
        if(shadeGreen <= 64)
        {
            scrollDirection *= -1;
            shadeGreen = 64;
            shadeBlue = 64;
        } else
        if(shadeGreen >= 255)
        {
            scrollDirection *= -1;
            shadeGreen = 255;
            shadeBlue = 255;
        }
    }

    /**
     * Called from drawMatchup on every paint, so each paint also advances the pulse color. For
     * each shown team it draws ratingTier/2 full dots, 6 pixels across and 7 apart at y 158,
     * starting 3 pixels inside that team's circle; the second row starts rightCircleX -
     * leftCircleX further right.
     */
    private final void drawRatingDots(Graphics g)
    {
        boolean flag = store.getLevel() == 5;
        int i1 = 158;
        int j2 = 6;
        pulseShade();
        g.setColor(255, shadeGreen, shadeBlue);
        int i;
        if(flag)
            i = 1;
        else
            i = 2;
        for(int j1 = 0; j1 < i; j1++)
        {
            int k1 = leftCircleX + 3 + (rightCircleX - leftCircleX) * j1;
            // The team choice mirrors drawMatchup: level 5 shows only the season team, season play
            // shows the season team and the next opponent, and exhibition play shows the two
            // players[] selections.
            int l1;
            if(flag)
                l1 = ratingTier(resources.recordBook.seasonTeam);
            else
            if(userControlsGame)
            {
                if(j1 == 0)
                    l1 = ratingTier(resources.recordBook.seasonTeam);
                else
                    l1 = ratingTier(rosterSlot(resources.recordBook.gamesPlayed));
            } else
            {
                l1 = ratingTier(resources.players[j1].selected);
            }
            // Tiers below 2 are raised to 2, so every team shows at least one full dot. Tier 7
            // gives 3 full dots and a half; the half is the arc from 90 through 270 degrees, the
            // left half of a dot.
            if(l1 < 2)
                l1 = 2;
            for(int i2 = 0; i2 < l1 >> 1; i2++)
            {
                g.fillArc(k1, i1, j2, j2, 0, 360);
                k1 += 7;
            }

            // odd tiers end with a half dot
            if(l1 % 2 != 0)
                g.fillArc(k1, i1, j2, j2, 90, 180);
        }

    }

    /**
     * Uses resources.textBuffer rather than nameBuffer because most callers are appending the
     * result to nameBuffer at the time. toString returns a new String, so the buffer can be reused
     * right away.
     */
    private String bracketName(String s)
    {
        resources.textBuffer.setLength(0);
        resources.textBuffer.append("[");
        resources.textBuffer.append(s);
        resources.textBuffer.append("]");
        return resources.textBuffer.toString();
    }

    /**
     * Fills the dialog with a 14-pixel margin on each side. String 178 is passed into formatted
     * string 1 only when it differs from string 179; otherwise an empty argument is used.
     */
    private final void showAboutDialog()
    {
        dialogPanel.showMenu(14, 14, GameMIDlet.screenWidth - 28, GameMIDlet.screenHeight - 28, 255, 1, new int[] {
            -1, -1, -1
        });
        String[] obj;
        if(!ResourceLoader.getString(178).equals(ResourceLoader.getString(179)))
            obj = new String[] {
                ResourceLoader.getString(178)
            };
        else
            obj = new String[] {
                ""
            };
        dialogPanel.showText(ResourceLoader.getFormattedString(1, obj));
        // No command set is passed, so this screen has no soft keys. handleKeyAction queues the
        // back move when the down key is pressed at the end of the text.
        menuScene.show(2, 0, null);
    }

    /**
     * Builds the three-item season menu. menuItemIndex turns a list position into the code
     * handleSoftKey receives: position 0 gives 7 (state 30), 1 gives 9 (strategy setup for the
     * season) and 2 gives 8 (the new-season confirm screen).
     */
    private final void showSeasonMenu()
    {
        int i = 3;
        dialogPanel.showList(i, null, 96, 0, 0, 0, -1, -1);
        dialogPanel.addItem(0, null, ResourceLoader.getString(98), 0);
        menuItemIndex[0] = 7;
        dialogPanel.addItem(1, null, ResourceLoader.getString(54), 0);
        menuItemIndex[1] = 9;
        dialogPanel.addItem(2, null, ResourceLoader.getString(97), 0);
        menuItemIndex[2] = 8;
        menuScene.show(0, i, listCommands);
        // userControlsGame true marks season play for drawMatchup, drawRatingDots,
        // drawColorLoadScreen and handleBack.
        userControlsGame = true;
    }

    /**
     * Setting 7 equal to 1 overrides difficultyBase with 16. Otherwise the base chosen by
     * handleSoftKey code 3 (14) or code 9 (15) is used.
     */
    private final int effectiveDifficulty()
    {
        if(store.getSetting(7) == 1)
            return 16;
        return difficultyBase;
    }

    /**
     * Items 0 to 3 map to codes 10 to 13, which handleSoftKey sends to states 13, 12, 10 and 11.
     * The fifth item's label and code both come from effectiveDifficulty: 14 uses string 27, 15
     * string 98, 16 string 13 and any other value string 15, and choosing it calls handleSoftKey
     * with that same value.
     */
    private final void showStrategyMenu()
    {
        int i = 5;
        int l = effectiveDifficulty();
        int k;
        switch(l)
        {
        case 14:
            k = 27;
            break;

        case 15:
            k = 98;
            break;

        case 16:
            k = 13;
            break;

        default:
            k = 15;
            break;
        }
        dialogPanel.showList(i, null, 31, 0, 0, 0, -1, -1);
        dialogPanel.addItem(0, null, ResourceLoader.getString(34), 0);
        menuItemIndex[0] = 10;
        dialogPanel.addItem(1, null, ResourceLoader.getString(35), 0);
        menuItemIndex[1] = 11;
        dialogPanel.addItem(2, null, ResourceLoader.getString(70), 0);
        menuItemIndex[2] = 12;
        dialogPanel.addItem(3, null, ResourceLoader.getString(71), 0);
        menuItemIndex[3] = 13;
        dialogPanel.addItem(4, null, ResourceLoader.getString(k), 0);
        // Codes 14 and 15 leave setting 6 at 0 and code 16 sets it to 1 before state 30 is loaded;
        // onEnter restores the saved dialog layout only when setting 6 is 1.
        menuItemIndex[4] = l;
        menuScene.show(0, i, listCommands);
    }

    /**
     * If no season team is set yet, the exhibition focus team is used. Position 0 (code 5) cycles
     * the season team through adjustSelection, and position 1 (code 6) starts a new season with
     * it.
     */
    private final void showSeasonTeamMenu()
    {
        int i = 2;
        if(resources.recordBook.seasonTeam == -1)
            resources.recordBook.seasonTeam = resources.recordBook.focusIndex;
        dialogPanel.showList(i, null, 100, 0, 0, 0, -1, -1);
        resources.nameBuffer.setLength(0);
        resources.nameBuffer.append(ResourceLoader.getString(30));
        resources.nameBuffer.append(bracketName(resources.teamData[resources.recordBook.seasonTeam].name));
        dialogPanel.addItem(0, null, resources.nameBuffer.toString(), 0);
        menuItemIndex[0] = 5;
        dialogPanel.addItem(1, null, ResourceLoader.getString(99), 0);
        menuItemIndex[1] = 6;
        menuScene.show(0, i, listCommands);
        userControlsGame = true;
    }

    /**
     * The BACK-type command is removed, leaving only the OK-type one. The round label is string
     * 116 + (gamesPlayed - 11): after game 11 that is 116, and after game 13 it is 118.
     */
    private final void showTournamentAdvance()
    {
        menuScene.show(1, 0, mainCommands);
        display.removeCommand(mainCommands[0]);
        String aobj[] = {
            ResourceLoader.getString(116 + (resources.recordBook.gamesPlayed - 11))
        };
        dialogPanel.showDialog(null, 114, 1, 0, 0, -1, -1);
        dialogPanel.showText(ResourceLoader.getFormattedString(115, aobj));
    }

    /**
     * A seed of -1 has its own label. From 13 up, 6 to 12 and below 6 each get their own label.
     */
    private final String outlookLabel(int i)
    {
        if(i == -1)
            return ResourceLoader.getString(128);
        if(i >= 13)
            return ResourceLoader.getString(129);
        if(i >= 6)
            return ResourceLoader.getString(130);
        else
            return ResourceLoader.getString(131);
    }

    /**
     * Shows the seed that advanceSeason computed, as a number, through formatted string 105.
     */
    private final void showSelectionSunday()
    {
        menuScene.show(1, 0, mainCommands);
        display.removeCommand(mainCommands[0]);
        dialogPanel.showDialog(null, 104, 1, 0, 0, -1, -1);
        String aobj[] = {
            String.valueOf(resources.recordBook.seed)
        };
        dialogPanel.showText(ResourceLoader.getFormattedString(105, aobj));
    }

    private final void showSeasonOver()
    {
        menuScene.show(1, 0, mainCommands);
        display.removeCommand(mainCommands[0]);
        dialogPanel.showDialog(null, 106, 1, 0, 0, -1, -1);
        dialogPanel.showText(ResourceLoader.getString(107));
    }

    /**
     * Lists the four teams in slots 17, 16, 18 and 19; while the season is still going the fourth
     * is replaced by the user's season team. Four random swaps then mix the order, and a swap of
     * an entry with itself leaves it in place, so any order, the original included, can appear.
     */
    private final void showFinalFour()
    {
        menuScene.show(1, 0, mainCommands);
        display.removeCommand(mainCommands[0]);
        dialogPanel.showDialog(null, 108, 1, 0, 0, -1, -1);
        String aobj[] = {
            resources.teamData[resources.recordBook.slots[17]].name, resources.teamData[resources.recordBook.slots[16]].name, resources.teamData[resources.recordBook.slots[18]].name, resources.teamData[resources.recordBook.slots[19]].name
        };
        if(!resources.recordBook.seasonOver)
            aobj[3] = resources.teamData[resources.recordBook.seasonTeam].name;
        for(int i = 0; i < 4; i++)
        {
            int j = resources.randomInt(4);
            int l = resources.randomInt(4);
            String s = aobj[j];
            aobj[j] = aobj[l];
            aobj[l] = s;
        }

        dialogPanel.showText(ResourceLoader.getFormattedString(109, aobj));
    }

    /**
     * A trailing '|' or '~' on a tag is a marker that showChampions strips before display. The tag
     * must not be empty, since charAt(-1) throws.
     */
    private final boolean hasTagMarker(int i)
    {
        char c = resources.teamData[i].tag.charAt(resources.teamData[i].tag.length() - 1);
        if(c != '|' && c != '~')
            return false;
        else
            return true;
    }

    /**
     * After more than 15 games, when the active side outscored the other, the champion is the
     * user's season team. Otherwise it is the team in slot 17, the top-scoring pick from
     * startNewSeason.
     */
    private final void showChampions()
    {
        menuScene.show(1, 0, mainCommands);
        display.removeCommand(mainCommands[0]);
        dialogPanel.showDialog(null, 110, 1, 0, 0, -1, -1);
        String aobj[];
        if(resources.recordBook.gamesPlayed > 15 && (resources.players[0].active && resources.players[0].score > resources.players[1].score || resources.players[1].active && resources.players[1].score > resources.players[0].score))
        {
            String s;
            if(hasTagMarker(resources.recordBook.seasonTeam))
                s = resources.teamData[resources.recordBook.seasonTeam].tag.substring(0, resources.teamData[resources.recordBook.seasonTeam].tag.length() - 1);
            else
                s = resources.teamData[resources.recordBook.seasonTeam].tag;
            aobj = new String[] {
                resources.teamData[resources.recordBook.seasonTeam].name, s
            };
        } else
        {
            String s1;
            if(hasTagMarker(resources.recordBook.slots[17]))
                s1 = resources.teamData[resources.recordBook.slots[17]].tag.substring(0, resources.teamData[resources.recordBook.slots[17]].tag.length() - 1);
            else
                s1 = resources.teamData[resources.recordBook.slots[17]].tag;
            aobj = new String[] {
                resources.teamData[resources.recordBook.slots[17]].name, s1
            };
        }
        dialogPanel.showText(ResourceLoader.getFormattedString(111, aobj));
    }

    private final void showEliminated()
    {
        menuScene.show(1, 0, mainCommands);
        display.removeCommand(mainCommands[0]);
        dialogPanel.showDialog(null, 112, 1, 0, 0, -1, -1);
        dialogPanel.showText(ResourceLoader.getString(113));
    }

    /**
     * Shows the team name, wins and losses (gamesPlayed - wins). From game 6 on it appends the
     * outlook label for the current seed, and after game 10 with 5 or 6 wins the label for seeds
     * 13 and up is used whatever the seed is.
     */
    private final void showSeasonUpdate()
    {
        menuScene.show(1, 0, mainCommands);
        display.removeCommand(mainCommands[0]);
        dialogPanel.showDialog(null, 101, 1, 0, 0, -1, -1);
        String aobj[] = {
            resources.teamData[resources.recordBook.seasonTeam].name, String.valueOf(resources.recordBook.wins), String.valueOf(resources.recordBook.gamesPlayed - resources.recordBook.wins)
        };
        if(resources.recordBook.gamesPlayed >= 6)
        {
            String s = outlookLabel(resources.recordBook.seed);
            if(resources.recordBook.gamesPlayed == 10 && (resources.recordBook.wins == 5 || resources.recordBook.wins == 6))
                s = outlookLabel(13);
            String aobj1[] = {
                s
            };
            resources.nameBuffer.setLength(0);
            resources.nameBuffer.append(ResourceLoader.getFormattedString(102, aobj));
            resources.nameBuffer.append(ResourceLoader.getFormattedString(103, aobj1));
            dialogPanel.showText(resources.nameBuffer.toString());
        } else
        {
            dialogPanel.showText(ResourceLoader.getFormattedString(102, aobj));
        }
    }

    /**
     * byte0 puts the winner's score first: on a win players[0], the user side set up in
     * loadAssets, leads, and otherwise players[1] does. A tie counts as a loss.
     */
    private void showFinalScore()
    {
        menuScene.show(1, 0, dialogCommands);
        dialogPanel.showDialog(null, 64, 1, 0, 0, -1, -1);
        String s;
        // resources.dirty marks a new record; resetTeams clears it before each game.
        if(resources.dirty)
            s = "New Record!";
        else
            s = "";
        String s2;
        int byte0;
        if(resources.userTeam.score > resources.cpuTeam.score)
        {
            s2 = "win";
            byte0 = 0;
        } else
        {
            s2 = "lose";
            byte0 = 1;
        }
        String aobj[] = {
            s2, String.valueOf(resources.players[byte0].score), String.valueOf(resources.players[1 - byte0].score), s, resources.teamData[resources.userTeam.selected].name, String.valueOf(resources.userTeam.blocks)
        };
        // A non-empty announcement is placed before the result through formatted string 65.
        if(announcement == null || announcement.length() == 0)
        {
            dialogPanel.showText(ResourceLoader.getFormattedString(66, aobj));
        } else
        {
            String aobj1[] = {
                announcement
            };
            resources.nameBuffer.setLength(0);
            resources.nameBuffer.append(ResourceLoader.getFormattedString(65, aobj1));
            resources.nameBuffer.append(ResourceLoader.getFormattedString(66, aobj));
            dialogPanel.showText(resources.nameBuffer.toString());
        }
    }

    private void showPersonalBests()
    {
        menuScene.show(1, 0, dialogCommands);
        dialogPanel.showDialog(null, 67, 0, 0, 0, -1, -1);
        String aobj[] = {
            String.valueOf(resources.personalBests.recordPoints), String.valueOf(resources.personalBests.recordTurnovers), String.valueOf(resources.personalBests.recordAssists), String.valueOf(resources.personalBests.recordBlocks)
        };
        resources.nameBuffer.setLength(0);
        resources.nameBuffer.append(ResourceLoader.getFormattedString(68, aobj));
        resources.nameBuffer.append(ResourceLoader.getString(69));
        dialogPanel.showText(resources.nameBuffer.toString());
    }

    private final void showEndGameConfirm()
    {
        menuScene.show(1, 0, dialogCommands);
        dialogPanel.showDialog(null, 62, 0, 0, 0, -1, -1);
        dialogPanel.showText(ResourceLoader.getString(63));
    }

    private final void showNewSeasonConfirm()
    {
        menuScene.show(1, 0, dialogCommands);
        dialogPanel.showDialog(null, 62, 0, 0, 0, -1, -1);
        dialogPanel.showText(ResourceLoader.getString(121));
    }

    /**
     * Builds the five-item exhibition menu with codes 0 to 4 in order: 0 loads state 30, 1 and 2
     * cycle the user and CPU teams, 3 opens the strategy menu and 4 toggles the side.
     */
    private void showExhibitionMenu()
    {
        int i = 5;
        dialogPanel.showList(i, null, 29, 0, 0, 0, -1, -1);
        dialogPanel.addItem(0, null, ResourceLoader.getString(27), 0);
        menuItemIndex[0] = 0;
        resources.nameBuffer.setLength(0);
        resources.nameBuffer.append(ResourceLoader.getString(30));
        resources.nameBuffer.append(bracketName(resources.teamData[resources.recordBook.focusIndex].name));
        dialogPanel.addItem(1, null, resources.nameBuffer.toString(), 0);
        menuItemIndex[1] = 1;
        resources.nameBuffer.setLength(0);
        resources.nameBuffer.append(ResourceLoader.getString(32));
        resources.nameBuffer.append(bracketName(resources.teamData[resources.recordBook.selectedIndex].name));
        dialogPanel.addItem(2, null, resources.nameBuffer.toString(), 0);
        menuItemIndex[2] = 2;
        dialogPanel.addItem(3, null, ResourceLoader.getString(31), 0);
        menuItemIndex[3] = 3;
        resources.nameBuffer.setLength(0);
        resources.nameBuffer.append(ResourceLoader.getString(76));
        resources.nameBuffer.append(" ");
        // sideChoice 0 or 1 picks string 77 or 78; onEnter reads it to decide which side plays at
        // home in exhibition games.
        resources.nameBuffer.append(bracketName(ResourceLoader.getString(77 + resources.recordBook.sideChoice)));
        dialogPanel.addItem(4, null, resources.nameBuffer.toString(), 0);
        menuItemIndex[4] = 4;
        menuScene.show(0, i, listCommands);
        // pendingScores[level - 1] holds the saveCount value stored by handleSoftKey code 3. When
        // it differs from the current saveCount it is copied back and the list is refreshed with
        // scrollBy(0).
        if(store.saveCount != store.pendingScores[store.level - 1])
        {
            store.saveCount = store.pendingScores[store.level - 1];
            dialogPanel.scrollBy(0);
        }
        // In exhibition play the user and CPU teams come from the two saved exhibition choices,
        // and userControlsGame false keeps the other screens off the season schedule.
        resources.userTeam.selected = resources.recordBook.focusIndex;
        resources.cpuTeam.selected = resources.recordBook.selectedIndex;
        userControlsGame = false;
    }

    /**
     * Shows a team's name, its 3 by 4 rating grid and its style and pace labels. After season
     * setup (difficultyLevel 4 with setting 7 at 0) level 10 shows the season team and any other
     * level the next opponent; otherwise getTeamData picks side 0 for level 10 and side 1 for the
     * rest.
     */
    private final void drawTeamRatings(Graphics g)
    {
        g.setFont(menuFont);
        Slot teamdata;
        if(store.getSetting(7) == 0 && difficultyLevel == 4)
        {
            if(store.getLevel() == 10)
                teamdata = resources.teamData[resources.recordBook.seasonTeam];
            else
                teamdata = resources.teamData[rosterSlot(resources.recordBook.gamesPlayed)];
        } else
        {
            int i;
            if(store.getLevel() == 10)
                i = 0;
            else
                i = 1;
            teamdata = resources.getTeamData(i);
        }
        String aobj[] = {
            teamdata.name
        };
        g.setColor(0xffffff);
        // Because - binds tighter than >>, the y is (20 - font height) >> 1, which centers the
        // title in a 20-pixel band; a 14-pixel font gives 3. Anchor 17 is TOP | HCENTER.
        g.drawString(ResourceLoader.getFormattedString(72, aobj), GameMIDlet.screenWidth >> 1, 20 - menuFont.getHeight() >> 1, 17);
        int k1 = 30;
        // Headers 132 to 135 go in columns 1 to 4, each centered in cellWidth, and column 0 is
        // left for the row labels. With cellWidth 30, a 12-pixel header in column 2 starts at 60 +
        // 9 = 69.
        for(int j = 132; j <= 135; j++)
        {
            String s = ResourceLoader.getString(j);
            g.drawString(s, (j + 1 - 132) * cellWidth + (cellWidth - menuFont.stringWidth(s) >> 1), k1, 20);
        }

        int j1 = 4;
        int l = 30;
        // Row labels 136 to 138 go at x 4, one line plus 1 pixel apart, starting one line below
        // the headers.
        for(int k = 136; k <= 138; k++)
        {
            l += fontHeight + 1;
            g.drawString(ResourceLoader.getString(k), j1, l, 20);
        }

        int l1 = 30;
        // ratings is stored row by row, so row i, column j is ratings[i * 4 + j]. The cells are
        // centered the same way as the headers.
        for(int i = 0; i < 3; i++)
        {
            l1 += fontHeight + 1;
            for(int j2 = 0; j2 < 4; j2++)
            {
                String s1 = String.valueOf(teamdata.ratings[i * 4 + j2]);
                g.drawString(s1, cellWidth * (j2 + 1) + (cellWidth - menuFont.stringWidth(s1) >> 1), l1, 20);
            }

        }

        int k2 = 4;
        // fontHeight + 1 << 1 is (fontHeight + 1) * 2, which leaves one blank line between the
        // grid and the style row.
        int i3 = l1 + (fontHeight + 1 << 1);
        g.drawString(ResourceLoader.getString(74), k2, i3, 20);
        // The label starts where a one-character value would be centered in column 2, close to
        // where the grid's numbers start.
        int j3 = (cellWidth << 1) + (cellWidth - menuFont.stringWidth("1") >> 1);
        g.drawString(styleLabel(teamdata.styleIndex), j3, i3, 20);
        int k3 = 4;
        int l3 = i3 + (fontHeight + 1);
        g.drawString(ResourceLoader.getString(73), k3, l3, 20);
        int i4 = (cellWidth << 1) + (cellWidth - menuFont.stringWidth("1") >> 1);
        g.drawString(tempoLabel(teamdata.paceIndex), i4, l3, 20);
    }

    /**
     * The dialog is left blank; drawMenuExtras paints the ratings grid over it for levels 10 and
     * 11.
     */
    private final void showRatingsDialog(boolean flag)
    {
        menuScene.show(1, 0, mainCommands);
        dialogPanel.showDialog(null, -1, 0, 0, 0, -1, -1);
        dialogPanel.showText(" ");
    }

    /**
     * Only 0 to 2 have labels; any other value returns null. Index 1 uses string 91 here and in
     * tempoLabel.
     */
    private final String styleLabel(int i)
    {
        switch(i)
        {
        case 0:
            return ResourceLoader.getString(90);

        case 1:
            return ResourceLoader.getString(91);

        case 2:
            return ResourceLoader.getString(92);
        }
        return null;
    }

    private final String tempoLabel(int i)
    {
        switch(i)
        {
        case 0:
            return ResourceLoader.getString(93);

        case 1:
            return ResourceLoader.getString(91);

        case 2:
            return ResourceLoader.getString(94);
        }
        return null;
    }

    /**
     * Called by runPendingAction for action 3 and by handleSoftKey on level 7.
     */
    private void prepareGameExit()
    {
        System.err.println("setStatesForGameExit()");
        store.setCounter(6, 1);
        store.setCounter(7, 0);
        store.setCounter(5, 0);
        store.setCounter(8, 1);
        store.saveSetting(4, 0);
        store.setCounter(9, 0);
    }

    /**
     * Resets both sides and reloads each of their three units from side i's team data. It then
     * clears dirty, so the final-score screen only reports a record set in the new game.
     */
    private void resetTeams()
    {
        for(int i = 0; i < 2; i++)
        {
            resources.players[i].reset();
            for(int j = 0; j < 3; j++)
                resources.players[i].slots[j].loadStats(resources.getTeamData(i));

        }

        resources.dirty = false;
    }

    /**
     * Runs once a state is entered. Menu states switch to the dialog view and build their screen.
     * The default case starts a game. It goes straight to play once the team frames are loaded
     * (frameLoadStep > 100), and otherwise it first shows the color-loading screen.
     */
    public void onEnter()
    {
        // Setting 6 equal to 1 (written by handleSoftKey code 16) restores the dialog's saved
        // position, size, style, colors and title before the state is built.
        if(store.getSetting(6) == 1 && dialogPanel.hasSavedLayout)
        {
            dialogPanel.showMenu(dialogPanel.savedX, dialogPanel.savedY, dialogPanel.savedWidth, dialogPanel.savedHeight, dialogPanel.savedStyle, dialogPanel.savedFlags, dialogPanel.savedColors);
            dialogPanel.showText(dialogPanel.savedTitle);
        }
        switch(store.getLevel())
        {
        default:
            store.pendingScores[2] = 0;
            // gameDifficulty never exceeds the record book's difficulty, and a new game resets it
            // to exactly that value.
            if(resources.recordBook.difficulty < resources.gameDifficulty)
                resources.gameDifficulty = resources.recordBook.difficulty;
            // For a new game, home and away are set before resetTeams and before the frames are
            // loaded, because loadFrame chooses the colors from atHome.
            if(GameResources.isNewGame())
            {
                resources.gameDifficulty = resources.recordBook.difficulty;
                if(userControlsGame)
                    assignHomeAway();
                else
                if(resources.recordBook.sideChoice == 0)
                {
                    resources.userTeam.atHome = true;
                    resources.cpuTeam.atHome = false;
                } else
                {
                    resources.userTeam.atHome = false;
                    resources.cpuTeam.atHome = true;
                }
                resetTeams();
                // frameLoadStep 0 with state 1 makes onFrame run stepColorLoad from its first
                // step; refreshBackground has cleared the old frames first.
                resources.frameLoadStep = 0;
                gameState = 1;
                queuedState = -1;
                repaintNeeded = true;
                refreshBackground();
            } else
            if(resources.frameLoadStep > 100)
            {
                // Without a new game, and with the team frames already loaded, play resumes
                // straight away and skips the color-loading screen.
                gameState = 0;
                queuedState = -1;
                repaintNeeded = true;
                gameplay.start();
            } else
            {
                gameState = 1;
                queuedState = -1;
                repaintNeeded = true;
                refreshBackground();
            }
            break;

        // Every menu level first switches to state 3 with enterMenuState and then builds its
        // screen.
        case 4:
            enterMenuState();
            showSeasonMenu();
            break;

        case 5:
            store.pendingScores[3] = 0;
            enterMenuState();
            showSeasonTeamMenu();
            break;

        case 6:
            enterMenuState();
            showNewSeasonConfirm();
            break;

        case 7:
            enterMenuState();
            showEndGameConfirm();
            break;

        case 8:
            enterMenuState();
            showExhibitionMenu();
            break;

        case 9:
            enterMenuState();
            showStrategyMenu();
            break;

        case 10:
            enterMenuState();
            showRatingsDialog(true);
            break;

        case 11:
            enterMenuState();
            showRatingsDialog(false);
            break;

        case 19:
            enterMenuState();
            showAboutDialog();
            break;

        case 21:
            enterMenuState();
            showFinalScore();
            break;

        case 22:
            enterMenuState();
            showSeasonUpdate();
            break;

        case 23:
            enterMenuState();
            showTournamentAdvance();
            break;

        case 24:
            enterMenuState();
            showSelectionSunday();
            break;

        case 25:
            enterMenuState();
            showSeasonOver();
            break;

        case 26:
            enterMenuState();
            showFinalFour();
            break;

        case 27:
            enterMenuState();
            showChampions();
            break;

        case 28:
            enterMenuState();
            showEliminated();
            break;

        case 29:
            enterMenuState();
            showPersonalBests();
            break;

        // Level 31 builds no screen; it only queues action 6, which sets the store speed to 4.
        case 31:
            pendingAction = 6;
            break;
        }
    }

    /**
     * Carries out the request stored in pendingAction and then clears it, so each request runs
     * once and a newer request made before this runs replaces the older one. Action 2 shuts down
     * whatever state is active, the same way paint does before a switch. Actions 3 and 4 load
     * nextState: action 3 after stopping gameplay and resetting the exit counters, action 4 after
     * closing the menu.
     */
    public void runPendingAction()
    {
        switch(pendingAction)
        {
        case 1:
            display.removeCommand(primaryCommand);
            display.removeCommand(helpCommand);
            // Actions 1 and 2 remove the in-game commands before they select menu option 1 or 2.
            menuScene.selectOption(1);
            break;

        case 2:
            switch(gameState)
            {
            case 0:
                gameplay.stop();
                break;

            case 1:
                clearFrameData();
                break;

            case 3:
                closeMenu();
                break;
            }
            gameState = -1;
            display.removeCommand(primaryCommand);
            display.removeCommand(helpCommand);
            menuScene.selectOption(2);
            break;

        case 3:
            gameplay.stop();
            prepareGameExit();
            repaintNeeded = true;
            store.setSpeed(0);
            menuScene.load(nextState);
            break;

        case 4:
            closeMenu();
            repaintNeeded = true;
            store.setSpeed(0);
            menuScene.load(nextState);
            break;

        // Action 5, set by submitToTop25, always loads state 33.
        case 5:
            closeMenu();
            board.onGameAction(1);
            repaintNeeded = true;
            store.setSpeed(0);
            menuScene.load(33);
            break;

        case 6:
            store.setSpeed(4);
            break;
        }
        pendingAction = 0;
    }

    public void onKeyRepeated(int i, int j)
    {
    }

    /**
     * In the menu state commands are told apart by type. BACK-type commands go to handleBack, and
     * OK-type ones go to handleSoftKey: dialog-style levels pass -1 and list levels pass the code
     * at menuItemIndex[store.saveCount]. Outside the menu the primary and cancel commands both
     * queue action 2, and the help command reaches gameplay as a press and release of game action
     * 8 (FIRE).
     */
    public void onCommand(Command command)
    {
        if(gameState == 3)
        {
            if(command.getCommandType() == 2)
                handleBack();
            else
            if(command.getCommandType() == 4)
            {
                if(hasSoftKeyOverlay())
                    handleSoftKey(-1);
                else
                    handleSoftKey(menuItemIndex[store.saveCount]);
            }
        } else
        if(command == primaryCommand)
            pendingAction = 2;
        else
        if(command == helpCommand)
        {
            gameplay.keyPressed(8);
            gameplay.keyReleased(8);
        } else
        if(command == cancelCommand)
            pendingAction = 2;
    }

    /**
     * Returns the shared static table itself, so any change a caller makes is seen by every later
     * caller.
     */
    public int[][] getScoreTables()
    {
        return top25Tables;
    }

    protected void updateGame(int i, int j)
    {
    }

    /**
     * Draws the backdrop once when the sound flag is set. It then clears soundOn and sets
     * skipVisibility, so the backdrop is not drawn again.
     */
    protected void paintOverlay(Graphics g)
    {
        if(store.soundOn)
        {
            g.setColor(1978986);
            g.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            g.drawImage(resources.logoImage, GameMIDlet.screenWidth, 0, 24);
            store.soundOn = false;
            store.skipVisibility = true;
        }
    }

    /**
     * The team stream starts with an unsigned byte count. For each team it then holds four UTF
     * strings (name, tag, short name, suffix), ten signed bytes and twelve rating bytes stored row
     * by row, and the read order here must match the resource. On any error the trace is printed
     * and the table keeps the teams read so far.
     */
    private final void loadTeamData()
    {
        try
        {
            DataInputStream datainputstream = ResourceLoader.openStream(-2147483555, "r");
            int i = datainputstream.readUnsignedByte();
            resources.playerIndex = i;
            // All Slot objects are created before reading, so a failure part way through leaves no
            // null entries in the array.
            resources.teamData = new Slot[resources.playerIndex];
            for(int k = 0; k < resources.playerIndex; k++)
                resources.teamData[k] = new Slot();

            for(int j = 0; j < i; j++)
            {
                resources.teamData[j].name = datainputstream.readUTF();
                resources.teamData[j].tag = datainputstream.readUTF();
                resources.teamData[j].shortName = datainputstream.readUTF();
                resources.teamData[j].suffix = datainputstream.readUTF();
                resources.teamData[j].homeKitPrimary = datainputstream.readByte();
                resources.teamData[j].homeKitSecondary = datainputstream.readByte();
                resources.teamData[j].awayKitPrimary = datainputstream.readByte();
                resources.teamData[j].awayKitSecondary = datainputstream.readByte();
                resources.teamData[j].paletteIndex = datainputstream.readByte();
                resources.teamData[j].conference = datainputstream.readByte();
                resources.teamData[j].partner = datainputstream.readByte();
                resources.teamData[j].rivalIndex = datainputstream.readByte();
                resources.teamData[j].styleIndex = datainputstream.readByte();
                resources.teamData[j].paceIndex = datainputstream.readByte();
                for(int l = 0; l < 3; l++)
                {
                    for(int i1 = 0; i1 < 4; i1++)
                        resources.teamData[j].ratings[l * 4 + i1] = datainputstream.readByte();

                }

            }
            datainputstream.close();

        }
        catch(Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }

    /**
     * Centers s horizontally using the bitmap font's width; i is the y passed on to the font.
     */
    private final void drawTextPanel(Graphics g, String s, int i)
    {
        TextFont font = resources.font;
        font.draw(g, s, (GameMIDlet.screenWidth - font.width(s)) / 2, i);
    }

    /**
     * The switch itself happens at the end of the next paint, after the current state is shut
     * down.
     */
    private final void setQueuedState(byte byte0)
    {
        queuedState = byte0;
    }

    /**
     * While playing, totalTime is a running count. The step since the last call is
     * clamped to between 5 and 200, and then scaled by speedMode before it drives the scheduler and
     * gameplay.
     */
    public final void onFrame(int i, int j)
    {
        if(gameState == 0)
        {
            // lastTouchY holds the previous running total, so the step is the difference: 1000
            // after 950 gives 50, 1000 after 998 gives 2, which is raised to 5, and a long stall
            // giving 5000 is cut to 200.
            i = j - lastTouchY;
            if(i < 5)
                i = 5;
            else
            if(i > 200)
                i = 200;
            lastTouchY = j;
        }
        switch(gameState)
        {
        case 0:
            // Scaling applies only while fastForward is set. Mode 1 doubles the step, 2 gives two
            // thirds, 3 a half, 4 three eighths, 5 a quarter and 7 three quarters, and any other
            // mode leaves it unchanged. A step of 40 becomes 80, 26, 20, 15, 10 and 30 in those
            // modes.
            if(fastForward)
                switch(speedMode)
                {
                case 1:
                    i <<= 1;
                    break;

                case 2:
                    i = (i << 1) / 3;
                    break;

                case 3:
                    i >>= 1;
                    break;

                case 4:
                    i = (i * 3) / 8;
                    break;

                case 5:
                    i >>= 2;
                    break;

                case 7:
                    i = (i >> 1) + (i >> 2);
                    break;
                }
            // The scheduler ticks before gameplay, and both get the same scaled step.
            resources.scheduler.tick(i);
            gameplay.tick(i);
            break;

        case 1:
            // In the color-loading state the incoming i is passed on unclamped.
            stepColorLoad(i);
            break;

        case 3:
            // The menu state runs the deferred input handling with the raw arguments.
            handlePendingInput(i, j);
            break;
        }
    }

    /**
     * Draws the current state, then applies any queued switch. The old state is shut down first
     * (gameplay stopped, partly loaded frames cleared, or the menu closed), then the new one is
     * started, and repaintNeeded makes the next paint a full one. Because the switch comes after
     * drawing, each frame is drawn by a single state.
     */
    public final void paint(Graphics g, boolean flag)
    {
        switch(gameState)
        {
        case 0:
            // The caller's flag is ORed with repaintNeeded, so a state change or a pause also
            // forces a full redraw.
            gameplay.paint(g, flag | repaintNeeded);
            break;

        case 1:
            drawColorLoadScreen(g, flag | repaintNeeded);
            break;

        case 3:
            paintAll(g);
            break;
        }
        repaintNeeded = false;
        if(queuedState != -1)
        {
            switch(gameState)
            {
            case 0:
                gameplay.stop();
                break;

            case 1:
                clearFrameData();
                break;

            case 3:
                closeMenu();
                break;
            }
            gameState = queuedState;
            queuedState = -1;
            switch(gameState)
            {
            case 0:
                gameplay.start();
                break;

            case 1:
                refreshBackground();
                break;

            case 3:
                enterMenuState();
                break;
            }
            repaintNeeded = true;
        }
    }

    /**
     * Play gets the resolved key. In both loading states a key press only restarts the wait before
     * the next state is queued, and the menu state gets the raw key code and game action.
     */
    public final void onKeyPressed(int i, int j)
    {
        int k = resolveKey(i, j);
        switch(gameState)
        {
        case 0:
            gameplay.keyPressed(k);
            break;

        case 1:
            resetTransitionTimer(k);
            break;

        case 2:
            resetLoadTimer(k);
            break;

        case 3:
            handleKeyAction(i, j);
            break;
        }
    }

    public final void onKeyReleased(int i, int j)
    {
        int k = resolveKey(i, j);
        switch(gameState)
        {
        case 0:
            gameplay.keyReleased(k);
            break;

        case 1:
            noopSecondary(k);
            break;

        case 2:
            noopTick(k);
            break;

        case 3:
            noopPlayKey(i, j);
            break;
        }
    }

    /**
     * Events 40 to 44 choose a speed mode only while fastForward is set: 44 picks mode 1 and 40 to
     * 43 pick modes 2 to 5. Event 47 turns fast forward off and restores mode 0, and 48 turns it
     * back on without changing the mode. Every other event goes to the active state.
     */
    public final void update(int i, int j)
    {
        switch(i)
        {
        case 40:
            if(fastForward)
                speedMode = 2;
            break;

        case 41:
            if(fastForward)
                speedMode = 3;
            break;

        case 42:
            if(fastForward)
                speedMode = 4;
            break;

        case 43:
            if(fastForward)
                speedMode = 5;
            break;

        case 44:
            if(fastForward)
                speedMode = 1;
            break;

        case 47:
            speedMode = 0;
            fastForward = false;
            break;

        case 48:
            fastForward = true;
            break;

        default:
            switch(gameState)
            {
            case 0:
                gameplay.onPlayEvent(i, j);
                return;

            case 1:
                noopMenuKey(i, j);
                return;

            case 2:
                noopKey(i, j);
                return;
            }
            return;
        }
    }

    /**
     * Values 1, 2, 5, 6 and 8 of j are the MIDP Canvas game actions UP, LEFT, RIGHT, DOWN and
     * FIRE; any other press falls back to the key code i.
     */
    private final int resolveKey(int i, int j)
    {
        // game actions take precedence over the raw key code
        switch(j)
        {
        case 1:
        case 2:
        case 5:
        case 6:
        case 8:
            return j;

        default:
            return i;
        }
    }

    /**
     * The order matters: resources must exist before board and audio are linked into it and before
     * GameplayScreen is built from it. Adding this object to the scheduler lets it receive the
     * scheduler's events. fastForward starts on, so speed-mode events are honored from the first
     * frame.
     */
    private final void initGameData()
    {
        resources = new GameResources();
        resources.board = board;
        resources.audio = audio;
        initStub();
        resetTimers();
        gameplay = new GameplayScreen(resources, this);
        initMenus();
        resources.scheduler.addListener(this);
        speedMode = 0;
        fastForward = true;
    }

    /**
     * The listener is removed before resources is set to null, so the scheduler keeps no reference
     * to this object.
     */
    private final void tearDownGame()
    {
        resources.scheduler.removeListener(this);
        releaseMenus();
        gameplay.release();
        gameplay = null;
        refreshBackground2();
        noopCleanup();
        resources = null;
    }

    private final void initStub()
    {
    }

    private final void noopCleanup()
    {
    }

    /**
     * Loads the startup and menu images and derives layout from their sizes. It also resets
     * loading progress, so loadAssets starts again at step 0.
     */
    private final void loadStartupImages()
    {
        splashImage = GameResources.loadImage(-2147483645);
        copyrightImage = GameResources.loadImage(-2147483572);
        loadingImage = GameResources.loadImage(-2147483568);
        titleImage = GameResources.loadImage(-2147483571);
        resources.logoImage = GameResources.loadImage(-2147483594);
        resources.timeoutImage = GameResources.loadImage(-2147483579);
        resources.clockImage = GameResources.loadImage(-2147483578);
        resources.statLegendImage = GameResources.loadImage(-2147483576);
        resources.arrowImage = GameResources.loadImage(-2147483575);
        // Stat bar layout comes from the image: barHeight is one third of its height minus 1. The
        // circles are centered in each half of the screen. For example, with a width of 176 and a
        // clock 40 pixels wide: leftCircleX = ((88 - 39) >> 1) - 10 = 14, and rightCircleX = 176 -
        // 14 - 39 = 123.
        gameplay.labelWidth = resources.statLegendImage.getWidth() + 3;
        gameplay.barHeight = resources.statLegendImage.getHeight() / 3 - 1;
        // barInterval is about five sixteenths of the width left after 65 pixels and the label. A
        // width of 176 with labelWidth 30 leaves 81, which gives 20 + 5 = 25.
        gameplay.barInterval = (GameMIDlet.screenWidth - 65 - gameplay.labelWidth >> 2) + (GameMIDlet.screenWidth - 65 - gameplay.labelWidth >> 4);
        leftCircleX = ((screenWidth >> 1) - 39 >> 1) - (resources.clockImage.getWidth() >> 2);
        rightCircleX = screenWidth - leftCircleX - 39;
        loadStep = 0;
        loadingDone = false;
        loadTimer = 0;
    }

    /**
     * Drops the four images used only while loading; the logo, timeout, clock and other images
     * held in resources stay. Clearing running lets drawMenuExtras start drawing.
     */
    private final void releaseLoadingImages()
    {
        running = false;
        titleImage = null;
        loadingImage = null;
        copyrightImage = null;
        splashImage = null;
        System.gc();
    }

    /**
     * Runs one loading step per call. loadStep rises by 5 each time, and only the listed multiples
     * do any work. The order matters: the players must exist before step 75 gives them the
     * Striker as carrier. The font image at 25 must come before the font at 30, which must come
     * before the text box at 35. The HUD at 20 must come before its image at 40, and the Hero at
     * 70 before the Striker at 75.
     */
    private final synchronized void loadAssets(int i)
    {
        if(!loadingDone)
        {
            // Steps that have no case, 15 for example, still advance loadStep, so 21 calls take it
            // from 0 to the finishing step 100.
            switch(loadStep)
            {
            case 0:
                // Each side gets three units with their own FramePlayer. Side 0 is the active user
                // side and side 1 the CPU, and both start on the exhibition team choices.
                for(int j = 0; j < 2; j++)
                {
                    resources.players[j] = new InventorySlots();
                    for(int k = 0; k < 3; k++)
                    {
                        resources.players[j].slots[k] = new Unit(resources, j, k);
                        resources.players[j].slots[k].setFrames(new FramePlayer());
                    }

                }

                resources.players[0].active = true;
                resources.players[1].active = false;
                resources.userTeam = resources.players[0];
                resources.cpuTeam = resources.players[1];
                resources.userTeam.selected = resources.recordBook.focusIndex;
                resources.cpuTeam.selected = resources.recordBook.selectedIndex;
                break;

            case 5:
                resources.aiState = new AiState(resources);
                // The AI state is added to the scheduler, so it receives the same ticks as this
                // object.
                resources.scheduler.addListener(resources.aiState);
                resources.aiController = new AiController(resources);
                break;

            case 10:
                // Sound load failures are printed and loading goes on without them.
                try
                {
                    audio.load(-2147483565);
                    audio.load(-2147483564);
                    audio.load(-2147483563);
                    audio.load(-2147483562);
                    audio.load(-2147483561);
                    audio.load(-2147483560);
                    audio.load(-2147483559);
                    audio.load(-2147483558);
                    audio.load(-2147483557);
                    audio.load(-2147483556);
                }
                catch(Throwable throwable)
                {
                    throwable.printStackTrace();
                }
                break;

            case 20:
                resources.courtView = new WaveBar(resources);
                break;

            case 25:
                resources.fontStripImage = GameResources.loadImage(-2147483580);
                break;

            case 30:
                {
                    DataInputStream datainputstream = ResourceLoader.openStream(-2147483577, "r");
                    resources.font = new TextFont(resources.fontStripImage, datainputstream);
                    break;
                }

            case 35:
                resources.statusBar = new StatusBar(resources, resources.font);
                break;

            case 40:
                resources.scoreImage = GameResources.loadImage(-2147483596);
                resources.courtView.setImage(resources.scoreImage);
                resources.statusBarImage = GameResources.loadImage(-2147483595);
                resources.statusBar.setImage(resources.statusBarImage);
                break;

            case 45:
                resources.courtImage = GameResources.loadImage(-2147483602);
                break;

            case 50:
                resources.teamLogo = GameResources.loadImage(-2147483601);
                resources.paddleImage = GameResources.loadImage(-2147483600);
                resources.netImage = GameResources.loadImage(-2147483599);
                resources.scoreboardImage = GameResources.loadImage(-2147483598);
                resources.hoopImage = GameResources.loadImage(-2147483597);
                break;

            case 55:
                resources.championImage = GameResources.loadImage(-2147483569);
                resources.playerImage = GameResources.loadImage(-2147483567);
                resources.crowdImage = GameResources.loadImage(-2147483566);
                break;

            case 60:
                resources.headerImages[0] = GameResources.loadImage(-2147483582);
                break;

            case 65:
                resources.iconImages[0] = GameResources.loadImage(-2147483581);
                break;

            case 70:
                {
                    DataInputStream datainputstream = ResourceLoader.openStream(-2147483573, "r");
                    resources.topPanel = new FrameSet(resources.iconImages, 1, datainputstream);
                    resources.rosterMenu = new FramePlayer();
                    resources.rosterMenu.setSheet(resources.topPanel);
                    resources.rosterMenu.setFrame(0);
                    resources.net = new Hero(resources);
                    break;
                }

            case 75:
                {
                    DataInputStream datainputstream = ResourceLoader.openStream(-2147483574, "r");
                    resources.bottomPanel = new FrameSet(resources.headerImages, 1, datainputstream);
                    resources.teamMenu = new FramePlayer();
                    resources.teamMenu.setSheet(resources.bottomPanel);
                    resources.teamMenu.setFrame(0);
                    resources.ball = new Striker(resources, resources.net);
                    for(int j = 0; j < 2; j++)
                    {
                        for(int k = 0; k < 3; k++)
                            resources.players[j].slots[k].setBall(resources.ball);

                    }

                    break;
                }

            case 80:
                resources.ballShadowImage = GameResources.loadImage(-2147483587);
                resources.buttonImage = GameResources.loadImage(-2147483586);
                resources.fontImage = GameResources.loadImage(-2147483585);
                resources.openMarkerImage = GameResources.loadImage(-2147483584);
                resources.coveredMarkerImage = GameResources.loadImage(-2147483583);
                break;

            case 85:
                resources.cancelImage = GameResources.loadImage(-2147483593);
                resources.selectImage = GameResources.loadImage(-2147483592);
                resources.titleImage = GameResources.loadImage(-2147483591);
                resources.foulImage = GameResources.loadImage(-2147483590);
                resources.iconImage = GameResources.loadImage(-2147483589);
                resources.logoBadge = GameResources.loadImage(-2147483588);
                break;

            case 90:
                try
                {
                    byte abyte0[] = ResourceLoader.readResourceBytes(-2147483570, "r");
                    DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(abyte0));
                    resources.leftPanel = new FrameSet(null, 21, datainputstream);
                    // The stream over the byte array rewinds to its start, so the right panel is
                    // parsed from the same data as the left one.
                    datainputstream.reset();
                    resources.rightPanel = new FrameSet(null, 21, datainputstream);
                    datainputstream.close();
                }
                catch(Throwable throwable)
                {
                    throwable.printStackTrace();
                }
                break;

            case 95:
                // Keeps 21 reusable streams and 21 raw byte arrays. stepColorLoad decodes each
                // pair again for each team with that team's colors, so they must stay loaded until
                // play begins.
                for(int j = 0; j < 21; j++)
                    resources.chunkStreams[j] = new DataInputStream(new ByteArrayInputStream(ResourceLoader.readResourceBytes(-2147483644 + j, "r")));

                for(int j = 0; j < 21; j++)
                    resources.chunkData[j] = ResourceLoader.readResourceBytes(-2147483623 + j, "r");

                break;

            case 100:
                loadingDone = true;
                break;
            }
            // After step 100 loadStep is 105, which drawSplash draws as a full bar.
            loadStep += 5;
        } else
        {
            // Once loading is done, time builds up in loadTimer, and a key press resets it through
            // resetLoadTimer. Past 1000 the opening sound plays when audio is on (setting 3 is 0)
            // and the menu state is queued, after which updateLoading reports false.
            loadTimer += i;
            if(loadTimer > 1000)
            {
                if(store.getSetting(3) == 0)
                    audio.play(-2147483565, 1);
                setQueuedState((byte)3);
            }
        }
    }

    /**
     * Below step 50 a white splash with three images is drawn. From step 50 on it draws the title
     * screen, which needs resources.font (ready at step 30) and the logo loaded before loading
     * began. The bar at the bottom is 100 pixels wide and filled to loadStep pixels.
     */
    private final void drawSplash(Graphics g, boolean flag)
    {
        if(loadStep < 50)
        {
            g.setColor(0xffffff);
            g.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            g.drawImage(splashImage, GameMIDlet.screenWidth / 2, GameMIDlet.screenHeight / 5, 3);
            g.drawImage(copyrightImage, GameMIDlet.screenWidth / 2, GameMIDlet.screenHeight / 2, 3);
            g.drawImage(loadingImage, GameMIDlet.screenWidth / 2, GameMIDlet.screenHeight - 12, 33);
        } else
        {
            g.setColor(1978986);
            g.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            g.drawImage(resources.logoImage, GameMIDlet.screenWidth, 0, 24);
            g.drawImage(titleImage, GameMIDlet.screenWidth / 2, GameMIDlet.screenHeight / 3, 3);
            TextFont font = resources.font;
            String s = "Copyright 2005";
            int j = font.width(s);
            int k = (GameMIDlet.screenWidth - j) / 2;
            int l = GameMIDlet.screenHeight - font.height() * 2 - 12;
            resources.font.draw(g, s, k, l);
            String s1 = "Northwind Game Works";
            int i1 = resources.font.width(s1);
            int j1 = (GameMIDlet.screenWidth - i1) / 2;
            int k1 = l + font.height();
            resources.font.draw(g, s1, j1, k1);
        }
        int i = (GameMIDlet.screenWidth - 100) / 2;
        g.setColor(6711039);
        g.fillRect(i, GameMIDlet.screenHeight - 9, 100, 5);
        g.setColor(16776960);
        if(loadStep > 100)
            g.fillRect(i, GameMIDlet.screenHeight - 9, 100, 5);
        else
            g.fillRect(i, GameMIDlet.screenHeight - 9, loadStep, 5);
    }

    /**
     * Any key during startup loading restarts the wait after loading finishes.
     */
    private final void resetLoadTimer(int i)
    {
        loadTimer = 0;
    }

    private final void noopTick(int i)
    {
    }

    public final void noopKey(int i, int j)
    {
    }

    public final synchronized void noopPause()
    {
    }

    public final synchronized void noopResume()
    {
    }

    private final void resetTimers()
    {
        transitionTimer = 0;
    }

    private final void refreshBackground2()
    {
    }

    /**
     * Clears every frame and detaches all six athlete sheets before a fresh color load.
     * frameLoadStep is reset so that stepColorLoad starts again from 0.
     */
    private final void refreshBackground()
    {
        // The cancel command lets the player leave during loading. onCommand turns it into action
        // 2, which clears the frames through clearFrameData.
        display.addCommand(cancelCommand, null);
        transitionTimer = 0;
        for(int i = 0; i < 21; i++)
        {
            resources.frameImages[i] = null;
            resources.spriteImages[i] = null;
            resources.leftPanel.strips[i] = null;
            resources.rightPanel.strips[i] = null;
        }

        // The six units are detached from their sheets, so none of them still holds the old
        // frames.
        resources.players[0].slots[0].getAnimation().setSheet(null);
        resources.players[0].slots[1].getAnimation().setSheet(null);
        resources.players[0].slots[2].getAnimation().setSheet(null);
        resources.players[1].slots[0].getAnimation().setSheet(null);
        resources.players[1].slots[1].getAnimation().setSheet(null);
        resources.players[1].slots[2].getAnimation().setSheet(null);
        System.gc();
        resources.frameLoadStep = 0;
    }

    /**
     * Frames are discarded only while loading is incomplete. Once frameLoadStep is past 100 they
     * are kept, so the switch from state 1 to play, which calls this first, leaves the loaded
     * frames in place.
     */
    private final void clearFrameData()
    {
        display.removeCommand(cancelCommand);
        if(resources.frameLoadStep <= 100)
        {
            for(int i = 0; i < 21; i++)
            {
                resources.frameImages[i] = null;
                resources.spriteImages[i] = null;
                resources.leftPanel.strips[i] = null;
                resources.rightPanel.strips[i] = null;
            }

            resources.players[0].slots[0].getAnimation().setSheet(null);
            resources.players[0].slots[1].getAnimation().setSheet(null);
            resources.players[0].slots[2].getAnimation().setSheet(null);
            resources.players[1].slots[0].getAnimation().setSheet(null);
            resources.players[1].slots[1].getAnimation().setSheet(null);
            resources.players[1].slots[2].getAnimation().setSheet(null);
            System.gc();
        }
    }

    /**
     * Recolors frame i for the user side (team data 0) with the home or away kit colors; the last
     * argument tells the decoder whether that team is at home.
     */
    private final void loadFrame(int i)
    {
        byte byte0;
        byte byte1;
        if(resources.userTeam.atHome)
        {
            byte0 = resources.getTeamData(0).homeKitPrimary;
            byte1 = resources.getTeamData(0).homeKitSecondary;
        } else
        {
            byte0 = resources.getTeamData(0).awayKitPrimary;
            byte1 = resources.getTeamData(0).awayKitSecondary;
        }
        resources.frameImages[i] = loadStreamImage(resources.chunkData[i], resources.chunkStreams[i], byte0, byte1, resources.userTeam.atHome);
    }

    /**
     * The opponent (team data 1) wears the other kit: away colors when the user is at home, home
     * colors otherwise, and its home flag is the opposite of the user's. It reads the same chunk
     * and stream as loadFrame, which loadStreamImage rewinds before each decode.
     */
    private final void loadSpriteFrame(int i)
    {
        byte byte0;
        byte byte1;
        if(resources.userTeam.atHome)
        {
            byte0 = resources.getTeamData(1).awayKitPrimary;
            byte1 = resources.getTeamData(1).awayKitSecondary;
        } else
        {
            byte0 = resources.getTeamData(1).homeKitPrimary;
            byte1 = resources.getTeamData(1).homeKitSecondary;
        }
        resources.spriteImages[i] = loadStreamImage(resources.chunkData[i], resources.chunkStreams[i], byte0, byte1, !resources.userTeam.atHome);
    }

    /**
     * Decodes team-colored frames in stages as frameLoadStep rises by 10 per call. The user's frames
     * are all ready by 40 and the opponent's by 80. At 90 both sets are installed in the sprite
     * sheets along with their widths, so every frame must be ready by then. After 100, elapsed
     * time builds up until play is queued once it passes 1000.
     */
    private final synchronized void stepColorLoad(int i)
    {
        if(resources.frameLoadStep <= 100)
        {
            // Steps 0 and 100 do nothing, so the frames take 11 calls, one per onFrame call in
            // state 1.
            switch(resources.frameLoadStep)
            {
            case 10:
                loadFrame(0);
                loadFrame(1);
                break;

            case 20:
                loadFrame(2);
                loadFrame(3);
                break;

            case 30:
                loadFrame(4);
                loadFrame(5);
                break;

            case 40:
                loadFrame(6);
                loadFrame(7);
                for(int j = 8; j < 21; j++)
                    loadFrame(j);

                break;

            case 50:
                loadSpriteFrame(0);
                loadSpriteFrame(1);
                break;

            case 60:
                loadSpriteFrame(2);
                loadSpriteFrame(3);
                break;

            case 70:
                loadSpriteFrame(4);
                loadSpriteFrame(5);
                break;

            case 80:
                loadSpriteFrame(6);
                loadSpriteFrame(7);
                for(int j = 8; j < 21; j++)
                    loadSpriteFrame(j);

                break;

            case 90:
                for(int j = 0; j < 21; j++)
                {
                    resources.leftPanel.strips[j] = resources.frameImages[j];
                    resources.rightPanel.strips[j] = resources.spriteImages[j];
                    resources.leftPanel.stripWidths[j] = resources.frameImages[j].getWidth();
                    resources.rightPanel.stripWidths[j] = resources.spriteImages[j].getWidth();
                }

                break;
            }
            resources.frameLoadStep += 10;
        } else
        {
            // transitionTimer also restarts on any key press through resetTransitionTimer, which
            // delays the switch to play.
            transitionTimer += i;
            if(transitionTimer > 1000)
                setQueuedState((byte)0);
        }
    }

    /**
     * Draws the color-loading screen: a bar at mid-height filled to frameLoadStep pixels (full
     * once past 100), two panels and a tip page.
     */
    private final void drawColorLoadScreen(Graphics g, boolean flag)
    {
        g.setColor(2240075);
        g.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        int i = (GameMIDlet.screenWidth - 100) / 2;
        int j = GameMIDlet.screenHeight / 2 - 2;
        g.setColor(6711039);
        g.fillRect(i, j, 100, 5);
        g.setColor(16776960);
        if(resources.frameLoadStep > 100)
            g.fillRect(i, j, 100, 5);
        else
            g.fillRect(i, j, resources.frameLoadStep, 5);
        g.setColor(3168688);
        GameResources.drawPanel(g, (GameMIDlet.screenWidth - 120) / 2, 22);
        GameResources.drawPanel(g, (GameMIDlet.screenWidth - 120) / 2, GameMIDlet.screenHeight - 9 - 72 - 12);
        TextFont font = resources.font;
        int lineHeight = font.height();
        // the tip page depends on the two teams on the court
        int page;
        if(userControlsGame)
        {
            // Since + binds tighter than &, the value is (the sum of the two team indexes) & 3.
            // Values 0 or 1 give page 4, 2 gives page 1 and 3 gives page 3; teams 5 and 9 give 14
            // & 3 = 2, so page 1. Exhibition games use only the low bit: even sums give page 4 and
            // odd sums page 2.
            int k = resources.players[0].selected + resources.players[1].selected & 3;
            if(k < 2)
                page = 4;
            else
            if(k == 2)
                page = 1;
            else
                page = 3;
        } else
        if((resources.players[0].selected + resources.players[1].selected & 1) == 0)
            page = 4;
        else
            page = 2;
        int x = (GameMIDlet.screenWidth - 120) / 2 + 3;
        int top = 26;
        int y;
        switch(page)
        {
        case 1:
            drawTextPanel(g, "Ratings", top);
            // Lines step by the font height, with a quarter line extra between bullet points. The
            // second block starts 4 pixels inside the lower panel, at screenHeight - 89.
            y = top + lineHeight + (lineHeight >> 2);
            font.draw(g, "* Outside and Inside", x, y);
            y += lineHeight;
            font.draw(g, "   affect shot pct.", x, y);
            y += lineHeight + (lineHeight >> 2);
            font.draw(g, "* Passing affects", x, y);
            y += lineHeight;
            font.draw(g, "   pass speed", x, y);
            y = GameMIDlet.screenHeight - 9 - 72 + 4 - 12;
            font.draw(g, "* Defense affects", x, y);
            y += lineHeight;
            font.draw(g, "   cover quality", x, y);
            y += lineHeight + (lineHeight >> 2);
            font.draw(g, "* Check the Strategy", x, y);
            y += lineHeight;
            font.draw(g, "   Menu to compare", x, y);
            font.draw(g, "   teams' abilities", x, y + lineHeight);
            break;

        case 2:
            drawTextPanel(g, "Season", top);
            y = top + lineHeight + (lineHeight >> 2);
            font.draw(g, "* Play 10 games", x, y);
            y += lineHeight;
            font.draw(g, "   against rivals", x, y);
            y += lineHeight;
            font.draw(g, "   and try to make", x, y);
            y += lineHeight;
            font.draw(g, "   The Big Dance|!", x, y);
            y = GameMIDlet.screenHeight - 9 - 72 + 4 - 12;
            font.draw(g, "* Earn a better seed", x, y);
            y += lineHeight;
            font.draw(g, "   with a great record", x, y);
            y += lineHeight + (lineHeight >> 2);
            font.draw(g, "* Go for the Final", x, y);
            y += lineHeight;
            font.draw(g, "   Four| and the", x, y);
            font.draw(g, "   NCAA Title!", x, y + lineHeight);
            break;

        case 3:
            drawTextPanel(g, "Strategies", top);
            y = top + lineHeight + (lineHeight >> 2);
            font.draw(g, "* Set in the menus", x, y);
            y += lineHeight + (lineHeight >> 2);
            font.draw(g, "* Direct your players", x, y);
            y += lineHeight + (lineHeight >> 2);
            font.draw(g, "* Play to your team's", x, y);
            y += lineHeight;
            font.draw(g, "   strengths", x, y);
            y = GameMIDlet.screenHeight - 9 - 72 + 4 - 12;
            font.draw(g, "* Exploit weaknesses", x, y);
            y += lineHeight;
            font.draw(g, "   of opponents", x, y);
            y += lineHeight + (lineHeight >> 2);
            font.draw(g, "* Change during game", x, y);
            y += lineHeight;
            font.draw(g, "   to confuse the", x, y);
            font.draw(g, "   other team!", x, y + lineHeight);
            break;

        case 4:
            drawTextPanel(g, "National Top 25", top);
            y = top + lineHeight + (lineHeight >> 2);
            font.draw(g, "* Win games with your", x, y);
            y += lineHeight;
            font.draw(g, "   favorite team", x, y);
            y += lineHeight + (lineHeight >> 2);
            font.draw(g, "* Send/View Scores to", x, y);
            y += lineHeight;
            font.draw(g, "   climb the ranks", x, y);
            y = GameMIDlet.screenHeight - 9 - 72 + 4 - 12;
            font.draw(g, "* Play more and have", x, y);
            y += lineHeight;
            font.draw(g, "   friends play to move", x, y);
            y += lineHeight;
            font.draw(g, "   your team up fast!", x, y);
            y += lineHeight + (lineHeight >> 2);
            font.draw(g, "* Rankings are both", x, y);
            font.draw(g, "   All-Time and Weekly", x, y + lineHeight);
            break;

        default:
            drawTextPanel(g, "Help", top);
            y = top + lineHeight + (lineHeight >> 2);
            font.draw(g, "* Learn about many", x, y);
            y += lineHeight;
            font.draw(g, "   ways to improve", x, y);
            y += lineHeight;
            font.draw(g, "   your hoop skills", x, y);
            y = GameMIDlet.screenHeight - 9 - 72 + 4 - 12;
            font.draw(g, "* Tips and strategies", x, y);
            y += lineHeight;
            font.draw(g, "   on beginner and", x, y);
            y += lineHeight;
            font.draw(g, "   advanced topics", x, y);
            y += lineHeight + (lineHeight >> 2);
            font.draw(g, "* Info on Fakes, alley-", x, y);
            font.draw(g, "   oops, and more!", x, y + lineHeight);
            break;
        }
    }

    private final void resetTransitionTimer(int i)
    {
        transitionTimer = 0;
    }

    private final void noopSecondary(int i)
    {
    }

    private final void noopMenuKey(int i, int j)
    {
    }

    private final synchronized void noopLoadHook()
    {
    }

    private final synchronized void noopSpeedHook()
    {
    }

    /**
     * Rewinds the shared stream to its start before decoding, so the same chunk can be decoded
     * again for the other team; a failed rewind is printed and decoding still goes ahead. The
     * palette stream is built from the raw chunk bytes, the two kit colors and the home flag.
     */
    private final Image loadStreamImage(byte abyte0[], DataInputStream datainputstream, int i, int j, boolean flag)
    {
        try
        {
            datainputstream.reset();
        }
        catch(Throwable throwable)
        {
            throwable.printStackTrace();
        }
        return ImageDecoder.decode(GameResources.buildPaletteStream(abyte0, i, j, flag), datainputstream);
    }

    private final void initMenus()
    {
    }

    private final void releaseMenus()
    {
    }

    /**
     * Removes each of the six menu commands that exists; closeMenu calls it whenever a menu is
     * left.
     */
    public void releaseCommands()
    {
        if(mainCommands[0] != null)
            display.removeCommand(mainCommands[0]);
        if(mainCommands[1] != null)
            display.removeCommand(mainCommands[1]);
        if(listCommands[0] != null)
            display.removeCommand(listCommands[0]);
        if(listCommands[1] != null)
            display.removeCommand(listCommands[1]);
        if(dialogCommands[0] != null)
            display.removeCommand(dialogCommands[0]);
        if(dialogCommands[1] != null)
            display.removeCommand(dialogCommands[1]);
    }

    /**
     * Enters the menu state directly instead of through queuedState, so paint runs no closeMenu or
     * switch logic for this change.
     */
    private final void enterMenuState()
    {
        gameState = 3;
        queuedState = -1;
        repaintNeeded = true;
    }

    /**
     * Clears every pending input flag, so a key press made on one menu is never acted on by the
     * next.
     */
    private final void closeMenu()
    {
        menuScene.onHide();
        softKeyPending = false;
        backPending = false;
        drawScreen = false;
        leftPending = false;
        rightPending = false;
        releaseCommands();
    }

    /**
     * Input flags are set by key handlers and acted on here, during the menu state's frame update, so
     * that menu changes happen in one place.
     */
    private final void handlePendingInput(int i, int j)
    {
        // A key other than select, left or right sets drawScreen. The menu scene is then hidden
        // and given one frame update with the frame arguments.
        if(drawScreen)
        {
            drawScreen = false;
            menuScene.onHide();
            menuScene.onFrame(i, j);
        }
        if(softKeyPending)
        {
            softKeyPending = false;
            // Dialog-style levels pass -1 and are handled by level; list levels pass the code of
            // the item at index saveCount.
            if(hasSoftKeyOverlay())
                handleSoftKey(-1);
            else
                handleSoftKey(menuItemIndex[store.saveCount]);
        }
        // backPending is not cleared here. It stays set until closeMenu runs as part of the move
        // that handleBack queues.
        if(backPending)
            handleBack();
        // Left and right change values only on list screens; on dialog-style levels they are
        // ignored.
        if(leftPending)
        {
            leftPending = false;
            if(!hasSoftKeyOverlay())
                adjustSelection(menuItemIndex[store.saveCount], -1);
        }
        if(rightPending)
        {
            rightPending = false;
            if(!hasSoftKeyOverlay())
                adjustSelection(menuItemIndex[store.saveCount], 1);
        }
    }

    /**
     * The backdrop comes first, then the dialog, then the extras drawn on top of it.
     */
    private final void paintAll(Graphics g)
    {
        paintOverlay(g);
        dialogPanel.paint(g);
        drawMenuExtras(g);
    }

    /**
     * Skipped while running is still set. It is also skipped on the first paint after the level
     * changes, when it only records the new level, so the extras appear from the following paint.
     */
    public final void drawMenuExtras(Graphics g)
    {
        if(running)
            return;
        if(lastGameState != store.getLevel())
        {
            lastGameState = store.getLevel();
            return;
        }
        // Levels 3, 4, 5 and 8 show the matchup. Under it level 3 adds the scrolling ticker, level
        // 4 the season record and level 5 the message lines.
        switch(store.getLevel())
        {
        case 3:
            drawMatchup(g);
            drawTicker(g);
            break;

        case 4:
            drawMatchup(g);
            drawSeasonRecord(g);
            break;

        case 5:
            drawMatchup(g);
            drawMessages(g);
            break;

        case 8:
            drawMatchup(g);
            break;

        case 10:
        case 11:
            drawTeamRatings(g);
            break;

        case 12:
            // Levels 12 and 13 draw the stat bar for index saveCount, for the season team in
            // season play and for the exhibition focus team otherwise. The last argument is 2 for
            // level 12 and 1 for level 13.
            if(userControlsGame)
                gameplay.drawPlayerStatBar(g, store.saveCount, false, resources.recordBook.seasonTeam, 2);
            else
                gameplay.drawPlayerStatBar(g, store.saveCount, false, resources.recordBook.focusIndex, 2);
            break;

        case 13:
            if(userControlsGame)
                gameplay.drawPlayerStatBar(g, store.saveCount, false, resources.recordBook.seasonTeam, 1);
            else
                gameplay.drawPlayerStatBar(g, store.saveCount, false, resources.recordBook.focusIndex, 1);
            break;

        case 27:
            // The champion image appears only when more than 15 games were played and the user
            // side beat the CPU.
            if(resources.recordBook.gamesPlayed > 15 && resources.userTeam.score > resources.cpuTeam.score)
                drawMenuImage(g);
            break;
        }
    }

    private final void drawMenuImage(Graphics g)
    {
        g.drawImage(resources.championImage, GameMIDlet.screenWidth >> 1, GameMIDlet.screenHeight - 10, 33);
    }

    /**
     * Scrolls statusText from right to left, 4 pixels per paint, over a black band 20 pixels above
     * the bottom. With a width of 176 and text 100 pixels wide, the paint at offset 280 draws at
     * -104, past -100, so the offset resets and the text comes in again from the right edge.
     */
    private final void drawTicker(Graphics g)
    {
        int i = GameMIDlet.screenWidth - scrollOffset;
        int j = (GameMIDlet.screenHeight - resources.font.height() - 1) - 20;
        g.setColor(0);
        g.fillRect(0, j - 1, GameMIDlet.screenWidth, resources.font.height() + 2);
        scrollOffset += 4;
        if(i < 0 - resources.font.width(statusText))
            scrollOffset = 0;
        resources.font.draw(g, statusText, i, j);
    }

    /**
     * Shows the season record and the next opponent from rosterSlot, each centered, starting at y
     * 17 plus four menu-font lines.
     */
    private final void drawSeasonRecord(Graphics g)
    {
        byte subKind = resources.recordBook.gamesPlayed;
        int l1 = 17 + 4 * menuFont.getHeight();
        int i2 = rosterSlot(subKind);
        String aobj[] = {
            String.valueOf(resources.recordBook.wins), String.valueOf(resources.recordBook.gamesPlayed - resources.recordBook.wins)
        };
        String aobj1[] = {
            resources.teamData[i2].name
        };
        String s2 = ResourceLoader.getFormattedString(125, aobj);
        String s3 = ResourceLoader.getFormattedString(126, aobj1);
        resources.font.draw(g, s2, (screenWidth >> 1) - (resources.font.width(s2) >> 1), l1);
        resources.font.draw(g, s3, (screenWidth >> 1) - (resources.font.width(s3) >> 1), l1 + resources.font.height() + 1);
    }

    /**
     * Each entry of GameResources.MESSAGES is centered on its own line, one font height plus 1
     * pixel apart.
     */
    private final void drawMessages(Graphics g)
    {
        int i1 = 17 + 4 * menuFont.getHeight();
        for(int i = 0; i < GameResources.MESSAGES.length; i++)
            resources.font.draw(g, GameResources.MESSAGES[i], (screenWidth >> 1) - (resources.font.width(GameResources.MESSAGES[i]) >> 1), (i1 + (resources.font.height() + 1) * i) - 0);

    }

    /**
     * Select comes from key 53 (KEY_NUM5) or game action FIRE, left from key 52 or LEFT, and right
     * from key 54 or RIGHT. Other keys go to the menu scene, except that on level 19 a down press
     * (key 56 or DOWN) at the end of the text queues the back move.
     */
    private final void handleKeyAction(int i, int j)
    {
        int k = resolveKey(i, j);
        if(i == 53 || j == 8)
        {
            softKeyPending = true;
        } else
        if(k == 52 || k == 2)
            leftPending = true;
        else
        if(k == 54 || k == 5)
            rightPending = true;
        else
        {
            drawScreen = true;
            if(store.getLevel() == 19 && (k == 56 || k == 6) && dialogPanel.isAtEnd())
                backPending = true;
            else
                menuScene.onKeyPressed(i, j);
        }
    }

    private final void noopPlayKey(int i, int j)
    {
    }

    public final void noopEnter()
    {
    }

    public final void noopExit()
    {
    }

    /**
     * These levels are single dialogs rather than lists: OK sends -1 to handleSoftKey, and left
     * and right are ignored.
     */
    private final boolean hasSoftKeyOverlay()
    {
        switch(store.getLevel())
        {
        case 6:
        case 7:
        case 10:
        case 11:
        case 19:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
            return true;

        default:
            return false;
        }
    }

    /**
     * Setting 8 is set to 1, and action 5 then loads state 33 after closing the menu.
     */
    private final void submitToTop25()
    {
        store.saveSetting(8, 1);
        pendingAction = 5;
    }

    /**
     * i is either -1 from a dialog level, which is then handled by level, or the code of the
     * chosen list item taken from menuItemIndex.
     */
    private final void handleSoftKey(int i)
    {
        switch(i)
        {
        case -1:
            switch(store.getLevel())
            {
            // Confirming on level 6 ends the current season and opens the season team menu (state
            // 5).
            case 6:
                resources.recordBook.seasonOver = true;
                store.saveSetting(5, 1);
                goToStateLater(5);
                break;

            case 7:
                // Level 7 leaves season play: the exhibition teams are restored, the exit counters
                // reset and state 3 is loaded.
                userControlsGame = false;
                resources.userTeam.selected = resources.recordBook.focusIndex;
                resources.cpuTeam.selected = resources.recordBook.selectedIndex;
                prepareGameExit();
                goToStateLater(3);
                break;

            case 10:
            case 11:
                goToStateLater(9);
                break;

            case 19:
                handleBack();
                break;

            case 21:
            case 29:
                // The result and personal-bests screens restore the exhibition teams and submit
                // through action 5.
                userControlsGame = false;
                resources.userTeam.selected = resources.recordBook.focusIndex;
                resources.cpuTeam.selected = resources.recordBook.selectedIndex;
                submitToTop25();
                break;

            // After the Season Update screen, teams that played fewer than 10 games go to the results.
            // Teams with a seed go to Selection Sunday. Otherwise the season ends and state 25
            // is shown.
            case 22:
                if(resources.recordBook.gamesPlayed < 10)
                {
                    goToStateNow(21);
                } else
                if(resources.recordBook.seed != -1)
                {
                    goToStateNow(24);
                } else
                {
                    resources.recordBook.seasonOver = true;
                    store.saveSetting(5, 1);
                    goToStateNow(25);
                }
                break;

            case 23:
                // After 14 games the Final Four screen follows; otherwise the result screen does.
                if(resources.recordBook.gamesPlayed == 14)
                    goToStateLater(26);
                else
                    goToStateLater(21);
                break;

            case 24:
                goToStateLater(21);
                break;

            case 25:
                goToStateLater(26);
                break;

            case 26:
                // From the Final Four screen a finished season goes to the champions screen, and a
                // season still in play goes to the result screen.
                if(resources.recordBook.seasonOver)
                    goToStateLater(27);
                else
                    goToStateLater(21);
                break;

            case 27:
                goToStateLater(21);
                break;

            case 28:
                // Elimination by game 14 leads to the Final Four screen; after that it goes
                // straight to the champions screen.
                if(resources.recordBook.gamesPlayed <= 14)
                    goToStateLater(26);
                else
                    goToStateLater(27);
                break;
            }
            break;

        // Codes 0, 7, 14 and 15 all clear setting 6 and load state 30. Code 16 sets it to 1
        // instead, so onEnter restores the saved dialog layout.
        case 0:
            store.saveSetting(6, 0);
            goToStateLater(30);
            break;

        case 1:
        // Codes 1, 2, 4 and 5 step their value forward, the same as a right press.
        case 2:
        case 4:
        case 5:
            adjustSelection(i, 1);
            break;

        case 3:
            // Code 3 (exhibition) saves store.saveCount in pendingScores[level - 1] and sets
            // difficultyLevel 8 and base 14 before opening the strategy menu; code 9 (season) uses
            // 4 and 15. handleBack returns from the strategy menu to state difficultyLevel, so 8
            // goes back to the exhibition menu and 4 to the season menu.
            store.pendingScores[store.level - 1] = store.saveCount;
            store.pendingScores[8] = 0;
            difficultyLevel = 8;
            store.saveSetting(7, 0);
            difficultyBase = 14;
            goToStateLater(9);
            break;

        case 6:
            // Code 6 starts a fresh season for the chosen team, which also saves the settings,
            // before loading state 30.
            startNewSeason(resources.recordBook.seasonTeam);
            store.saveSetting(6, 0);
            goToStateLater(30);
            break;

        case 7:
            store.saveSetting(6, 0);
            goToStateLater(30);
            break;

        case 8:
            // Code 8 opens the new-season confirm screen.
            goToStateLater(6);
            store.saveSetting(6, 0);
            break;

        case 9:
            store.pendingScores[8] = 0;
            difficultyLevel = 4;
            store.saveSetting(7, 0);
            difficultyBase = 15;
            goToStateLater(9);
            break;

        case 10:
            // Codes 10 to 13 open the four strategy sub-screens, states 13, 12, 10 and 11.
            goToStateLater(13);
            break;

        case 11:
            goToStateLater(12);
            break;

        case 12:
            goToStateLater(10);
            break;

        case 13:
            goToStateLater(11);
            break;

        case 14:
            store.saveSetting(6, 0);
            goToStateLater(30);
            break;

        case 15:
            store.saveSetting(6, 0);
            goToStateLater(30);
            break;

        case 16:
            store.saveSetting(6, 1);
            goToStateLater(30);
            break;
        }
    }

    /**
     * handleBack uses this as the target from the strategy menu: 3 when setting 7 is 1, otherwise
     * difficultyLevel, which codes 3 and 9 set to 8 or 4.
     */
    private final int effectiveSpeed()
    {
        if(store.getSetting(7) == 1)
            return 3;
        return difficultyLevel;
    }

    /**
     * Back moves depend on the level. The season and exhibition menus return to state 3, the
     * strategy screens step back one level, the about screen goes to 14 and the result screen goes
     * to personal bests.
     */
    private final void handleBack()
    {
        switch(store.getLevel())
        {
        case 4:
            userControlsGame = false;
            resources.userTeam.selected = resources.recordBook.focusIndex;
            resources.cpuTeam.selected = resources.recordBook.selectedIndex;
            goToStateLater(3);
            break;

        case 5:
            userControlsGame = false;
            goToStateLater(3);
            break;

        case 6:
            goToStateLater(4);
            break;

        case 7:
            goToStateLater(3);
            break;

        case 8:
            goToStateLater(3);
            break;

        case 9:
            goToStateLater(effectiveSpeed());
            break;

        case 10:
        case 11:
            goToStateLater(9);
            break;

        case 19:
            goToStateLater(14);
            break;

        case 21:
            goToStateLater(29);
            break;

        case 29:
            // From personal bests, season play with the season still open (setting 5 is 0) returns
            // to the season menu. Anything else goes back to state 3 with the exhibition teams
            // restored.
            if(userControlsGame && store.getSetting(5) == 0)
            {
                userControlsGame = false;
                goToStateLater(4);
            } else
            {
                userControlsGame = false;
                resources.userTeam.selected = resources.recordBook.focusIndex;
                resources.cpuTeam.selected = resources.recordBook.selectedIndex;
                goToStateLater(3);
            }
            break;
        }
    }

    /**
     * Adding playerIndex before the modulo keeps the index non-negative: with 20 teams, stepping
     * back from 0 gives (0 - 1 + 20) % 20 = 19. The changed list item is then rebuilt and the list
     * refreshed with scrollBy(0).
     */
    private final void adjustSelection(int i, int j)
    {
        switch(i)
        {
        case 1:
            resources.recordBook.focusIndex = (resources.recordBook.focusIndex + j + resources.playerIndex) % resources.playerIndex;
            resources.userTeam.selected = resources.recordBook.focusIndex;
            resources.nameBuffer.setLength(0);
            resources.nameBuffer.append(ResourceLoader.getString(30));
            resources.nameBuffer.append(bracketName(resources.teamData[resources.recordBook.focusIndex].name));
            dialogPanel.addItem(1, null, resources.nameBuffer.toString(), 0);
            dialogPanel.scrollBy(0);
            break;

        case 2:
            resources.recordBook.selectedIndex = (resources.recordBook.selectedIndex + j + resources.playerIndex) % resources.playerIndex;
            resources.cpuTeam.selected = resources.recordBook.selectedIndex;
            resources.nameBuffer.setLength(0);
            resources.nameBuffer.append(ResourceLoader.getString(32));
            resources.nameBuffer.append(bracketName(resources.teamData[resources.recordBook.selectedIndex].name));
            dialogPanel.addItem(2, null, resources.nameBuffer.toString(), 0);
            dialogPanel.scrollBy(0);
            break;

        case 4:
            // The side choice toggles whatever the direction, since it has only two values.
            if(resources.recordBook.sideChoice == 0)
                resources.recordBook.sideChoice = 1;
            else
                resources.recordBook.sideChoice = 0;
            resources.nameBuffer.setLength(0);
            resources.nameBuffer.append(ResourceLoader.getString(76));
            resources.nameBuffer.append(" ");
            resources.nameBuffer.append(bracketName(ResourceLoader.getString(77 + resources.recordBook.sideChoice)));
            dialogPanel.addItem(4, null, resources.nameBuffer.toString(), 0);
            dialogPanel.scrollBy(0);
            break;

        case 5:
            resources.recordBook.seasonTeam = (resources.recordBook.seasonTeam + j + resources.playerIndex) % resources.playerIndex;
            dialogPanel.addItem(0, null, new StringBuffer().append(ResourceLoader.getString(30)).append(bracketName(resources.teamData[resources.recordBook.seasonTeam].name)).toString(), 0);
            dialogPanel.scrollBy(0);
            break;
        }
    }

    /**
     * Also removes the in-game primary and help commands. Action 3 stops gameplay and resets the
     * exit counters before loading nextState.
     */
    public final void goToStateNow(int i)
    {
        if(primaryCommand != null)
            display.removeCommand(primaryCommand);
        if(helpCommand != null)
            display.removeCommand(helpCommand);
        nextState = i;
        pendingAction = 3;
    }

    /**
     * Action 4 closes the menu before loading nextState.
     */
    private final void goToStateLater(int i)
    {
        nextState = i;
        pendingAction = 4;
    }

    public GameResources getResources()
    {
        return resources;
    }

    /**
     * Copies the text into a new String, and null clears it. showFinalScore treats null and empty
     * the same way.
     */
    public void setAnnouncement(String s)
    {
        if(s == null)
            announcement = null;
        else
            announcement = new String(s);
    }

    /**
     * Null or empty falls back to string 177, so drawTicker always has text to scroll.
     */
    public void setSubtitle(String s)
    {
        if(s == null || s != null && s.length() == 0)
            statusText = new String(ResourceLoader.getString(177));
        else
            statusText = new String(s);
    }

    /**
     * Plans a new season for team i in recordBook and saves it. Slots 0 to 9 hold the ten
     * regular-season opponents and slots 10 to 19 the later opponents that rosterSlot picks from.
     * Every search starts at a random index and walks forward with wrap-around until a team passes
     * its tests, so each search needs enough eligible teams to finish.
     */
    public final void startNewSeason(int i)
    {
        Slot teamdata = resources.teamData[i];
        store.saveSetting(5, 0);
        resources.recordBook.seasonTeam = i;
        resources.recordBook.seasonOver = false;
        resources.recordBook.wins = 0;
        resources.recordBook.gamesPlayed = 0;
        resources.recordBook.seed = -1;
        // power, 0 to 7, picks the home-court pattern that assignHomeAway uses in the regular
        // season.
        resources.recordBook.power = (byte)resources.randomInt(8);
        // All twenty slots start at -1, so the exclusion checks below never match a team left over
        // from an earlier season.
        for(int l = 0; l < 20; l++)
            resources.recordBook.slots[l] = -1;

        int j4 = teamdata.conference;
        // non-conference games
        for(int i1 = 0; i1 < 10; i1++)
        {
            boolean flag1 = false;
            int j6 = resources.randomInt(resources.playerIndex);
            while(!flag1) 
            {
                if(++j6 >= resources.playerIndex)
                    j6 = 0;
                // A pick must be outside the team's conference, must not be its rival and must not
                // already be in an earlier slot of this loop. The team itself is in its own
                // conference, so it never qualifies.
                if(resources.teamData[j6].conference != j4 && j6 != teamdata.rivalIndex)
                {
                    boolean flag2 = true;
                    for(int k2 = 0; k2 < i1; k2++)
                        if(resources.recordBook.slots[k2] == j6)
                            flag2 = false;

                    if(flag2)
                    {
                        resources.recordBook.slots[i1] = j6;
                        flag1 = true;
                    }
                }
            }

        }

        // The rival, when there is one, becomes the first game and replaces the first random pick;
        // it was excluded above, so it does not also appear in another non-conference slot.
        if(teamdata.rivalIndex != -1)
            resources.recordBook.slots[0] = teamdata.rivalIndex;
        // conference games fill the end of the regular season
        int j5 = 0;
        // Up to 10 other teams of the same conference are collected into recentTeams in table
        // order.
        for(int j3 = 0; j3 < resources.playerIndex; j3++)
            if(j3 != i && resources.teamData[j3].conference == j4 && j5 < 10)
            {
                recentTeams[j5] = j3;
                j5++;
            }

        // j5 random swaps shuffle them. Then, when the partner team is among them but not last, it
        // is swapped to the end, so it becomes the final regular-season game in slot 9.
        for(int l1 = 0; l1 < j5; l1++)
        {
            int j1 = resources.randomInt(j5);
            int k1 = resources.randomInt(j5);
            int k3 = recentTeams[j1];
            recentTeams[j1] = recentTeams[k1];
            recentTeams[k1] = k3;
        }

        for(int i2 = 0; i2 < j5 - 1; i2++)
            if(teamdata.partner == recentTeams[i2])
            {
                int i3 = recentTeams[i2];
                recentTeams[i2] = recentTeams[j5 - 1];
                recentTeams[j5 - 1] = i3;
                break;
            }

        // The conference games overwrite the last j5 slots: with 4 conference mates they fill
        // slots 6 to 9. With 10 they fill every slot, the rival's slot included.
        for(int j2 = 0; j2 < j5; j2++)
            resources.recordBook.slots[j2 + (10 - j5)] = recentTeams[j2];

        // top seeded teams, sorted by strength into slots 17, 16, 18, 19
        int l2 = 17;
        int k4 = 0;
        int j7 = 0;
        int i7 = 0;
        boolean flag3 = false;
        // A candidate's strength is the sum of its 12 ratings. Above 69 it is taken with a 75%
        // chance, from 63 to 69 with 15% until one such team is taken and 3% after that, and below
        // 63 never. Teams already in slots 0 to 9 are not excluded.
        int l6 = resources.randomInt(resources.playerIndex);
        while(!flag3) 
        {
            if(++l6 >= resources.playerIndex)
                l6 = 0;
            if(l6 != i && l6 != resources.recordBook.slots[17] && l6 != resources.recordBook.slots[16] && l6 != resources.recordBook.slots[18])
            {
                Slot other = resources.teamData[l6];
                int k5 = 0;
                for(int l4 = 0; l4 < 12; l4++)
                    k5 += other.ratings[l4];

                int k6;
                if(k5 > 69)
                    k6 = 75;
                else
                if(k5 > 62)
                {
                    if(i7 == 0)
                        k6 = 15;
                    else
                        k6 = 3;
                } else
                {
                    k6 = 0;
                }
                if(resources.randomInt(100) < k6)
                {
                    resources.recordBook.slots[l2] = l6;
                    // score adds 0 to 7 of random noise to the rating sum and orders the picks: k4
                    // and j7 track the best two, kept in slots 17 and 16. A newer pick that beats
                    // one of them pushes the displaced team down into the slot being filled. The
                    // pick for slot 19 leaves slot 18 alone, so 18 and 19 are not ordered.
                    int score = k5 + resources.randomInt(8);
                    if(k6 < 20)
                        i7 = 1;
                    if(l2 == 17)
                    {
                        k4 = score;
                        l2 = 16;
                    } else
                    if(l2 == 16)
                    {
                        if(score > k4)
                        {
                            resources.recordBook.slots[l2] = resources.recordBook.slots[17];
                            resources.recordBook.slots[17] = l6;
                            j7 = k4;
                            k4 = score;
                        } else
                        {
                            resources.recordBook.slots[l2] = l6;
                            j7 = score;
                        }
                        l2 = 18;
                    } else
                    {
                        if(score > k4)
                        {
                            resources.recordBook.slots[l2] = resources.recordBook.slots[16];
                            resources.recordBook.slots[16] = resources.recordBook.slots[17];
                            resources.recordBook.slots[17] = l6;
                            j7 = k4;
                            k4 = score;
                        } else
                        if(score > j7)
                        {
                            resources.recordBook.slots[l2] = resources.recordBook.slots[16];
                            resources.recordBook.slots[16] = l6;
                            j7 = score;
                        } else
                        {
                            resources.recordBook.slots[l2] = l6;
                        }
                        if(l2 == 18)
                            l2 = 19;
                        else
                            flag3 = true;
                    }
                    // After each accepted pick the walk restarts from a new random team.
                    l6 = resources.randomInt(resources.playerIndex);
                }
            }
        }

        // slots 15 and 14, from two other conferences
        int slot = 15;
        int best = 0;
        int firstConference = -1;
        boolean done = false;
        // The two teams must differ from the user's conference and from each other's. Above 62 the
        // chance is 75%; from 51 to 62 it is 10% for slot 15 and 25% for slot 14. If the second
        // pick is stronger the two swap, so slot 15 holds the stronger team.
        int i6 = resources.randomInt(resources.playerIndex);
        while(!done) 
        {
            if(++i6 >= resources.playerIndex)
                i6 = 0;
            if(i6 != i && i6 != resources.recordBook.slots[17] && i6 != resources.recordBook.slots[16] && i6 != resources.recordBook.slots[18] && i6 != resources.recordBook.slots[15])
            {
                Slot other = resources.teamData[i6];
                if(other.conference != teamdata.conference && other.conference != firstConference)
                {
                    int l5 = 0;
                    for(int i5 = 0; i5 < 12; i5++)
                        l5 += other.ratings[i5];

                    int chance;
                    if(l5 > 62)
                        chance = 75;
                    else
                    if(l5 > 50)
                    {
                        if(slot == 15)
                            chance = 10;
                        else
                            chance = 25;
                    } else
                    {
                        chance = 0;
                    }
                    if(resources.randomInt(100) < chance)
                    {
                        resources.recordBook.slots[slot] = i6;
                        if(slot == 15)
                        {
                            best = l5;
                            firstConference = other.conference;
                            slot = 14;
                        } else
                        {
                            if(l5 > best)
                            {
                                resources.recordBook.slots[slot] = resources.recordBook.slots[15];
                                resources.recordBook.slots[15] = i6;
                            } else
                            {
                                resources.recordBook.slots[slot] = i6;
                            }
                            done = true;
                        }
                        i6 = resources.randomInt(resources.playerIndex);
                    }
                }
            }
        }

        // slots 12, 13 and 11
        int slot2 = 12;
        int best2 = 0;
        int l3 = -1;
        boolean done2 = false;
        // Three picks, each outside the user's conference and the first pick's conference, taken
        // 75% of the time above 62 and 50% from 51 to 62. Whenever a later pick is stronger than
        // best2 it takes slot 12 and the previous holder moves down, so slot 12 ends with the
        // strongest; l3 keeps the first pick's conference.
        int j8 = resources.randomInt(resources.playerIndex);
        while(!done2) 
        {
            if(++j8 >= resources.playerIndex)
                j8 = 0;
            if(j8 != i && j8 != resources.recordBook.slots[17] && j8 != resources.recordBook.slots[16] && j8 != resources.recordBook.slots[18] && j8 != resources.recordBook.slots[15] && j8 != resources.recordBook.slots[14] && j8 != resources.recordBook.slots[12] && j8 != resources.recordBook.slots[13])
            {
                Slot other = resources.teamData[j8];
                if(other.conference != teamdata.conference && other.conference != l3)
                {
                    int sum = 0;
                    for(int k5 = 0; k5 < 12; k5++)
                        sum += other.ratings[k5];

                    int chance;
                    if(sum > 62)
                        chance = 75;
                    else
                    if(sum > 50)
                        chance = 50;
                    else
                        chance = 0;
                    if(resources.randomInt(100) < chance)
                    {
                        resources.recordBook.slots[slot2] = j8;
                        if(slot2 == 12)
                        {
                            best2 = sum;
                            l3 = other.conference;
                            slot2 = 13;
                        } else
                        {
                            if(sum > best2)
                            {
                                resources.recordBook.slots[slot2] = resources.recordBook.slots[12];
                                resources.recordBook.slots[12] = j8;
                                best2 = sum;
                            } else
                            {
                                resources.recordBook.slots[slot2] = j8;
                            }
                            if(slot2 == 13)
                                slot2 = 11;
                            else
                                done2 = true;
                        }
                        j8 = resources.randomInt(resources.playerIndex);
                    }
                }
            }
        }

        // slot 10, a weaker team
        int slot3 = 10;
        boolean done3 = false;
        // The slot 10 team must avoid the user's team, slots 11 to 19 and the same two
        // conferences. Rating sums from 36 to 50 are taken 75% of the time, 51 to 66 only 20%, and
        // any other sum never. rosterSlot gives slot 10 to seeds below 4.
        int k = resources.randomInt(resources.playerIndex);
        while(!done3) 
        {
            if(++k >= resources.playerIndex)
                k = 0;
            if(k != i)
            {
                boolean flag4 = true;
                for(int l7 = 11; l7 < 20; l7++)
                    if(k == resources.recordBook.slots[l7])
                    {
                        flag4 = false;
                        break;
                    }

                if(flag4)
                {
                    Slot other = resources.teamData[k];
                    if(other.conference != teamdata.conference && other.conference != l3)
                    {
                        int sum = 0;
                        for(int l5 = 0; l5 < 12; l5++)
                            sum += other.ratings[l5];

                        int chance;
                        if(sum > 66)
                            chance = 0;
                        else
                        if(sum > 50)
                            chance = 20;
                        else
                        if(sum > 35)
                            chance = 75;
                        else
                            chance = 0;
                        if(resources.randomInt(100) < chance)
                        {
                            resources.recordBook.slots[slot3] = k;
                            done3 = true;
                        }
                    }
                }
            }
        }

        // The new schedule is saved to the SETTINGS store at once.
        saveSettings();
    }

    /**
     * Maps a game number to the opponent's team index. Below 10 the regular-season slot comes from
     * recordBook.gamesPlayed. At 10 the choice depends on seed: above 10 gives slot 12, below 4 gives
     * slot 10, and anything else gives slot 11. Above 10, the value (i + 1) - 10 picks the slot: 3
     * gives 14, 4 gives 15, 5 gives 16, 6 gives 17, and anything else gives 13. For example, i =
     * 11 gives 2, which falls to slot 13.
     */
    private final int rosterSlot(int i)
    {
        int j;
        if(i < 10)
        {
            j = resources.recordBook.slots[resources.recordBook.gamesPlayed];
        } else
        if(i == 10)
        {
            // A seed above 10 meets the team in slot 12, the strongest of its group of three, and
            // a seed below 4 meets the slot 10 team, picked from weaker rating sums.
            if(resources.recordBook.seed > 10)
                j = resources.recordBook.slots[12];
            else
            if(resources.recordBook.seed < 4)
                j = resources.recordBook.slots[10];
            else
                j = resources.recordBook.slots[11];
        } else
        {
            switch((i + 1) - 10)
            {
            case 3:
                j = resources.recordBook.slots[14];
                break;

            case 4:
                j = resources.recordBook.slots[15];
                break;

            case 5:
                j = resources.recordBook.slots[16];
                break;

            case 6:
                j = resources.recordBook.slots[17];
                break;

            default:
                j = resources.recordBook.slots[13];
                break;
            }
        }
        return j;
    }

    /**
     * Puts the season team on the active side and the current game's opponent on the other. It
     * then decides home court for the season team's side and gives the other side the opposite.
     */
    public final void assignHomeAway()
    {
        byte byte0 = resources.recordBook.gamesPlayed;
        int i = resources.recordBook.seasonTeam;
        int j = rosterSlot(byte0);
        int k;
        if(resources.players[0].active)
        {
            resources.players[0].selected = i;
            resources.players[1].selected = j;
            k = 0;
        } else
        {
            resources.players[0].selected = j;
            resources.players[1].selected = i;
            k = 1;
        }
        boolean flag = false;
        if(byte0 < 10)
        {
            // Each of the four base patterns makes 5 of the 10 regular-season games home games,
            // and every one includes game 0. Powers 0 and 4 use the default pattern, 1 and 5 the
            // first case, 2 and 6 the second and 3 and 7 the third; powers above 3 flip the
            // result. For power 5 the season team is at home in games 1, 2, 5, 6 and 7.
            switch(resources.recordBook.power)
            {
            case 1:
            case 5:
                if(byte0 == 0 || byte0 == 3 || byte0 == 4 || byte0 == 8 || byte0 == 9)
                    flag = true;
                break;

            case 2:
            case 6:
                if(byte0 == 0 || byte0 == 2 || byte0 == 4 || byte0 == 5 || byte0 == 9)
                    flag = true;
                break;

            case 3:
            case 7:
                if(byte0 == 0 || byte0 == 4 || byte0 == 5 || byte0 == 7 || byte0 == 8)
                    flag = true;
                break;

            default:
                if(byte0 == 0 || byte0 == 1 || byte0 == 4 || byte0 == 5 || byte0 == 8)
                    flag = true;
                break;
            }
            if(resources.recordBook.power > 3)
                flag = !flag;
        } else
        {
            // In later games, home court depends on seed: the lower seed is, the more rounds the
            // team stays at home. In round 1 seed must be below 9, in round 2 below 5 and in
            // round 3 below 3. From round 4 on, only a seed of 1 plays at home.
            int l = (byte0 + 1) - 10;
            // For example, after 11 games l is 2, so a seed of 4 plays at home and a seed of 5
            // away.
            if(l == 1 && resources.recordBook.seed < 9 || l == 2 && resources.recordBook.seed < 5 || l == 3 && resources.recordBook.seed < 3 || l >= 4 && resources.recordBook.seed == 1)
                flag = true;
        }
        resources.players[k].atHome = flag;
        resources.players[1 - k].atHome = !flag;
    }

    /**
     * Advances one game. wins counts wins and gamesPlayed counts games played, so gamesPlayed - wins is
     * the number of losses. A loss after game 10, or any game past 15, marks the season as
     * finished (seasonOver = true).
     */
    public final void advanceSeason()
    {
        boolean flag = false;
        // The season team's side is the active one. A win needs a strictly higher score, so a tie
        // counts as a loss.
        if(resources.players[0].active)
        {
            if(resources.players[0].score > resources.players[1].score)
                flag = true;
        } else
        if(resources.players[1].score > resources.players[0].score)
            flag = true;
        resources.recordBook.gamesPlayed++;
        if(resources.recordBook.gamesPlayed > 15)
            resources.recordBook.seasonOver = true;
        if(flag)
            resources.recordBook.wins++;
        else
        {
            if(resources.recordBook.gamesPlayed > 10)
                resources.recordBook.seasonOver = true;
            // A loss that brings the count to 14 copies slot 15's team into slot 19, one of the
            // four names showFinalFour lists.
            if(resources.recordBook.gamesPlayed == 14)
                resources.recordBook.slots[19] = resources.recordBook.slots[15];
        }
        // After games 6 to 10 the win count sets seed, a value from 1 to 16, or -1 when there is
        // none. After game 10 the ranges are drawn at random. For example, 9 wins gives 2 to 4,
        // and 6 wins gives 11 to 15 only half of the time.
        if(resources.recordBook.gamesPlayed >= 6 && resources.recordBook.gamesPlayed <= 10)
        {
            byte byte0 = resources.recordBook.wins;
            int i = -1;
            // Game 6 uses the default table: 6 wins give seed 1, 4 or 5 give 8, and 2 or 3 give
            // 16. After game 7, more than 5 wins give 1, exactly 5 give 8 and 3 or 4 give 16.
            // After game 8, 4 wins give 16. After game 9, 7 or more give 1, 6 give 8 and 4 or 5
            // give 16. Fewer wins give -1.
            switch(resources.recordBook.gamesPlayed)
            {
            case 7:
                if(byte0 > 5)
                {
                    i = 1;
                    break;
                }
                if(byte0 == 5)
                {
                    i = 8;
                    break;
                }
                if(byte0 >= 3)
                    i = 16;
                break;

            case 8:
                if(byte0 > 5)
                {
                    i = 1;
                    break;
                }
                if(byte0 == 5)
                {
                    i = 8;
                    break;
                }
                if(byte0 > 3)
                    i = 16;
                break;

            case 9:
                if(byte0 > 6)
                {
                    i = 1;
                    break;
                }
                if(byte0 == 6)
                {
                    i = 8;
                    break;
                }
                if(byte0 > 3)
                    i = 16;
                break;

            case 10:
                // After game 10, 10 wins give seed 1, 8 wins give 3 to 6, 7 wins give 6 to 10, and
                // 5 wins give 15 or 16 with a one in eight chance.
                if(byte0 == 10)
                {
                    i = 1;
                    break;
                }
                if(byte0 == 9)
                {
                    i = 2 + resources.randomInt(3);
                    break;
                }
                if(byte0 == 8)
                {
                    i = 3 + resources.randomInt(4);
                    break;
                }
                if(byte0 == 7)
                {
                    i = 6 + resources.randomInt(5);
                    break;
                }
                if(byte0 == 6)
                {
                    if(resources.randomInt(2) == 0)
                        i = 11 + resources.randomInt(5);
                    break;
                }
                if(byte0 == 5 && resources.randomInt(8) == 0)
                    i = 15 + resources.randomInt(2);
                break;

            default:
                if(byte0 == 6)
                {
                    i = 1;
                    break;
                }
                if(byte0 > 3)
                {
                    i = 8;
                    break;
                }
                if(byte0 > 1)
                    i = 16;
                break;
            }
            // Any value above 16 falls back to -1, and a seed of -1 after game 10 ends the
            // season.
            if(i > 16)
                i = -1;
            resources.recordBook.seed = (byte)i;
            if(resources.recordBook.gamesPlayed == 10 && i == -1)
                resources.recordBook.seasonOver = true;
        }
        // Setting 5 mirrors seasonOver, and the whole record book is saved after every game.
        if(resources.recordBook.seasonOver)
        {
            System.err.println("Setting season complete to TRUE!");
            store.saveSetting(5, 1);
        } else
        {
            System.err.println("Setting season complete to FALSE!");
            store.saveSetting(5, 0);
        }
        saveSettings();
    }

    /**
     * Sums the 12 ratings and maps the total to a tier from 1 to 10: above 74 is 10, 70 to 74 is
     * 9, 66 to 69 is 8, 63 to 65 is 7, 59 to 62 is 6, 55 to 58 is 5, 51 to 54 is 4, 46 to 50 is 3,
     * 41 to 45 is 2, and 40 or less is 1. A total of 64 gives tier 7, drawn as three full dots and
     * a half.
     */
    public final int ratingTier(int i)
    {
        Slot teamdata = resources.teamData[i];
        int k = 0;
        for(int l = 0; l < 12; l++)
            k += teamdata.ratings[l];

        int j;
        if(k > 74)
            j = 10;
        else
        if(k > 69)
            j = 9;
        else
        if(k > 65)
            j = 8;
        else
        if(k > 62)
            j = 7;
        else
        if(k > 58)
            j = 6;
        else
        if(k > 54)
            j = 5;
        else
        if(k > 50)
            j = 4;
        else
        if(k > 45)
            j = 3;
        else
        if(k > 40)
        {
            j = 2;
        } else
        {
            j = 1;
        }
        return j;
    }

    public final void resetSpeed()
    {
        speedMode = 0;
    }

    static final int top25Tables[][] = {
        {
            79, 88, 87
        }, {
            80, 88, 87
        }, {
            81, 85, 86
        }, {
            82, 85, 86
        }, {
            83, 85, 86
        }, {
            84, 85, 86
        }
    };
    /**
     * The state that runPendingAction loads for actions 3 and 4.
     */
    private int nextState;
    /**
     * 0 means nothing is queued; 1 to 6 are the requests runPendingAction understands.
     */
    private int pendingAction = 0;
    public Command primaryCommand = null;
    private Command cancelCommand = null;
    public Command helpCommand = null;
    private Command mainCommands[] = new Command[2];
    private Command listCommands[] = new Command[2];
    private Command dialogCommands[] = new Command[2];
    /**
     * x positions of the left and right 39-pixel team circles, set in loadStartupImages.
     */
    private int leftCircleX;
    private int rightCircleX;
    /**
     * Optional text shown before the final score; null or empty shows nothing.
     */
    private String announcement;
    private boolean audioEnabled = true;
    private boolean vibrationEnabled = true;
    private boolean backlightEnabled = true;
    /**
     * True from construction until the startup images are released; drawMenuExtras does nothing
     * meanwhile.
     */
    private boolean running;
    private GameplayScreen gameplay;
    /**
     * The active mode: -1 none, 0 play, 1 team-color loading, 2 startup loading, 3 menus.
     */
    private byte gameState;
    /**
     * -1 when no switch is pending; otherwise the state that paint switches to after drawing.
     */
    private byte queuedState;
    private GameResources resources;
    private SettingsStore store;
    private DialogPanel dialogPanel;
    private boolean repaintNeeded;
    /**
     * Maps each list position on the current menu to the code that handleSoftKey and
     * adjustSelection receive.
     */
    private int menuItemIndex[] = new int[5];
    /**
     * 0 is normal speed; modes 1 to 5 and 7 scale the step in onFrame while fastForward is set.
     */
    private int speedMode;
    private boolean fastForward;
    /**
     * Green and blue of the pulsing rating-dot color, kept between 64 and 255 by pulseShade.
     */
    public int shadeBlue;
    public int shadeGreen;
    /**
     * The sign of the 25-per-call change in pulseShade, flipped at each limit.
     */
    private int scrollDirection;
    /**
     * Set by onPause and cleared by onResume, so each of them does its work only once per pause.
     */
    private boolean paused2;
    /**
     * Holds the previous value of onFrame's second argument during play.
     */
    private int lastTouchY;
    /**
     * Static, and created in the constructor; its metrics set cellWidth and fontHeight.
     */
    private static Font menuFont = null;
    private int cellWidth;
    private int fontHeight;
    /**
     * True in season play and false in exhibition play; it decides which teams most screens show.
     */
    public boolean userControlsGame;
    /**
     * 8 after the exhibition strategy path and 4 after the season one; it is also the state
     * handleBack returns to from the strategy menu.
     */
    private int difficultyLevel;
    /**
     * 14 for exhibition and 15 for season; it sets the strategy menu's last item unless setting 7
     * forces 16.
     */
    private int difficultyBase;
    private String statusText;
    private int scrollOffset;
    /**
     * Input flags set by handleKeyAction and acted on in handlePendingInput; closeMenu clears them
     * all.
     */
    private boolean softKeyPending = false;
    private boolean backPending = false;
    private boolean drawScreen = false;
    private boolean leftPending = false;
    private boolean rightPending = false;
    private Image splashImage;
    private Image copyrightImage;
    private Image loadingImage;
    private Image titleImage;
    /**
     * Progress of loadAssets in steps of 5; values above 100 mean loading is done.
     */
    private int loadStep;
    private boolean loadingDone;
    /**
     * Time summed after startup loading finishes; once it passes 1000 the menu state is queued.
     */
    private int loadTimer;
    /**
     * The same role for the team-color loading before play.
     */
    private int transitionTimer;
    /**
     * The level seen on the previous drawMenuExtras call, -1 before the first call.
     */
    private int lastGameState = -1;
    /**
     * Scratch list of up to ten conference mates, used only by startNewSeason.
     */
    int recentTeams[] = new int[10];
}
