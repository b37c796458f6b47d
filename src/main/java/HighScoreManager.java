/*
 * Runs a score and online-leaderboard menu as a state machine and keeps the player's local data in
 * the "ml" record store. Input handlers only set `state`, `eventPending` or `optionSelected`.
 * `onFrame` then draws the pending screen through `renderScreen` and resets `state` to NOP. On a
 * confirmed selection it calls `advanceState`, which dispatches on `lastState`. Network steps go
 * through `sendRequest`, which builds a URL and form body and starts a thread running `run`. `run`
 * posts the request, and `parseResponse` plus `onRequestComplete` update fields and chain the next
 * request: login, then stats report, then leaderboard. `initialize` must run first, and
 * `loadGameData` must run before anything that reads `game`, `num` or `name`.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Implements `Runnable` so this same instance is the body of every network thread. `state`,
 * `message`, `netThread` and the request fields are therefore written both by that thread and by
 * the frame and command handlers.
 */
public class HighScoreManager implements CanvasListener, Board, Runnable {
  /**
   * Width of each `tableStats` row, filled by `parseLeaderboard` as cols, rows, users, user rank.
   */
  private final static int STAT_COLS = 4;
  /**
   * Upper bound on leaderboard lines kept per table. `parseLeaderboard` stops filling at this
   * count, and the views stop at the first row whose rank cell is null.
   */
  private final static int TABLE_ROWS = 26;

  /**
   * Request codes passed to `sendRequest`, kept in `requestAction2`, and handed back to
   * `parseResponse` and `onRequestComplete`.
   */
  private final static int REQ_CREATE_ACCOUNT = 1;
  private final static int REQ_LOGIN = 2;
  private final static int REQ_REPORT_STATS = 4;
  private final static int REQ_GET_LEADERBOARD = 5;

  /**
   * Positive states draw a titled text dialog. Negative states are lists or text entry, and
   * `renderScreen` finishes them with `DialogPanel.scrollBy(0)` instead of a text body. NOP means
   * nothing is waiting to be drawn.
   */
  private final static int STATE_NOP = 0;
  private final static int STATE_CREATE_ACCOUNT = 1;
  private final static int STATE_EXIT = 2;
  private final static int STATE_REQUEST_SENT = 3;
  private final static int STATE_LEADERS_VIEW = 4;
  private final static int STATE_CONFIRM_LOGOUT = 5;
  private final static int STATE_NOT_LOGGED_IN = 6;
  private final static int STATE_MESSAGE_ALERT = 7;
  private final static int STATE_RESPONSE_NOTICE = 8;
  private final static int STATE_CHIPS_VIEW = 9;
  private final static int STATE_COMMUNITY_MENU = -1;
  private final static int STATE_LOGIN_OPTIONS = -2;
  private final static int STATE_SELECT_LEADERS = -3;
  private final static int STATE_TEXT_INPUT = -4;

  /**
   * Returned by `parseLeaderboard` when a table has zero cols or rows or has no "table" node.
   */
  private final static int ERR_TABLE_PARSE = 10007;

  private GameScreen syncController;
  private ScriptScreen displayManager;
  private GameMIDlet midlet;
  private Command[] mainCommands = new Command[2];
  private Command[] resultCommands = new Command[2];
  private Command[] continueCommands = new Command[1];
  private Command[] backCommands = new Command[2];
  private Command[] closeCommands = new Command[1];
  private Command[] chipCommands = new Command[2];
  /**
   * Last "retc" value from a server reply, cut to a short. On a failed request, 100 or 200 make
   * `onRequestComplete` drop the stored name, phone and token.
   */
  private int m_retcode;

  private boolean accountCreated = false;
  /**
   * True while the leaderboard screens show the device's own `tableScores`. `submitOrLogin` clears
   * it, and the same screens then read server rows from `tableRows`.
   */
  private boolean localOnly = true;

  /**
   * `state` is the screen to draw on the next frame, and `lastState` the one on screen now.
   * `afterState` is where BACK and CANCEL lead from it.
   */
  private int state;
  private int lastState;
  private int afterState;
  /**
   * Pending action for `runPendingAction`: -1 after an EXIT command; 1 or 2 (set by the
   * create-account and exit states) are passed to `displayManager.selectOption`.
   */
  private int optionSelected = 0;
  /**
   * Set by OK or the confirm key; the next `onFrame` calls `advanceState` once and clears it.
   */
  private boolean eventPending;
  private String message = "";
  /**
   * Screen that STATE_RESPONSE_NOTICE moves to once the user confirms it.
   */
  private int stateForBack;
  // Text entry step: 152/153 ask for the user name, 154 for the phone (new account), 155 for the PIN (login)
  private int requestAction;
  private int selectedTable = 0;

  /**
   * Rows from the midlet, one per table. Element 0 of each row is the string id used as the table
   * title, and the row length minus 2 gives `numScores`.
   */
  private int[][] tableConfigs;
  /**
   * Indexed [table][slot][score] with two slots per table. `record` compares against slot 0 only
   * and moves the old best into slot 1.
   */
  private int[][][] tableScores;
  /**
   * Server leaderboard text, with an extra table at index `numTables` for chips leaders. Per row,
   * column 0 is the rank and 1 the user. Column 2 takes "chips" or "T-i-C-0", and C-n lands in
   * column n+2.
   */
  private String[][][] tableRows;
  // Per table: cols, rows, users, user rank
  private int[][] tableStats;

  private GameResources game;
  /**
   * Rank points per team index, seeded from `game.rankPoints` by `loadGameData`, raised by
   * `record(0, ...)` and zeroed after a stats report succeeds.
   */
  private int[] num;
  private String[] name;
  /**
   * Ten-slot list, highest first, that `updateTopScores` builds for upload. Slot 9 is always
   * overwritten with the last winner.
   */
  private int[] topScore = new int[10];
  private String[] topPlayer = new String[10];
  /**
   * Team credited by the most recent `record(0, ...)`; it is persisted, and `updateTopScores`
   * leaves it out of the ranked slots.
   */
  private int lastWinnerIndex;


  /**
   * Set by `onGameAction(1)`; the next `onFrame` runs `submitOrLogin` instead of drawing.
   */
  private boolean fillSubmit;
  private int numTables;
  private int numScores;
  /**
   * Set from "cn" and "cd" by `parseSettings`, which puts both to 100 if either key is missing.
   */
  private int cashAmount;
  private int cashDaily;
  /**
   * Chips since the last successful stats report. It is sent as "chips" and reset to 0 when
   * "reportStats" returns retc 0.
   */
  private int chipsWon;
  /**
   * `chipsTotal` comes from "gchips" and `totalChips` from "chips" in the leaderboard reply; the
   * chips view shows both.
   */
  private int chipsTotal;
  private int userCount;
  /**
   * Games counted by `record(-1, ...)` since the last successful report, sent as "ngame".
   */
  private int gameCount;
  private int totalChips;
  /**
   * Bit 1 is set after a successful create or login, and the whole value is reset to 0 on logout
   * or on choosing to create an account.
   */
  private int flags;

  /**
   * Set to 10204 when a login reply has no "tok", so `parseResponse` fails even with retc 0.
   */
  private int serverError;
  /**
   * Set to 10002 when the connection throws something other than an `IOException`.
   */
  private int connectError;
  /**
   * Text shown by STATE_MESSAGE_ALERT: the server "msg", a resource string, or the exception text.
   */
  private String m_msgstr;

  private String userName;
  /**
   * Entered at the phone step and sent as "ph" on account creation. A login leaves it as "-" if it
   * is still null.
   */
  private String m_passurl;
  /**
   * Session token from login. A non-empty token gives the community menu a fourth item and lets
   * `submitOrLogin` report stats directly.
   */
  private String m_token;


  private String m_passstr;
  /**
   * Set by CANCEL. `run` checks it under `synchronized(this)` before applying a reply.
   */
  private boolean m_cancelled;
  private String url;
  /**
   * Form body of the pending request. `run` posts it and clears it, and a null body makes the
   * request a GET.
   */
  private byte[] urlData;
  private int requestAction2;
  /**
   * Data `parseResponse` needs after the reply: Object[]{name, phone} for create and the name
   * alone for login.
   */
  private Object requestTag;
  /**
   * Server "hotc" text, shown as the subtitle and persisted in a fixed 256-char field.
   */
  private String hotMsg = "";

  /**
   * Tree filled by `buildStatsTree` and serialized into the report; `sendRequest` replaces it with
   * a fresh root afterwards.
   */
  private JsonNode m_treework;
  /**
   * Root of the last leaderboard reply; `parseLeaderboard` reads each table from it.
   */
  private JsonNode m_leadwork;
  /**
   * Thread of the latest request. While it is non-null, a new create or login request is refused.
   */
  private Thread netThread;
  private String requestURL;
  private String[] requestData;


  /**
   * Must be called before any other method. It sizes all score arrays from the midlet's table
   * configs, restores the record store, and builds the request URL parts.
   */
  public void initialize(GameMIDlet midlet1, ScriptScreen scriptScreen, GameScreen GameScreen1) {
    midlet = midlet1;
    displayManager = scriptScreen;
    syncController = GameScreen1;
    tableConfigs = midlet.getScoreTables();
    numTables = tableConfigs.length;
    // Row length minus 2; for example, a config row of length 5 gives `numScores` 3.
    numScores = tableConfigs[0].length - 1;
    numScores--;
    tableScores = new int[numTables][2][numScores];
    // One extra table index for chips leaders and two extra columns for rank and user.
    tableRows = new String[numTables + 1][TABLE_ROWS][numScores + 2];
    tableStats = new int[numTables + 1][STAT_COLS];
    lastWinnerIndex = 0;
    // Runs after the arrays are sized, because it fills `tableScores` by `numTables` and
    // `numScores`. A missing store leaves every value at its default.
    loadRecords();
    m_treework = new JsonNode(4);
    m_treework.name = "";
    ((NCAABasketball) midlet).setAnnouncement(userName);
    ((NCAABasketball) midlet).setSubtitle(hotMsg);
    // Built once; every request in `sendRequest` appends these fixed fragments.
    buildBaseUrl();
    buildUrlParams();

    fillSubmit = false;
    // Commands carry BACK, OK or CANCEL types because `onCommand` dispatches on type, not label.
    mainCommands[0] = new Command(ResourceLoader.getString(5), Command.BACK, 1);
    mainCommands[1] = new Command(ResourceLoader.getString(3), Command.OK, 1);

    resultCommands[0] = new Command(ResourceLoader.getString(5), Command.BACK, 1);
    resultCommands[1] = new Command(ResourceLoader.getString(173), Command.OK, 1);

    continueCommands[0] = new Command(ResourceLoader.getString(5), Command.BACK, 1);

    chipCommands[0] = new Command(ResourceLoader.getString(5), Command.BACK, 1);
    // Empty label with SCREEN type; `onCommand` has no SCREEN case, so pressing it does nothing.
    chipCommands[1] = new Command("", Command.SCREEN, 1);

    backCommands[0] = new Command(ResourceLoader.getString(5), Command.BACK, 1);
    backCommands[1] = new Command(ResourceLoader.getString(4), Command.OK, 1);

    closeCommands[0] = new Command(ResourceLoader.getString(6), Command.CANCEL, 1);
  }

  /**
   * Called by `onFrame` only when `state` is not NOP. It draws that screen, sets `afterState` for
   * BACK and CANCEL, and copies `state` into `lastState` so `advanceState` knows where a selection
   * came from.
   */
  public void renderScreen() {
    int titleId = 0;
    int menuLength = 0;

    // Text screens show `message` unless their case replaces it.
    String textLine = message;

    switch (state) {
      case STATE_TEXT_INPUT:
        // The entry dialog is titled by the string id in `requestAction`. The user-name steps 152
        // and 153 open the input with second argument 0, and the phone and PIN steps with 1.
        DialogPanel.showDialog(null, requestAction, 0, 0, 0, -1, -1);
        SettingsStore.setLabel(0, "");
        if (requestAction != 152 && requestAction != 153) {
          displayManager.show(3, 1, backCommands);
        }
        else {
          displayManager.show(3, 0, backCommands);
        }
        afterState = STATE_COMMUNITY_MENU;
        break;

      case STATE_SELECT_LEADERS: {
        // Local mode shows personal bests from `game`, so `loadGameData` must have run.
        if (localOnly == true) {
          this.showTeamSummary();
          afterState = STATE_COMMUNITY_MENU;
          break;
        }
        // Online, the list has one row per table plus two chip rows, at indexes `numTables` and
        // `numTables + 1`.
        menuLength = localOnly ? numTables : numTables + 2;
        DialogPanel.showList(menuLength, null, 141, 0, 0, 0, -1, -1);
        for (int i = 0; i < numTables; i++) {
          DialogPanel.addItem(i, null, ResourceLoader.getString(tableConfigs[i][0]), 0);
        }
        if (!localOnly) {
          DialogPanel.addItem(numTables, null, ResourceLoader.getString(171), 0);
          DialogPanel.addItem(numTables + 1, null, ResourceLoader.getString(172), 0);
        }
        displayManager.show(0, menuLength, mainCommands);
        // `advanceState` reads `SettingsStore.saveCount` as the chosen index, so it starts at 0
        // for each new list.
        SettingsStore.saveCount = 0;
        afterState = STATE_COMMUNITY_MENU;
        break;
      }

      // Index 0 leads to account creation (name, then phone) and index 1 to login (name, then
      // PIN), as `advanceState` maps them.
      case STATE_LOGIN_OPTIONS:
        menuLength = 2;
        DialogPanel.showList(menuLength, null, 141, 0, 0, 0, -1, -1);
        DialogPanel.addItem(0, null, ResourceLoader.getString(161), 0);
        DialogPanel.addItem(1, null, ResourceLoader.getString(162), 0);
        displayManager.show(0, menuLength, mainCommands);
        SettingsStore.saveCount = 0;
        afterState = STATE_EXIT;
        break;

      case STATE_COMMUNITY_MENU:
        menuLength = 3;
        // With a token the list has four entries, and index 2 (the user-name item) leads to logout
        // confirmation; `advanceState` sends other unmatched indexes to STATE_NOT_LOGGED_IN.
        if (m_token != null && m_token.length() > 0) {
          menuLength = 4;
        }
        DialogPanel.showList(menuLength, null, 141, 0, 0, 0, -1, -1);
        DialogPanel.addItem(0, null, ResourceLoader.getString(142), 0);
        DialogPanel.addItem(1, null, ResourceLoader.getString(144), 0);
        DialogPanel.addItem(2, null,
            ResourceLoader.getString(147) + " (" + userName + ")", 0);
        DialogPanel.addItem(menuLength - 1, null, ResourceLoader.getString(145), 0);
        displayManager.show(0, menuLength, mainCommands);
        SettingsStore.saveCount = 0;
        afterState = STATE_EXIT;
        break;

      // These states only queue a value for `runPendingAction`. STATE_EXIT also skips dialog
      // drawing below.
      case STATE_CREATE_ACCOUNT:
        optionSelected = 1;
        break;

      case STATE_EXIT:
        optionSelected = 2;
        break;

      case STATE_REQUEST_SENT:
        titleId = 148;
        textLine = ResourceLoader.getString(149);
        afterState = STATE_COMMUNITY_MENU;
        displayManager.show(1, 1, closeCommands);
        break;

      case STATE_LEADERS_VIEW:
        titleId = tableConfigs[selectedTable][0];
        if (numScores < 2) {
          textLine = "";
        }
        if (localOnly == true) {
          // Locally only slot 0, the best entry, is listed, followed by `chipsWon`.
          for (int i = 0; i < 1; i++) {
            textLine = textLine + (i + 1) + ". ";
            for (int j = 0; j < numScores; j++) {
              textLine = textLine + " " + tableScores[selectedTable][i][j] + " ";
            }
            textLine = textLine + "\\n";
          }
          textLine = textLine + "\\n" + ResourceLoader.getString(163) + ": " + chipsWon;
        }
        else {
          for (int i = 0; i < TABLE_ROWS; i++) {
            if (tableRows[selectedTable][i][0] == null) {
              break;
            }
            textLine =
                textLine + tableRows[selectedTable][i][0] + ". " + tableRows[selectedTable][i][1]
                + ": ";
            for (int j = 2; j < numScores + 2; j++) {
              // Tables 0 and 1 shorten numbers by digit count: "4567" gives "4K", "1234567" gives
              // "1M", and values under 4 digits show as they are.
              if (selectedTable == 0 || selectedTable == 1) {
                int m = tableRows[selectedTable][i][j].length();
                if (m < 4) {
                  textLine = textLine + tableRows[selectedTable][i][j] + "  ";
                }
                else if (m < 7) {
                  for (int k = 0; k < m - 3; k++) {
                    textLine = textLine + tableRows[selectedTable][i][j].charAt(k);
                  }
                  textLine = textLine + "K  ";
                }
                else if (m < 10) {
                  for (int k = 0; k < m - 6; k++) {
                    textLine = textLine + tableRows[selectedTable][i][j].charAt(k);
                  }
                  textLine = textLine + "M  ";
                }
                else {
                  for (int k = 0; k < m - 9; k++) {
                    textLine = textLine + tableRows[selectedTable][i][j].charAt(k);
                  }
                  textLine = textLine + "B  ";
                }
              }
              else {
                textLine = textLine + tableRows[selectedTable][i][j] + "  ";
              }
            }
            textLine = textLine + "\\n";
          }
          // Summary string 168 for tables 0 and 1 and 167 for others, filled with the user's rank
          // and then the user count.
          int i;
          if (selectedTable == 0 || selectedTable == 1) {
            i = 168;
          }
          else {
            i = 167;
          }
          textLine =
              textLine
                  + "\\n"
                  + ResourceLoader.getFormattedString(i, new String[] {
                    "" + tableStats[selectedTable][3],
                    "" + tableStats[selectedTable][2]
              }) + "\\n\\n" + hotMsg;
        }
        // With a single local table, continue goes back to the menu. Otherwise OK steps to the
        // next table through `advanceState`, and BACK returns to the table list.
        if (numTables <= 1 && localOnly == true) {
          displayManager.show(1, 1, continueCommands);
          afterState = STATE_COMMUNITY_MENU;
        }
        else {
          displayManager.show(1, 1, resultCommands);
          afterState = STATE_SELECT_LEADERS;
        }
        break;

      case STATE_CONFIRM_LOGOUT:
        titleId = 169;
        afterState = STATE_COMMUNITY_MENU;
        textLine = ResourceLoader.getString(170);
        // OK here reaches `advanceState`, which erases credentials; BACK returns to the community
        // menu.
        displayManager.show(1, 1, backCommands);
        break;

      case STATE_NOT_LOGGED_IN:
        titleId = 145;
        textLine =
            ResourceLoader.getFormattedString(146, new String[] {
              ResourceLoader.getString(0)
        });
        afterState = STATE_COMMUNITY_MENU;
        displayManager.show(1, 1, continueCommands);
        break;

      case STATE_MESSAGE_ALERT:
        // An empty or null message falls back to string 180.
        if (message == null || message != null && message.length() == 0) {
          message = ResourceLoader.getString(180);
        }
        titleId = 150;
        textLine = ResourceLoader.getString(151) + "\\n\\n"
            + message;
        afterState = STATE_EXIT;
        displayManager.show(1, 1, continueCommands);
        break;

      case STATE_RESPONSE_NOTICE:
        titleId = 159;
        // Right after account creation, `chipCommands` is shown, which has no OK-typed command;
        // otherwise OK moves on to `stateForBack`.
        if (accountCreated) {
          displayManager.show(1, 1, chipCommands);
        }
        else {
          displayManager.show(1, 1, backCommands);
        }
        afterState = STATE_COMMUNITY_MENU;
        break;

      case STATE_CHIPS_VIEW:
        String xLine = "";
        // `selectedTable` 0 lists chips leaders from table index `numTables`, and 1 shows the
        // user's own chip totals.
        if (selectedTable == 0) {
          titleId = 171;
          for (int i = 0; i < TABLE_ROWS; i++) {
            if (tableRows[numTables][i][0] == null) {
              break;
            }
            xLine =
                xLine + "  " + tableRows[numTables][i][0] + ". " + tableRows[numTables][i][1]
                + ": " + tableRows[numTables][i][2] + "\\n";
          }
          textLine =
              xLine
                  + "\\n"
                  + ResourceLoader.getFormattedString(
                      167,
                      new String[] {
                          "" + tableStats[numTables][3], "" + tableStats[numTables][2]
                      }) + "\\n\\n" + hotMsg;
        }
        else {
          titleId = 172;
          xLine = ResourceLoader.getString(176) + ": " + userName + "\\n";
          textLine = xLine + "\\n" +
              ResourceLoader.getString(0) +
              " " + ResourceLoader.getString(164)
                  + ": " + totalChips + "\\n" +
              ResourceLoader.getString(165)
                  + ": " + chipsTotal + "\\n" + "\\n" + hotMsg;
        }
        afterState = STATE_SELECT_LEADERS;
        displayManager.show(1, 1, resultCommands);
        break;

      default:
        break;
    }

    // Lists and text entry were already built in their cases, and STATE_EXIT draws nothing.
    if(state < 0) {
      DialogPanel.scrollBy(0);
    } else if(state != STATE_EXIT) {
      DialogPanel.showDialog(null, titleId, 0, 0, 0, -1, -1);
      DialogPanel.showText(textLine);
    }

    // `message` is shown once, then cleared so the next text screen does not repeat it.
    message = "";
    lastState = state;
  }

  /**
   * Reads `game.personalBests`, so it needs `loadGameData` to have set `game`.
   */
  private void showTeamSummary() {
    displayManager.show(1, 0, backCommands);
    int titleId = 67;
    DialogPanel.showDialog(null, titleId, 0, 0, 0, -1, -1);
    DialogPanel.showText(
        ResourceLoader.getFormattedString(68, new String[] {
            String.valueOf(game.personalBests.recordPoints), String.valueOf(game.personalBests.recordTurnovers),
            String.valueOf(game.personalBests.recordAssists), String.valueOf(game.personalBests.recordBlocks)
        }));
  }

  /**
   * Runs one frame after a confirm, with `lastState` naming the screen shown and
   * `SettingsStore.saveCount` the highlighted index. It only sets fields or starts a request;
   * drawing waits for the next `onFrame`.
   */
  public void advanceState() {

    int menuSelect = SettingsStore.saveCount;
    switch (lastState) {

      case STATE_TEXT_INPUT:
        // The login chain is 152 (name) then 155 (PIN) then REQ_LOGIN. The create chain is 153
        // (name) then 154 (phone) then REQ_CREATE_ACCOUNT.
        switch (requestAction) {
          case 152:
            userName = SettingsStore.getLabel(0);
            state = STATE_TEXT_INPUT;
            requestAction = 155;
            break;

          case 153:
            userName = SettingsStore.getLabel(0);
            state = STATE_TEXT_INPUT;
            requestAction = 154;
            break;

          case 154:
            m_passurl = SettingsStore.getLabel(0);
            sendRequest(REQ_CREATE_ACCOUNT);
            break;

          case 155:
            m_passstr = SettingsStore.getLabel(0);
            sendRequest(REQ_LOGIN);
            break;

          default:
            break;
        }
        break;

      case STATE_SELECT_LEADERS:
        if (localOnly == true) {
          selectedTable = 0;
          state = afterState;
        }
        else {
          selectedTable = menuSelect;
          // Indexes past the tables pick a chips view: with 6 tables, index 7 gives
          // STATE_CHIPS_VIEW with `selectedTable` 1.
          if (selectedTable >= numTables) {
            state = STATE_CHIPS_VIEW;
            selectedTable = menuSelect - numTables;
          }
          else {
            state = STATE_LEADERS_VIEW;
          }
        }
        break;

      case STATE_LOGIN_OPTIONS:
        // Both branches show a notice first; confirming it moves to STATE_TEXT_INPUT at the chosen
        // step. The create path erases stored credentials before asking.
        if (menuSelect == 1) {
          state = STATE_RESPONSE_NOTICE;
          message = ResourceLoader.getString(166);
          stateForBack = STATE_TEXT_INPUT;
          requestAction = 152;
        }
        else {
          flags = 0;
          userCount = 0;
          m_passstr = null;
          m_token = null;
          m_passurl = null;
          userName = null;
          saveRecords();
          state = STATE_RESPONSE_NOTICE;
          message = ResourceLoader.getString(156);
          stateForBack = STATE_TEXT_INPUT;
          requestAction = 153;
        }
        break;

      case STATE_COMMUNITY_MENU:
        if (menuSelect == 0) {
            localOnly = true;
            if(numTables > 1){
              state = STATE_SELECT_LEADERS;
            }
            else{
              state = STATE_LEADERS_VIEW;
            }
        }
        else if(menuSelect == 1) {
            submitOrLogin();
        }
        else if(menuSelect == 2 && m_token != null && m_token.length() > 0) {
            state = STATE_CONFIRM_LOGOUT;
        }
        else {
            state = STATE_NOT_LOGGED_IN;
        }
        break;

      case STATE_LEADERS_VIEW:
        // OK steps to the next table. Past the last one it wraps to table 0 locally, or moves to
        // the chips view online.
        selectedTable++;
        if (selectedTable >= numTables && localOnly) {
          selectedTable = 0;
          state = STATE_LEADERS_VIEW;
        }
        else if (selectedTable >= numTables) {
          selectedTable = 0;
          state = STATE_CHIPS_VIEW;
        }
        else {
          state = lastState;
        }
        break;

      case STATE_CONFIRM_LOGOUT:
        // Logout clears and saves the credentials, then passes the now null name to
        // `setAnnouncement`.
        flags = 0;
        userCount = 0;
        m_passstr = null;
        m_token = null;
        m_passurl = null;
        userName = null;
        saveRecords();
        state = STATE_EXIT;
        ((NCAABasketball) midlet).setAnnouncement(userName);
        break;

      case STATE_RESPONSE_NOTICE:
        state = stateForBack;
        break;

      case STATE_CHIPS_VIEW:
        // Toggles between chips leaders (0) and own chips (1). After 1 it returns to the
        // leaderboard of table 0.
        selectedTable++;
        if (selectedTable == 2) {
          selectedTable = 0;
          state = STATE_LEADERS_VIEW;
        }
        else {
          state = STATE_CHIPS_VIEW;
        }
        break;

      default:
        break;
    }

  }

  /**
   * cmd -1 counts a game and adds `score[0]` chips. cmd 0 adds `score[1]` rank points to team
   * `score[0]`, which needs `num`. Any other cmd is a table index: if `score[0]` beats slot 0, the
   * slots shift and the table view opens, returning 1; otherwise it returns 2. Nothing is saved
   * here.
   */
  public int record(int cmd, int[] score, String name) {
    if (cmd == -1) {
      gameCount++;
      chipsWon += score[0];
      return 1;
    }
    else if (cmd == 0) {
      num[score[0]] += score[1];
      lastWinnerIndex = score[0];
      System.err.println("onGameOver: Storing " + score[1] + " rank points for "
          + this.name[score[0]] + "!");
      return 1;
    }
    else {
      for (int i = 0; i < 1; i++) {
        if (score[0] > tableScores[cmd][i][0]) {
          for (int j = 0; j < numScores; j++) {
            // Only slot 1 exists below slot 0, so this copies the old best there before slot 0 is
            // replaced. Example: table 3 best 50, new score 70 puts 50 in slot 1 and 70 in slot 0.
            for (int k = 1; k > i; k--) {
              tableScores[cmd][k][j] = tableScores[cmd][k - 1][j];
            }
            tableScores[cmd][i][j] = score[j];
          }
          selectedTable = cmd;
          state = STATE_LEADERS_VIEW;
          return i + 1;
        }
      }
    }
    return 2;
  }

  public void close() {
  }

  /**
   * Per-frame driver. A queued submit runs before any drawing, and a changed state is drawn once
   * and reset to NOP. A pending confirm is handled in the same frame; otherwise the frame goes to
   * `displayManager`.
   */
  public void onFrame(int x, int y) {
    if (fillSubmit == true) {
      fillSubmit = false;
      submitOrLogin();
    }
    else if (state != STATE_NOP) {
      renderScreen();
      state = STATE_NOP;
    }
    if (eventPending == true) {
      advanceState();
      eventPending = false;
    }
    else {
      displayManager.onFrame(x, y);
    }
  }

  public void runPendingAction() {
    // The -1 from EXIT is not cleared here, so each call repeats `setSpeed(4)`. Values 1 and 2 are
    // passed on once and cleared.
    if (optionSelected != 0) {
      if (optionSelected == -1) {
        SettingsStore.setSpeed(4);
      }
      else {
        displayManager.selectOption(optionSelected);
        optionSelected = 0;
      }
    }
  }

  public void paint(Graphics g, boolean fullPaint) {
    DialogPanel.paint(g);
  }

  public void onCommand(Command cmd) {
    switch (cmd.getCommandType()) {
      case Command.BACK:
        // BACK always resets the table cursor, so later leaderboard browsing starts at table 0.
        selectedTable = 0;
        state = afterState;
        break;

      case Command.CANCEL:
        // During text entry, CANCEL belongs to the input screen.
        if (lastState == STATE_TEXT_INPUT) {
          displayManager.onCommand(cmd);
        }
        else {
          if (netThread != null) {
            // The running thread still finishes, but `run` skips applying its reply. Clearing
            // `netThread` lets a new login or create start at once.
            m_cancelled = true;
            netThread = null;
          }
          state = afterState;
        }
        break;

      case Command.OK:
        eventPending = true;
        break;

      case Command.EXIT:
        optionSelected = -1;
        break;
    }
  }

  public void onEnter() {
    // Setting 8 equal to 1 is a one-shot flag that opens the community menu on entry and is reset
    // to 0.
    if (SettingsStore.getSetting(8) == 1) {
      state = STATE_COMMUNITY_MENU;
      SettingsStore.saveSetting(8, 0);
    }
  }

  public void onKeyPressed(int x, int y) {
    // Outside text entry, a press with x 53 or y 8 acts like OK; all other presses go to
    // `displayManager`.
    if (x != 53 && y != 8 || lastState == STATE_TEXT_INPUT) {
      displayManager.onKeyPressed(x, y);
    }
    else {
      eventPending = true;
    }
  }

  public void onKeyRepeated(int x, int y) {
  }

  public void onKeyReleased(int code, int type) {
  }

  /**
   * Record 1 holds five ints and three UTF strings (empty means null), then 256 chars of `hotMsg`,
   * then `numTables`×2×`numScores` ints. A missing store returns true with defaults. Any other
   * failure deletes the store, rewrites it from current fields and returns false.
   */
  private boolean loadRecords() {

    DataInputStream is = null;
    try {
      RecordStore rs = RecordStore.openRecordStore("ml", false /* createIfNecessary */);
      byte[] record;
      try {
        record = rs.getRecord(1);
      }
      finally {
        // The store is closed before parsing, so a bad record cannot leave it open.
        rs.closeRecordStore();
      }

      ByteArrayInputStream bais = new ByteArrayInputStream(record);
      is = new DataInputStream(bais);

      lastWinnerIndex = is.readInt();
      userCount = is.readInt();
      gameCount = is.readInt();
      chipsWon = is.readInt();
      flags = is.readInt();
      userName = is.readUTF();
      if (userName.length() == 0) {
        userName = null;
      }
      m_passurl = is.readUTF();
      if (m_passurl.length() == 0) {
        m_passurl = null;
      }
      m_token = is.readUTF();
      if (m_token.length() == 0) {
        m_token = null;
      }
      readPlayerNames(is);

      for (int i = 0; i < numTables; i++) {
        for (int j = 0; j < tableScores[0].length; j++) {
          for (int k = 0; k < numScores; k++) {
            tableScores[i][j][k] = is.readInt();
          }
        }
      }
      is.close();
    }
    catch (RecordStoreNotFoundException expected) {
      return true;
    }
    catch (Exception ex) {
      ex.printStackTrace();
      try {
        System.err.println("Error reading community record store, " +
            "will now delete it and try again.");
        if (is != null) {
          is.close();
          is = null;
        }
        RecordStore.deleteRecordStore("ml");
        saveRecords();
      }
      catch (Exception ex2) {
        System.err.println("ERROR trying to delete and re-save scores!");
        ex2.printStackTrace();
      }
      return false;
    }
    return true;
  }

  /**
   * Writes in exactly the order `loadRecords` reads. Deleting and recreating the store leaves one
   * record, which gets id 1 in the new store. Any failure is dropped silently.
   */
  private void saveRecords() {
    System.err.println("Writing community data to store!");
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream os = new DataOutputStream(baos);

      os.writeInt(lastWinnerIndex);
      os.writeInt(userCount);
      os.writeInt(gameCount);
      os.writeInt(chipsWon);
      os.writeInt(flags);
      if (userName == null) {
        os.writeUTF("");
      }
      else {
        os.writeUTF(userName);
      }
      if (m_passurl == null) {
        os.writeUTF("");
      }
      else {
        os.writeUTF(m_passurl);
      }
      if (m_token == null) {
        os.writeUTF("");
      }
      else {
        os.writeUTF(m_token);
      }
      writePlayerNames(os);

      for (int i = 0; i < numTables; i++) {
        for (int j = 0; j < tableScores[0].length; j++) {
          for (int k = 0; k < numScores; k++) {
            os.writeInt(tableScores[i][j][k]);
          }
        }
      }
      byte[] data = baos.toByteArray();
      try {
        RecordStore.deleteRecordStore("ml");
      }
      catch (Exception ignored) {
      }
      RecordStore rs = RecordStore.openRecordStore("ml", true /* createIfNecessary */);
      rs.addRecord(data, 0, data.length);
      rs.closeRecordStore();

      os.close();
      baos.close();
    }
    catch (Exception ex) {
    }
  }

  private final void readPlayerNames(DataInputStream is) throws IOException {

    StringBuffer sb = new StringBuffer(256);

    boolean add = true;
    // All 256 chars are read even after the first NUL, so the stream stays aligned for the score
    // ints that follow.
    for (int i = 0; i < 256; i++) {
      char ch = is.readChar();
      if (ch == '\0') {
        add = false;
      }
      if (add) {
        sb.append(ch);
      }
    }

    if (sb.length() == 0) {
      hotMsg = null;
    }
    else {
      hotMsg = sb.toString();
    }
  }

  private final void writePlayerNames(DataOutputStream os) throws IOException {
    int len = 0;

    if (hotMsg != null) {
      len = hotMsg.length();
    }

    for (int i = 0; i < len; i++) {
      os.writeChar(hotMsg.charAt(i));
    }

    // Pads with zero chars up to 256 so `readPlayerNames` finds the terminator and a fixed width.
    for (int i = len; i < 256; i++) {
      os.writeChar(0);
    }
  }

  /**
   * Runs on the network thread. On failure, retc 100 or 200 also wipes and saves the credentials.
   * On success, create shows a notice leading to login options; login reports stats; a report
   * resets local points and requests the leaderboard; the leaderboard fills `tableRows` and shows
   * the table list.
   */
  private void onRequestComplete(int cmd, boolean success) {
    if (success == false) {
      if (m_retcode == 100 || m_retcode == 200) {
        userName = null;
        m_passurl = null;
        m_token = null;
        m_passstr = "";
        saveRecords();
      }
      state = STATE_MESSAGE_ALERT;
      message = m_msgstr;
    }
    else {
      switch (cmd) {
        case REQ_CREATE_ACCOUNT:
          accountCreated = true;
          stateForBack = STATE_LOGIN_OPTIONS;
          state = STATE_RESPONSE_NOTICE;
          message =
              ResourceLoader.getFormattedString(158,
                  new String[] {
                    userName
              });
          break;

        case REQ_LOGIN:
          sendRequest(REQ_REPORT_STATS);
          break;

        case REQ_REPORT_STATS:
          // Local points and bests were just uploaded, so they start again from zero.
          for (int j = 0; j < this.game.playerIndex; j++) {
            num[j] = 0;
          }
          this.game.rankPoints.reset();
          this.game.personalBests.reset();
          resetCommunityScores();
          sendRequest(REQ_GET_LEADERBOARD);
          break;

        case REQ_GET_LEADERBOARD:
          tableRows = new String[numTables + 1][TABLE_ROWS][numScores + 2];
          // `k <= numTables` includes the extra chips-leaders table at index `numTables`.
          for (int k = 0; k <= numTables; k++) {
            System.err.println("Parsing leaderboard for table: " + numTables);
            parseLeaderboard(k);
          }
          // Turns back on the controller that `sendRequest` switched off.
          syncController.setActive(true);
          state = STATE_SELECT_LEADERS;
          break;

        default:
          break;
      }
    }
  }

  /**
   * Clears slot 0's first score of tables 2 to 5, so `numTables` must be at least 6.
   */
  private final void resetCommunityScores(){
    System.err.println("resetting community records after score submit!");
    tableScores[2][0][0] = 0;
    tableScores[3][0][0] = 0;
    tableScores[4][0][0] = 0;
    tableScores[5][0][0] = 0;
  }

  /**
   * Shows the waiting screen and pauses `syncController` before any checks. It returns 10009 when
   * a create or login is asked while a thread is set, 10004 when the stats tree will not
   * serialize, and 0 once a thread starts.
   */
  private int sendRequest(int cmd) {
    state = STATE_REQUEST_SENT;
    syncController.setActive(false);
    if ((this.netThread != null) &&
        ((cmd == REQ_CREATE_ACCOUNT) || (cmd == REQ_LOGIN)))
    {
      return 10009;
    }

    m_cancelled = false;
    connectError = 0;
    this.requestAction2 = cmd;

    switch (cmd) {
      case REQ_CREATE_ACCOUNT:
        url = requestURL + "createAccount?";
        // The body for "createAccount" includes every fragment from index 0 to 5.
        urlData =
            ("un=" + userName + "&ph=" + m_passurl + requestData[0]
                + requestData[1] + requestData[2] + requestData[3] + requestData[4] + requestData[5])
                .getBytes();
        requestTag = new Object[] {
            userName, m_passurl
        };
        break;
      case REQ_LOGIN:
        url = requestURL + "login?";
        urlData =
            ("un=" + userName + "&pin=" + m_passstr + requestData[3] + requestData[4])
                .getBytes();
        requestTag = userName;
        break;
      case REQ_REPORT_STATS:
        // The tree is serialized before the counters are added, and `m_treework` is rebuilt below
        // so the next report starts empty.
        buildStatsTree();
        String strstats = m_treework.serialize();
        if (strstats == null) {
          return 10004;
        }
        url = requestURL + "reportStats?";
        urlData =
            ("tok=" + m_token + requestData[3] + requestData[4] + "&ucnt=" + userCount + "&ngame="
                + gameCount + "&chips=" + chipsWon + "&data=" + strstats).getBytes();
        System.out.println(strstats);
        requestTag = null;
        m_treework = new JsonNode(4);
        m_treework.name = "";
        break;

      case REQ_GET_LEADERBOARD:
        url = requestURL + "getLeaderBoard?";
        String strtable = "&tok=" + m_token + requestData[3] + requestData[4] +
            requestData[6] + requestData[7] + "&table=" + "T-"  + "0";
        // With `numTables` 3 the parameter becomes "&table=T-0,T-1,T-2".
        for (int k = 1; k < numTables; k++) {
          strtable = strtable + ",T-" + k;
        }
        urlData = (strtable).getBytes();
        requestTag = this;
        break;

      default:
        break;
    }

    System.out.println(url);
    // Each call starts a fresh thread; a request chained from `onRequestComplete` starts from
    // inside the previous one.
    netThread = new Thread(this);
    m_msgstr = null;
    netThread.start();
    return 0;
  }


  /**
   * Inserts each team with positive points, except the last winner, at the first slot it beats,
   * keeping the ten slots highest first. Slot 9 is then forced to the last winner. Example: `num`
   * {5, 9} with winner 0 puts 9 in slot 0 and 5 in slot 9.
   */
  private final void updateTopScores(){
    for(int j = 0; j < this.game.playerIndex; j++){

      if(num[j] >  0 && j != this.lastWinnerIndex){
        for(int k = 0; k < 10; k++){

          if(num[j] >  topScore[k]){
            insertTopScore(j, num[j], k);
            break;
          }
        }
      }
    }

    topScore[9] = num[lastWinnerIndex];
    topPlayer[9] = name[lastWinnerIndex];
  }

  /**
   * Shifts slots from `position` down by one, dropping the old slot 9, then writes the new entry.
   */
  private final void insertTopScore(int playerIndex, int score, int position){
    for(int k = 9; k > position; k--){
      topScore[k] = topScore[k-1];
      topPlayer[k] = topPlayer[k-1];
    }

    topScore[position] = score;
    topPlayer[position] = name[playerIndex];
  }

  /**
   * Adds one "T-i" object per table with a key column and descending order. Tables 0 and 1 are
   * cumulative, with a score list and a name list taken from the top ten, and table 1 also gets a
   * "1w" interval. Other tables send slot 0 of each score column. Zero entries are skipped except
   * slot 9.
   */
  private void buildStatsTree() {

    JsonNode obj0;
    JsonNode obj1;

    System.err.println("Last team awarded points: " + name[lastWinnerIndex]);
    this.updateTopScores();
    for (int i = 0; i < numTables; i++) {
      obj0 = m_treework.put("T-" + i, null, 4);
      obj0.put("key", "T-" + i + "-C-" + 0, 2);
      obj0.put("order", "d", 2);
      if (i == 1) {
        obj0.put("interval", "1w", 2);
      }
      if (i == 0 || i == 1) {
        obj0.put("scoring", "cum", 2);
        obj0.put("group", "T-" + i + "-C-" + 1, 2);
        obj0.put("table", null, 3);
        JsonNode nameNode = obj0.add("table", "", 4);

        JsonNode scoreNode = nameNode.put("T-" + i + "-C-" + 0, null, 3);

        for(int k = 0; k < 10; k++){
          if(topScore[k] > 0 || k == 9){
            scoreNode.add("T-" + i + "-C-" + 0, new Integer(topScore[k]),
                1);
          }
        }

        JsonNode topPlayerNode = nameNode.put("T-" + i + "-C-" + 1, null, 3);


        for(int k = 0; k < 10; k++){
          if(topScore[k] > 0 || k == 9){
            topPlayerNode.add("T-" + i + "-C-" + 1, new String(topPlayer[k]), 2);
          }
        }

      }
      else {
        obj0.put("table", null, 3);
        obj1 = obj0.add("table", "", 4);
        for (int k = 0; k < numScores; k++) {
          obj1.put("T-" + i + "-C-" + k, null, 3).add("T-" + i + "-C-" + k, new Integer(tableScores[i][0][k]), 1);
        }
      }
    }
  }

  /**
   * Returns true only when "retc" is 0 and neither `serverError` nor `connectError` is set. On
   * retc 0 it applies the reply's effects and saves. A reply that does not parse, or has no
   * "retc", returns false.
   */
  private boolean parseResponse(int cmd, byte[] resp, Object tag) {
    JsonNode root = JsonNode.parse(new String(resp));

    serverError = 0;
    if (root == null) {
      return false;
    }

    if (cmd == REQ_LOGIN) {
      JsonNode obj;
      // A login reply must carry "tok"; otherwise `serverError` makes the result false.
      if ((obj = root.find("tok", false)) != null) {
        m_token = (String) obj.value;
      }
      else {
        serverError = 10204;
      }
    }

    JsonNode tempNode;
    if ((tempNode = root.find("msg", false)) != null) {
      m_msgstr = (String) tempNode.value;
    }

    if ((tempNode = root.find("retc", false)) != null) {
      m_retcode = ((Integer) tempNode.value).shortValue();
      if (m_retcode == 0) {
        Object[] arr;
        switch (cmd) {
          case REQ_REPORT_STATS:
            // The reported games and chips are now on the server, so the local counters restart
            // and one more upload is counted.
            gameCount = 0;
            chipsWon = 0;
            userCount++;
            saveRecords();
            break;

          case REQ_GET_LEADERBOARD:
            if (parseSettings(root) != 0) {
              return false;
            }
            saveRecords();
            break;

          case REQ_CREATE_ACCOUNT:
            // Create stores the name and phone captured when the request was built, from
            // `requestTag`.
            arr = (Object[]) tag;
            userCount = 1;
            userName = (String) arr[0];
            m_passurl = (String) arr[1];
            flags |= 1;
            saveRecords();
            break;

          case REQ_LOGIN:
            userName = (String) tag;

            if (m_passurl == null || m_passurl == "") {
              m_passurl = "-";
            }
            flags |= 1;
            // A first login counts as one upload, so `userCount` is never left at 0 after it.
            if (userCount == 0) {
              userCount = 1;
            }
            saveRecords();
            ((NCAABasketball) midlet).setAnnouncement(userName);
            break;

          default:
            break;
        }
      }
      return m_retcode == 0 && serverError == 0 && connectError == 0;
    }

    return false;
  }

  /**
   * Posts `urlData` when set, otherwise sends a GET. It reads exactly Content-Length bytes, or
   * until end of stream when the length is not given. A short read throws `IOException` and is
   * reported as a failure.
   */
  public void run() {
    HttpConnection conn = null;
    InputStream in = null;
    byte[] data = null;

    try {
      conn = (HttpConnection) Connector.open(this.url);
      conn.setRequestProperty("User-Agent", "Game Studio");

      if (urlData != null) {
        conn.setRequestMethod(HttpConnection.POST);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream os = conn.openOutputStream();
        os.write(urlData);
        os.close();
        urlData = null;
      }
      else {
        conn.setRequestMethod(HttpConnection.GET);
      }

      in = conn.openInputStream();

      // `getLength` gives -1 when the server sends no length, which selects the byte-by-byte
      // branch below.
      int length = (int) conn.getLength();
      int bytesRead = 0;

      if (length > 0) {
        data = new byte[length];
        while (bytesRead < length) {
          int len = in.read(data, bytesRead, length - bytesRead);
          if (len < 0) {
            break;
          }
          bytesRead += len;
        }

        if (bytesRead != length) {
          throw new IOException();
        }
      }
      else {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for (int i; (i = in.read()) != -1;) {
          baos.write(i);
        }
        data = baos.toByteArray();
        baos.close();
      }

      // The lock and the `m_cancelled` check make a cancelled request's reply skip both parsing
      // and the state change.
      synchronized (this) {
        if (!m_cancelled) {
          boolean success = parseResponse(requestAction2, data, requestTag);
          onRequestComplete(requestAction2, success);
        }
      }
    }
    catch (IOException ioe) {
      synchronized (this) {
        if (!m_cancelled) {
          onRequestComplete(requestAction2, false);
        }
      }
    }
    catch (SecurityException se) {
      // A `SecurityException` from opening the connection gets message string 181; other
      // exceptions show their own text.
      connectError = 10002;
      m_msgstr = ResourceLoader.getString(181);
      onRequestComplete(requestAction2, false);
    }
    catch (Exception e) {
      connectError = 10002;
      m_msgstr = e.toString();
      onRequestComplete(requestAction2, false);
    }

    if (in != null) {
      try {
        in.close();
      }
      catch (IOException ignored) {
      }
    }

    if (conn != null) {
      try {
        conn.close();
      }
      catch (IOException ignored) {
      }
    }

    // A request chained from onRequestComplete already runs on its own thread, which stays set.
    if (netThread == Thread.currentThread()) {
      netThread = null;
    }
  }

  /**
   * Reads optional banner and chip totals from the leaderboard reply. If "cn" or "cd" is missing,
   * both cash values become 100. It keeps the root for `parseLeaderboard` and returns 0 in every
   * case.
   */
  private int parseSettings(JsonNode root){
    JsonNode obj;
    boolean done = true;

    if((obj = root.find("hotc", false)) != null){
      hotMsg = (String) obj.value;
      ((NCAABasketball) midlet).setSubtitle(hotMsg);
    }

    if ((obj = root.find("gchips", false)) != null) {
      chipsTotal = ((Integer) obj.value).intValue();
    }

    if ((obj = root.find("chips", false)) != null) {
      totalChips = ((Integer) obj.value).intValue();
    }

    if ((obj = root.find("cn", false)) != null) {
      cashAmount = ((Integer) obj.value).intValue();
    } else {
      done = false;
    }

    if ((obj = root.find("cd", false)) != null) {
      cashDaily = ((Integer) obj.value).intValue();
    } else {
      done = false;
    }
    
    if(done == false){
      cashAmount = 100;
      cashDaily = 100;
    }
    m_leadwork = root;

    return 0;
  }

  /**
   * Index below `numTables` reads "T-index"; index `numTables` reads "chipsleaders". The "table"
   * value is a chain of columns, each holding a chain of cells, and rows are capped at the reply's
   * "rows" and at `TABLE_ROWS`. Example: column "T-3-C-1" for index 3 fills column 3.
   */
  private int parseLeaderboard(int index) {
    JsonNode node;
    JsonNode node2;
    if (index < numTables) {
      if ((node = m_leadwork.find("T-" + index, false)) == null) {
        return 10005;
      }
    }
    else if ((node = m_leadwork.find("chipsleaders", false)) == null) {
      return 10005;
    }

    if ((node2 = node.find("cols", false)) != null) {
      tableStats[index][0] = ((Integer) node2.value).intValue();
    }

    if ((node2 = node.find("rows", false)) != null) {
      tableStats[index][1] = ((Integer) node2.value).intValue();
    }

    if ((node2 = node.find("users", false)) != null) {
      tableStats[index][2] = ((Integer) node2.value).intValue();
    }
    else {
      // Missing user counts or ranks become 0, so the summary line still formats.
      tableStats[index][2] = 0;
    }

    if ((node2 = node.find("userrank", false)) != null) {
      tableStats[index][3] = ((Integer) node2.value).intValue();
    }
    else {
      tableStats[index][3] = 0;
    }

    if (tableStats[index][0] == 0 || tableStats[index][1] == 0) {
      return ERR_TABLE_PARSE;
    }

    if ((node2 = node.find("table", false)) == null) {
      return ERR_TABLE_PARSE;
    }
    JsonNode table0 = (JsonNode) node2.value;

    int k = 0;
    while (table0 != null) {
      int m = -1;
      JsonNode obj0 = (JsonNode) table0.value;

      if (obj0 == null) {
        break;
      }

      if (obj0.name.equals("rank")) {
        m = 0;
      }
      else if (obj0.name.equals("user")) {
        m = 1;
      }
      else if (obj0.name.equals("chips")) {
        m = 2;
      }
      else {
        for (int n = 0; n < numScores; n++) {
          if (obj0.name.equals("T-" + index + "-C-" + n)) {
            m = n + 2;
          }
        }
      }

      JsonNode obj1 = (JsonNode) obj0.value;

      // A column with an unknown name has `m` -1 and is skipped entirely.
      for (int i = 0; obj1 != null && m != -1 && i < tableStats[index][1] && i < TABLE_ROWS; i++, obj1 = obj1.next) {
        try {
          switch (obj1.type) {
            // Type 1 cells are turned to text by concatenation and type 2 cells are cast to
            // `String`; other types leave the cell null.
            case 1:
              tableRows[index][i][m] = "" + obj1.value;
              break;

            case 2:
              tableRows[index][i][m] = (String) obj1.value;
              break;

            default:
              break;
          }
        }
        catch (ArrayIndexOutOfBoundsException e) {
          state = STATE_MESSAGE_ALERT;
          message = e.toString();
        }
        catch (Exception e) {
          tableRows[index][i][m] = "?";
        }
      }

      table0 = table0.next;
      k++;
    }
    return 0;
  }

  private final void buildBaseUrl() {
    StringBuffer sb = new StringBuffer(64);
    String url = ResourceLoader.getString(178);

    sb.append("https://mobile.");

    // The production environment uses the plain host, others get a sub-domain
    if (!url.equals(ResourceLoader.getString(179))) {
      sb.append(url);
      sb.append(".");
    }

    sb.append("gamestudio.example/services/");

    requestURL = new String(sb.toString());
  }

  /**
   * Builds eight fragments, each starting with "&". Create uses 0 to 5, login and stats use 3 and
   * 4, and the leaderboard uses 3, 4, 6 and 7.
   */
  private final void buildUrlParams() {
    StringBuffer sb = new StringBuffer(32);
    requestData = new String[8];

    sb.append("&phc=").append("1");
    requestData[0] = sb.toString();

    sb.setLength(0);
    sb.append("&l=").append("en");
    requestData[1] = sb.toString();

    sb.setLength(0);
    sb.append("&c=").append("US");
    requestData[2] = sb.toString();

    sb.setLength(0);
    sb.append("&aid=").append("YOUR_APP_ID");
    requestData[3] = sb.toString();

    sb.setLength(0);
    sb.append("&ver=").append(midlet.getAppProperty("MIDlet-Version"));
    requestData[4] = sb.toString();

    sb.setLength(0);
    sb.append("&did=0");
    requestData[5] = sb.toString();

    sb.setLength(0);
    sb.append("&maxtop=").append(25);
    requestData[6] = sb.toString();

    sb.setLength(0);
    sb.append("&maxadj=").append(1);
    requestData[7] = sb.toString();
  }

  /**
   * Must run before `record(0, ...)`, `showTeamSummary` or a stats report, which read `game`,
   * `num` and `name`. It also empties the top-ten list.
   */
  private void loadGameData() {
    game = ((NCAABasketball) midlet).getResources();
    num = new int[game.playerIndex];
    name = new String[game.playerIndex];
    for (int i = 0; i < game.playerIndex; i++) {
      name[i] = new String(game.teamData[i].name);
      num[i] = this.game.rankPoints.getPoints(i);
    }
    for (int i = 0; i < 10; i++) {
      topScore[i] = 0;
      topPlayer[i] = null;
    }
  }
  
  /**
   * Leaves local mode. With a token it starts the report-then-leaderboard chain; otherwise it
   * shows a notice that leads to login options.
   */
  private void submitOrLogin(){
    localOnly = false;
    if(m_token != null && m_token.length() > 0){
      sendRequest(REQ_REPORT_STATS);
    }else{
      accountCreated = false;
      message = ResourceLoader.getString(160);
      state = STATE_RESPONSE_NOTICE;
      stateForBack = STATE_LOGIN_OPTIONS;
    }
  }

  /**
   * Action 1 defers the submit to the next frame, action 2 loads team data, and action 3 writes
   * the record store.
   */
  public void onGameAction(int action) {
    switch(action) {
      case 1:
        System.err.println("performGameSpecificAction in HighScoreManager!");
        fillSubmit = true;
        break;
      case 2:
        this.loadGameData();
        break;
      case 3:
        saveRecords();
        break;
      default:
        break;
    }
  }

}
