/*
 * Draws one overlay at a time over the current screen: a scrolling list, a header-plus-text panel,
 * or a bordered text box, chosen by the mode that showList, showDialog or showMenu sets. Each show
 * method first calls reset, then stores its geometry in static fields. List rows arrive through
 * addItem and body text through showText. showText must follow showDialog or showMenu because it
 * reads their height and wrap width, and it must run before the text panel is painted because
 * paintOptions indexes menuLines. paint dispatches on mode every frame, and all wrapping goes
 * through wrapLines, which splits text into pages of lines.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Header, list and text-box overlays drawn over the current screen.
 *
 * <p>Screens call one of the {@code show*} entry points describing what should
 * be displayed; the panel handles text wrapping, scrolling and painting.  Only
 * one overlay is active at a time.</p>
 */
public final class DialogPanel {

    private static final int MODE_NONE = 0;
    private static final int MODE_LIST = 1;
    private static final int MODE_MENU = 2;
    private static final int MODE_BOX = 3;

    /**
     * Starts at -1 before the first reset and becomes MODE_NONE (0) after it; paint draws nothing
     * for either value.
     */
    private static int mode = -1;
    /**
     * Small icon painted before the header text.
     */
    public static Image headerImage = null;
    /**
     * Wrapped header text. It stays null when the title id is -1, so paintTitle draws no header
     * text, and it holds one empty line when the id is -2.
     */
    private static String[] headerLines = null;
    /**
     * Theme palette, indexed by colour role.
     */
    private static int[] palette = null;
    /**
     * Height of the small bold font plus 4, set in setPalette. showDialog and paintList keep this
     * much space free below the panel.
     */
    private static int rowHeight = 0;
    /**
     * Whether a layout snapshot has been saved.
     */
    public static boolean hasSavedLayout = false;
    /**
     * Saved box x in pixels.
     */
    public static int savedX = 0;
    /**
     * Saved box y in pixels.
     */
    public static int savedY = 0;
    /**
     * Saved box width in pixels.
     */
    public static int savedWidth = 0;
    /**
     * Saved box height in pixels.
     */
    public static int savedHeight = 0;
    /**
     * Saved border style.
     */
    public static int savedStyle = 0;
    /**
     * Saved layout style.
     */
    public static int savedFlags = 0;
    /**
     * Saved per-role colour overrides.
     */
    public static int[] savedColors = null;
    /**
     * Saved body text.
     */
    public static String savedTitle = null;
    private static int layoutStyle = 0;
    private static boolean scrollable = false;
    /**
     * Index of the page of menuLines currently shown; scrollBy keeps it between 0 and the last
     * page.
     */
    private static int scrollIndex = 0;
    private static int maxLineCount = -1;
    private static Image arrowImage = null;
    /**
     * True once the last text page is on screen. showText sets it directly for single-page text
     * and scrollBy sets it otherwise; paintOptions uses it to choose between the down arrow and
     * the end marker.
     */
    private static boolean atEnd = false;
    private static int itemCount = 0;
    /**
     * Row highlighted by paintList; only reset (to 0) and scrollBy ever assign it.
     */
    private static int selectedIndex = 0;
    /**
     * Time of the first header paint after showList, in milliseconds; 0 means the header cycle has
     * not started.
     */
    private static long startTime = 0;
    private static Image[] itemImages = null;
    /**
     * Wrapped lines of each list row, indexed like itemImages and itemKinds.
     */
    private static String[][] itemLines = null;
    private static int[] itemKinds = null;
    private static int maxImageHeight = 0;
    private static int maxImageWidth = 0;
    /**
     * Pages of wrapped body text from showText; each entry holds one page's lines.
     */
    private static String[][] menuLines = null;
    private static int wrapWidth = -1;
    private static int originX = -1;
    private static int originY = -1;
    private static int width = -1;
    private static int height = -1;
    private static int borderStyle = -1;
    /**
     * Per-role colour overrides: index 0 is text, 1 is fill and 2 is border, and -1 means use the
     * palette.
     */
    private static int[] colorOverrides = new int[3];
    private static Font titleFont = null;
    private static Font bodyFont = null;
    /**
     * Whether the header image is drawn centred without header text.
     */
    private static boolean headerCentered = false;

    /**
     * Builds title and body fonts, the row height base, and snapshots the theme
     * palette.
     */
    public static void setPalette(int[] colors) {
        // The paint methods read palette at indexes 0, 2 and 4 through 8, so the array passed here
        // needs at least nine entries; it is held by reference, not copied.
        titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        bodyFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font smallBold = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                Font.SIZE_SMALL);
        rowHeight = smallBold.getHeight() + 4;
        palette = colors;
        // arrowImage is a vertical strip of 12-pixel cells. drawUpArrow shows the cell at offset
        // 0, drawDownArrow the cell at 12, and its flagged variant the cell at 24.
        arrowImage = ResourceLoader.loadImage(-2147483647, "r");
        SettingsStore.soundOn = true;
    }

    /**
     * Top-level paint entry: routes to the per-mode draw method.
     */
    public static void paint(Graphics g) {
        // MODE_LIST and MODE_MENU also let the game draw its menu extras after the panel; MODE_BOX
        // paints only the frame.
        switch (mode) {
            case MODE_LIST:
                paintList(g);
                ((NCAABasketball) GameMIDlet.getInstance()).drawMenuExtras(g);
                break;
            case MODE_MENU:
                paintMenu(g);
                ((NCAABasketball) GameMIDlet.getInstance()).drawMenuExtras(g);
                break;
            case MODE_BOX:
                paintFrame(g);
                break;
            default:
                break;
        }
        // The list, text and frame bodies only paint while SettingsStore.skipVisibility is true.
        // Clearing it here means they are drawn again only after something sets the flag, such as
        // the header slide in paintTitle.
        SettingsStore.skipVisibility = false;
    }

    /**
     * Shows a scrolling list.
     *
     * @param count      item count
     * @param arrowImage optional header image
     * @param titleId    header string resource id
     * @param style      layout style (left list vs. centered menu)
     * @param x          panel x in pixels
     * @param y          panel y in pixels
     * @param w          panel width in pixels
     * @param h          panel height in pixels
     */
    public static void showList(int count, Image arrowImage,
                                int titleId, int style, int x, int y, int w, int h) {
        // reset also zeroes itemCount. The new arrays fix the maximum row count, so addItem
        // indexes must stay below count.
        itemCount = 0;
        reset();
        itemImages = new Image[count];
        itemLines = new String[count][];
        itemKinds = new int[count];
        originX = x;
        originY = y;
        width = w;
        // -1 means full screen width, and the result is then clipped to the right screen edge;
        // e.g. screen 176, x 10 and w -1 give width 166.
        if (width == -1) width = GameMIDlet.screenWidth;
        width = Math.min(width, GameMIDlet.screenWidth - originX);
        height = h;
        if (height == -1) height = GameMIDlet.screenHeight;
        mode = MODE_LIST;
        layoutStyle = style;
        setHeader(arrowImage, titleId);
        // Only showList restarts the header-line cycle; the other show methods keep the previous
        // startTime.
        startTime = 0;
        SettingsStore.soundOn = true;
    }

    /**
     * Shows a text panel below the header.
     */
    public static void showDialog(Image arrowImage, int titleId, int style,
                                  int x, int top, int boxWidth, int maxHeight) {
        reset();
        mode = MODE_MENU;
        setHeader(arrowImage, titleId);
        int minY = 20;
        // A centred header image (title id -2) can be taller than the 20-pixel header bar, so the
        // body starts below it; headerImage must be non-null in that case.
        if (headerCentered) minY = Math.max(minY, headerImage.getHeight());
        int y = Math.max(minY, top);
        if (maxHeight == -1) maxHeight = GameMIDlet.screenHeight;
        if (boxWidth == -1) boxWidth = GameMIDlet.screenWidth;
        // Keeps rowHeight pixels free under the panel; e.g. screen height 208, top 10 (raised to
        // 20) and rowHeight 16 give at most 172.
        int h = Math.min(GameMIDlet.screenHeight - y - rowHeight,
                maxHeight);
        setLayout(x, y, boxWidth, h, 255, style);
        SettingsStore.soundOn = true;
    }

    /**
     * Shows a bordered text box.
     */
    public static void showMenu(int x, int y, int w, int h,
                                int border, int style,
                                int[] colors) {
        reset();
        mode = MODE_BOX;
        setLayout(x, y, w, h, border, style);
        // The caller's array is kept by reference and needs three entries; the next reset writes
        // -1 into every entry of whichever array is held.
        if (colors != null) colorOverrides = colors;
        SettingsStore.soundOn = true;
        // When SettingsStore.speed is 1, the box geometry is copied into the public saved fields.
        // This runs after reset, which cleared hasSavedLayout in the same case.
        if (SettingsStore.speed == 1) {
            savedX = x;
            savedY = y;
            savedWidth = w;
            savedHeight = h;
            savedStyle = border;
            savedFlags = style;
            savedColors = colors;
            hasSavedLayout = true;
        }
    }

    /**
     * Tears down any active panel.
     */
    public static void dismiss() {
        reset();
        SettingsStore.soundOn = true;
    }

    /**
     * Appends one row to the list shown by {@link #showList}.
     */
    public static void addItem(int index, Image image, String text, int kind) {
        // Rows are ignored unless the current overlay is a list.
        if (mode != MODE_LIST) return;
        if (image != null) {
            maxImageHeight = Math.max(maxImageHeight, image.getHeight());
            maxImageWidth = Math.max(maxImageWidth, image.getWidth());
        }
        // itemCount grows by one per new index, so rows must be added in the order 0, 1, 2 and so
        // on; replacing an existing index keeps the count.
        if (index + 1 > itemCount) ++itemCount;
        itemImages[index] = image;
        // The wrap width leaves 10 pixels of padding plus the widest image seen so far; e.g. width
        // 166 and 16-pixel icons give 140. Rows wrapped before a wider image arrives keep the
        // wider text width they were given.
        int textWidth = width - 10 - maxImageWidth;
        itemLines[index] = wrapText(text, textWidth, bodyFont);
        itemKinds[index] = kind;
    }

    /**
     * Shows wrapped, paged body text.
     */
    public static void showText(String text) {
        // 24 pixels above and 10 below the text are excluded before counting lines per page; e.g.
        // height 172 with a 13-pixel font gives 138 / 13 = 10 lines.
        int usableHeight = height - 24 - 10;
        int lineHeight = bodyFont.getHeight();
        int visibleLines = usableHeight / lineHeight;

        // wrapWidth and height come from setLayout, so a show method that calls setLayout must run
        // first.
        menuLines = wrapLines(text, visibleLines, wrapWidth, bodyFont);

        // Determine the longest per-page line count
        int longest = 0;
        for (int i = 0; i < menuLines.length; i++) {
            if (menuLines[i].length > longest) longest = menuLines[i].length;
        }
        maxLineCount = longest;

        int neededHeight = lineHeight * longest + 24 + 10;
        // Multi-page text starts scrollable at page 0 with atEnd false; single-page text is at its
        // end immediately.
        if (menuLines.length > 1) {
            scrollable = true;
            scrollIndex = 0;
        } else {
            atEnd = true;
        }
        SettingsStore.soundOn = true;
        // When SettingsStore.speed is 1, the raw text is also kept in savedTitle alongside the
        // saved layout.
        if (SettingsStore.speed == 1) {
            savedTitle = text;
        }
    }

    /**
     * Scrolls the text panel by the supplied delta pages.
     */
    public static void scrollBy(int delta) {
        // delta counts pages, and the result is clamped; e.g. with 3 pages at index 2, delta +1
        // stays at 2 and sets atEnd. Text that is not scrollable ignores the delta.
        if (scrollable) {
            scrollIndex += delta;
            scrollIndex = Math.max(0, scrollIndex);
            scrollIndex = Math.min(menuLines.length - 1, scrollIndex);
            atEnd = scrollIndex == menuLines.length - 1;
        }
        SettingsStore.soundOn = true;
        // Whether or not the text scrolled, this copies SettingsStore.saveCount into the row that
        // paintList highlights.
        selectedIndex = SettingsStore.saveCount;
    }

    /**
     * True when the scrollable text panel has reached its last page.
     */
    public static boolean isAtEnd() {
        return atEnd;
    }

    /**
     * Captures the header image and wraps the header text.
     */
    private static void setHeader(Image arrowImage, int titleId) {
        headerImage = arrowImage;
        headerCentered = false;
        // -2 means an image-only header: one empty text line, with the image centred across the
        // top.
        if (titleId == -2) {
            headerLines = new String[]{""};
            headerCentered = true;
        } else if (titleId != -1) {
            int textRegion = GameMIDlet.screenWidth - 2;
            if (headerImage != null) {
                textRegion -= 19;
            }
            headerLines = wrapText(ResourceLoader.getString(titleId), textRegion, titleFont);
        }
        SettingsStore.soundOn = true;
    }

    /**
     * Captures the body layout (position, size, styles).
     */
    private static void setLayout(int x, int y, int w, int h, int border, int style) {
        originX = x;
        originY = y;
        width = w;
        height = h;
        borderStyle = border;
        layoutStyle = style;
        width = Math.min(width, GameMIDlet.screenWidth - originX);
        // Leaves 5 pixels of inset on each side, matching the originX + 5 left margin that
        // paintOptions uses for text.
        wrapWidth = width - 10;
    }

    /**
     * Clears all transient state back to the idle value.
     */
    private static void reset() {
        mode = MODE_NONE;
        headerImage = null;
        headerLines = null;
        atEnd = false;
        scrollIndex = 0;
        itemCount = 0;
        selectedIndex = 0;
        itemImages = null;
        itemLines = null;
        itemKinds = null;
        maxImageHeight = 0;
        maxImageWidth = 0;
        menuLines = null;
        wrapWidth = -1;
        originX = -1;
        originY = -1;
        width = -1;
        height = -1;
        borderStyle = -1;
        // Entries are reset in place, so a colour array passed to showMenu is overwritten here
        // rather than replaced.
        for (int i = 0; i < colorOverrides.length; ++i) colorOverrides[i] = -1;
        scrollable = false;
        // Only when SettingsStore.speed is 1 does reset drop the saved-layout flag; showMenu sets
        // it again afterwards.
        if (SettingsStore.speed == 1) {
            hasSavedLayout = false;
        }
    }

    /**
     * Paints a scrolling list (header, optional row images, rows, scroll
     * arrows).
     */
    private static void paintList(Graphics g) {
        paintTitle(g);
        // Everything below the header is skipped unless the shared flag is set for this frame.
        if (SettingsStore.skipVisibility) {
            // A row is as tall as one text line or the tallest image plus 2, whichever is larger;
            // each extra wrapped line adds one font height.
            int itemHeight = Math.max(bodyFont.getHeight(),
                    maxImageHeight + 2);
            g.setFont(bodyFont);
            int textX = originX + 10 + maxImageWidth;
            int rowX = originX + 5;
            if (layoutStyle == 1) {
                // Centred style anchors text at the panel's middle instead of after the image
                // column.
                textX = originX + (width >> 1);
            }
            // originY and height are written back to the fields, so the clamping below the header
            // bar and above the rowHeight strip persists into later frames.
            originY = Math.max(originY, 20);
            if (headerCentered) originY = Math.max(originY, headerImage.getHeight());
            height = Math.min(GameMIDlet.screenHeight - (originY + rowHeight), height);
            int listTop = originY + 5;
            int listHeight = height - 34;
            int rowsPerPage = listHeight / itemHeight;
            // Reserve space for the up arrow only when the list actually scrolls
            if (rowsPerPage < itemCount) {
                listTop += 12;
            }
            // Number of rows kept above the selected row so that it sits mid-page; e.g. 5 rows per
            // page give 2.
            int centeredBias = rowsPerPage - 1 >> 1;
            int imageOffset = itemHeight - maxImageHeight >> 1; // image centred in row
            int textOffset = itemHeight - bodyFont.getHeight() >> 1; // text centred in row
            int targetY = 0;
            int trackedY = 0;
            int selPixels = itemHeight;
            int iconIdx = 0;
            // First pass: targetY becomes the total pixel height of all rows, and selPixels
            // becomes the top offset of the selected row.
            for (int i = 0; i < itemCount; ++i) {
                String[] lines = itemLines[i];
                if (i == selectedIndex) selPixels = targetY;
                if (i < selectedIndex) iconIdx += lines.length;
                targetY += itemHeight + bodyFont.getHeight() * (lines.length - 1);
            }
            // Example: with rows 15 pixels high, 5 per page and 10 one-line rows, targetY is 150.
            // Selecting row 6 gives offset 90 − 30 = 60, under the limit 150 − 75 = 75, so rows 4
            // to 8 show with row 6 in the middle. Selecting row 9 hits the limit and shows rows 5
            // to 9.
            int scrollOffset = selPixels - centeredBias * itemHeight;
            boolean hasMoreAbove = false;
            boolean hasMoreBelow = false;
            // The offset is clamped to 0 at the top and to the last full page at the bottom, so a
            // list that fits never scrolls.
            int rowY = listTop
                    - Math.max(0, Math.min(scrollOffset,
                    targetY - rowsPerPage * itemHeight));
            for (int i = 0; i < itemCount; ++i) {
                String[] lines = itemLines[i];
                if (i == selectedIndex) {
                    g.setColor(palette[6]);
                    if (GameMIDlet.getInstance().menuState == 1) {
                        g.setColor(9486550);
                        g.fillRect(originX + 5, rowY,
                                width - 10,
                                itemHeight + bodyFont.getHeight() * (lines.length - 1));
                    } else {
                        g.fillRect(originX + 5, rowY,
                                width - 10,
                                itemHeight + bodyFont.getHeight() * (lines.length - 1));
                    }
                }
                // Kind 2 rows use palette entry 5. Other rows use entry 2, or entry 7 when
                // selected, and menu state 1 substitutes fixed colours.
                if (itemKinds[i] == 2) {
                    g.setColor(palette[5]);
                } else {
                    g.setColor(palette[2]);
                    if (GameMIDlet.getInstance().menuState == 1) {
                        g.setColor(0);
                    }
                    if (i == selectedIndex) {
                        g.setColor(palette[7]);
                        if (GameMIDlet.getInstance().menuState == 1) {
                            g.setColor(16777215);
                        }
                    }
                }
                int align = Graphics.TOP | Graphics.HCENTER;
                if (layoutStyle == 0) align = Graphics.TOP | Graphics.LEFT;
                for (int l = 0; l < lines.length; ++l) {
                    // A line is drawn only if a whole row height fits inside the list area. A
                    // cut-off line marks content hidden above or below, depending on whether its
                    // row precedes the selected one.
                    if (rowY >= listTop && rowY + itemHeight <= listTop + listHeight) {
                        if (itemImages[i] != null && l == 0) {
                            int adjustment = 0;
                            if (layoutStyle == 1) {
                                int w = 0;
                                for (int m = 0; m < lines.length; ++m) {
                                    w = Math.max(w, bodyFont.stringWidth(lines[m]));
                                }
                                // Centred style adds textX minus (maxImageWidth + 5 + half the
                                // widest wrapped line of the row) to the image x, so the image
                                // position follows the width of the centred text.
                                adjustment = textX - (maxImageWidth + 5
                                        + (w >> 1));
                            }
                            g.drawImage(itemImages[i], rowX + adjustment,
                                    rowY + imageOffset, Graphics.TOP | Graphics.LEFT);
                        }
                        g.drawString(lines[l], textX, rowY + textOffset, align);
                    } else if (i < selectedIndex) {
                        hasMoreAbove = true;
                    } else {
                        hasMoreBelow = true;
                    }
                    // Continuation lines step down by one font height; the full itemHeight is
                    // added once per row, after its last line.
                    if (l < lines.length - 1) {
                        rowY += bodyFont.getHeight();
                    }
                }
                rowY += itemHeight;
            }
            // Arrows appear only when at least one line was cut off. The up arrow's top is 5
            // pixels below originY, and the down arrow's top is 17 pixels above the panel bottom.
            if (hasMoreAbove) {
                drawUpArrow(g, originX + width / 2 - 6,
                        originY + 5, true);
            }
            if (hasMoreBelow) {
                drawDownArrow(g, originX + width / 2 - 6,
                        originY + height - 12 - 5, false);
            }
        }
    }

    /**
     * Paints a menu (header plus body text).
     */
    private static void paintMenu(Graphics g) {
        paintTitle(g);
        if (SettingsStore.skipVisibility) {
            paintOptions(g, false);
        }
    }

    /**
     * Paints a framed box: optional fill and border, then the body text.
     */
    private static void paintFrame(Graphics g) {
        if (SettingsStore.skipVisibility) {
            int right = originX + width;
            int bottom = originY + height;
            g.setClip(originX, originY, right, bottom);
            // borderStyle 0 skips both fill and outline. Any other value fills with override 1 or
            // palette entry 4 and outlines with override 2 or palette entry 8.
            if (borderStyle != 0) {
                if (colorOverrides[1] == -1) {
                    g.setColor(palette[4]);
                } else {
                    g.setColor(colorOverrides[1]);
                }
                g.fillRect(originX, originY, width, height);
                if (colorOverrides[2] == -1) {
                    g.setColor(palette[8]);
                } else {
                    g.setColor(colorOverrides[2]);
                }
                g.drawLine(originX, originY, right, originY);            // top edge
                g.drawLine(right, originY, right, bottom);               // right edge
                g.drawLine(originX, bottom, right, bottom);              // bottom edge
                g.drawLine(originX, originY, originX, bottom);            // left edge
            }
            // Passing true makes paintOptions draw the end marker once the last page is shown.
            paintOptions(g, true);
        }
    }

    /**
     * Paints the header bar.  In menu states 1 and 2 clears the background
     * instead, else draws the optional header image and scrolling header text.
     */
    private static void paintTitle(Graphics g) {
        if (GameMIDlet.getInstance().menuState == 2
                || GameMIDlet.getInstance().menuState == 1) {
            if (SettingsStore.skipVisibility) {
                g.setColor(16777215);
                g.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                if (GameMIDlet.getInstance().menuState == 2) {
                    // Centres the image above a block whose height is menuLines.length body-font
                    // rows, within the screen minus the rowHeight strip; menuLines and headerImage
                    // must both be set in this state.
                    int offsetY = (GameMIDlet.screenHeight - rowHeight >> 1)
                            - (bodyFont.getHeight() * menuLines.length >> 1);
                    g.drawImage(headerImage, GameMIDlet.screenWidth >> 1, offsetY, Graphics.HCENTER | Graphics.VCENTER);
                    // Moves the body so its first line, which paintOptions draws 17 pixels below
                    // originY, lands 5 pixels below the image's bottom edge.
                    originY = offsetY + (headerImage.getHeight() >> 1) - 12;
                }
            }
        } else {
            int titleColor = 0;
            // Vertically centres the title font in the 20-pixel header bar. Shift binds more
            // loosely than minus, so this is (20 − height) / 2.
            int headerTop = 20 - titleFont.getHeight() >> 1;
            int headerLeft = 1;
            if (headerImage != null) {
                if (headerCentered) {
                    g.drawImage(headerImage,
                            GameMIDlet.screenWidth / 2 - headerImage.getWidth() / 2,
                            1, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(headerImage, 1,
                            1, Graphics.TOP | Graphics.LEFT);
                }
                // Header text starts 19 pixels further right whenever an image is present, whether
                // centred or not.
                headerLeft += 19;
            }
            if (headerLines != null) {
                g.setColor(palette[titleColor]);
                g.setFont(titleFont);
                // Multi-line headers cycle. Each line stays still for 1000 ms, then slides up for
                // 500 ms as the next line slides in, and a final 500 ms slot brings the first line
                // back in from below.
                if (headerLines.length > 1) {
                    if (startTime == 0) startTime = System.currentTimeMillis();
                    int elapsed = (int) (System.currentTimeMillis() - startTime);
                    int totalShow = 1500;
                    int totalHide = 500;
                    int totalDuration = totalShow * headerLines.length + 500;
                    elapsed %= totalDuration;
                    int nextStringIndex = elapsed / totalShow;
                    int hide = elapsed % totalShow;
                    if (nextStringIndex < headerLines.length) {
                        // Within a line's slot, hide now runs from −1000 to 499: a negative value
                        // means the line is still, and a non-negative value is the slide progress.
                        hide -= 1000;
                    } else {
                        nextStringIndex = -1;
                    }
                    int clipW = GameMIDlet.screenWidth - headerLeft;
                    int clipH = 20;
                    int origCX = g.getClipX();
                    int origCY = g.getClipY();
                    int origCW = g.getClipWidth();
                    int origCH = g.getClipHeight();
                    g.setClip(headerLeft, 0, clipW, clipH);
                    String showString = null;
                    if (nextStringIndex >= 0) showString = headerLines[nextStringIndex];
                    if (hide < 0) {
                        if (showString != null)
                            g.drawString(showString, headerLeft, headerTop, Graphics.TOP | Graphics.LEFT);
                    } else {
                        // Slide up to the next header line
                        String hideString = null;
                        if (nextStringIndex + 1 < headerLines.length)
                            hideString = headerLines[nextStringIndex + 1];
                        // The slide covers the 20-pixel clip height over 500 ms; e.g. hide 250
                        // moves the text up 10 pixels.
                        int offsetY = clipH * hide / totalHide;
                        if (showString != null)
                            g.drawString(showString, headerLeft,
                                    headerTop - offsetY, Graphics.TOP | Graphics.LEFT);
                        if (hideString != null)
                            g.drawString(hideString, headerLeft,
                                    headerTop + clipH - offsetY, Graphics.TOP | Graphics.LEFT);
                        SettingsStore.soundOn = true;
                        // Setting the shared flag during a slide lets the body below the header
                        // paint on this same frame while the text moves.
                        SettingsStore.skipVisibility = true;
                    }
                    // Restores the caller's clip so the body is not confined to the header bar.
                    g.setClip(origCX, origCY, origCW, origCH);
                } else {
                    g.drawString(headerLines[0], headerLeft, headerTop, Graphics.TOP | Graphics.LEFT);
                }
            }
            if (SettingsStore.skipVisibility) {
            }
        }
    }

    /**
     * Paints the current page of body text and its scroll arrows.
     */
    private static void paintOptions(Graphics g, boolean drainRemaining) {
        int clipLeft = originX;
        int clipRight = originX + width;
        // lineOffset is the horizontal centre used for centred text and for the 12-pixel arrows,
        // which are drawn at lineOffset − 6.
        int lineOffset = originX + width / 2;
        int labelBottom = originY + height;
        int arrowTop = originY + 5;
        int pageHeight = bodyFont.getHeight();
        int sideInset = clipLeft + 5;
        int arrowBottom = labelBottom - pageHeight;
        // Text colour comes from override 0 or palette entry 2; menu state 2 replaces either with
        // a fixed colour.
        if (colorOverrides[0] == -1) {
            g.setColor(palette[2]);
        } else {
            g.setColor(colorOverrides[0]);
        }
        if (GameMIDlet.getInstance().menuState == 2) {
            g.setColor(0);
        }
        g.setFont(bodyFont);
        // The up arrow shows only once the text has been scrolled past the first page.
        if (scrollable && scrollIndex > 0) {
            drawUpArrow(g, lineOffset - 6, originY + 2, false);
        }
        // Text starts 17 pixels below originY, leaving room for the 12-pixel up arrow.
        arrowTop += 12;
        arrowBottom -= 8;
        g.setClip(clipLeft, originY, clipRight, labelBottom);
        int y = arrowTop;
        // Draws only the current page, so showText must have filled menuLines before this runs.
        for (int i = 0; i < menuLines[scrollIndex].length; ++i) {
            if (layoutStyle == 1) {
                g.drawString(menuLines[scrollIndex][i], lineOffset, y,
                        Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawString(menuLines[scrollIndex][i], sideInset, y,
                        Graphics.TOP | Graphics.LEFT);
            }
            y += pageHeight;
        }
        // On the last page, the end marker is drawn only for box panels (drainRemaining true);
        // before the last page, a down arrow shows if the text scrolls.
        if (atEnd) {
            if (drainRemaining) {
                drawDownArrow(g, lineOffset - 6, labelBottom - 12 - 1, true);
            }
        } else if (scrollable) {
            drawDownArrow(g, lineOffset - 6, labelBottom - 12 - 1, false);
        }
        // Leaves a full-screen clip for whatever paints next.
        g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
    }

    /**
     * Draws the scroll-up arrow; restores the full-screen clip when the flag
     * is set.
     */
    public static void drawUpArrow(Graphics g, int x, int y, boolean oscillate) {
        // Clips to one 12-pixel cell so that only the strip's first cell shows.
        g.setClip(x, y, 12, 12);
        g.drawImage(arrowImage, x, y, Graphics.TOP | Graphics.LEFT);
        // With the flag false the 12-pixel clip stays in place, so the caller must reset the clip
        // itself, as paintOptions does.
        if (oscillate) {
            g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        }
    }

    /**
     * Draws the scroll-down arrow, or the end-of-text marker when the flag is
     * set, then restores the full-screen clip.
     */
    public static void drawDownArrow(Graphics g, int x, int y, boolean bounce) {
        // Shifting the strip up by 24 or 12 pixels inside the same 12-pixel clip selects the third
        // or the second cell.
        if (bounce) {
            int bottom = y - 24;
            g.setClip(x, y, 12, 12);
            g.drawImage(arrowImage, x, bottom, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setClip(x, y, 12, 12);
            g.drawImage(arrowImage, x, y - 12, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
    }

    /**
     * Alias for {@link #wrapLines(String, int, int, Font)} with no line cap.
     */
    public static String[] wrapText(String src, int width, Font f) {
        // Only the first page is returned. With numLines -1, pages break only at the \p marker, so
        // any text after the first such marker is not returned.
        return wrapLines(src, -1, width, f)[0];
    }

    /**
     * Word-wraps source text to fit a pixel width.  A "\n" marker ends a line,
     * a "\p" marker ends a page, and pages hold at most {@code numLines} lines
     * unless it is -1.
     */
    public static String[][] wrapLines(String src, int numLines, int width, Font f) {
        // The markers are the two-character sequences backslash-n and backslash-p in the text
        // itself, not newline characters. An empty string yields one page holding one empty line.
        int textLen = src.length();
        Vector tokens = new Vector();
        Vector line = null;
        int breakPos = 0;
        int token_start_pos = 0;
        int token_length = 0;
        int line_width = 0;
        int hard_break = 0;
        int flush_line = 0;
        String word;
        do {
            boolean is_last = false;
            boolean pop_line = false;
            boolean pop_newlines = false;
            boolean push_token = false;
            if (line == null) {
                if (numLines != -1) {
                    line = new Vector(numLines);
                } else {
                    line = new Vector();
                }
                token_length = 0;
            }
            // Marker positions are cached and searched again only once breakPos has moved past
            // them; a missing marker is treated as lying at the end of the text.
            if (hard_break <= breakPos) {
                hard_break = src.indexOf("\\n", breakPos);
                if (hard_break == -1) hard_break = textLen;
            }
            if (flush_line <= breakPos) {
                flush_line = src.indexOf("\\p", breakPos);
                if (flush_line == -1) flush_line = textLen;
            }
            int new_line_pos = 0;
            int next_break = 0;
            int next_token_start = 0;
            // The segment ends at the nearer marker, and a \p also closes the page; when neither
            // marker is present, the segment runs to the end of the text.
            if (flush_line < hard_break) {
                new_line_pos = breakPos;
                next_break = flush_line;
                next_token_start = flush_line + "\\p".length();
                is_last = true;
                pop_line = true;
            } else if (hard_break < flush_line) {
                new_line_pos = breakPos;
                next_break = hard_break;
                next_token_start = hard_break + "\\n".length();
                pop_line = true;
            } else {
                new_line_pos = breakPos;
                next_break = textLen;
                next_token_start = textLen;
            }
            // Greedy fit: starting from the first space, the end is pushed to each following space
            // while the width from breakPos stays under the limit. With 6-pixel characters and
            // width 40, "aa bb cc" measures 12, then 30, then 48, so the first line is "aa bb" and
            // the next starts at "cc".
            int new_line_end = src.indexOf(' ', new_line_pos);
            if (new_line_end == -1) new_line_end = textLen;
            new_line_end = Math.min(new_line_end, next_break);
            int child_pos = new_line_end;
            int end = line_width + f.substringWidth(src, breakPos, child_pos - breakPos);
            int new_line_end_no_space = -1;
            // Take as many whole words as fit
            while (end < width && child_pos != -1) {
                new_line_end_no_space = child_pos;
                if (new_line_end_no_space == next_break) break;
                child_pos = src.indexOf(' ', child_pos + 1);
                if (child_pos > next_break || child_pos == -1) child_pos = next_break;
                end = line_width + f.substringWidth(src, breakPos, child_pos - breakPos);
            }
            // If not even one word fits, the word gets split. If the fit stopped at a space before
            // the segment end, the line breaks there, skipping that one space, and the page stays
            // open.
            if (new_line_end_no_space == -1) {
                push_token = true;
            } else if (new_line_end_no_space < next_break) {
                next_break = new_line_end_no_space;
                next_token_start = new_line_end_no_space + 1;
                pop_line = true;
                is_last = false;
            }
            token_start_pos = line_width + f.substringWidth(src, breakPos, next_break - breakPos);
            word = src.substring(breakPos, next_break);
            if (push_token) {
                // Not even one word fits: break inside the word
                next_token_start = breakPos;
                // Grows the piece one character at a time while it stays narrower than width; e.g.
                // 7-pixel characters and width 30 keep 4 characters (28 pixels) and resume at the
                // fifth. A single character wider than width is still emitted, so wrapping always
                // advances.
                while (true) {
                    next_token_start++;
                    String part = src.substring(breakPos, next_token_start);
                    if (f.stringWidth(part) < width) {
                        word = part;
                        if (next_token_start < textLen) {
                            continue;
                        }
                    } else if (next_token_start - 1 > breakPos) {
                        next_token_start--;
                    } else {
                        word = part;
                    }
                    pop_line = true;
                    break;
                }
            }
            line_width = token_start_pos;
            if (pop_line) {
                line.addElement(word);
                word = null;
                ++token_length;
                line_width = 0;
                // A page closes after numLines lines; with -1, only a \p closes it.
                if (numLines != -1 && token_length >= numLines) is_last = true;
            }
            if (is_last) {
                tokens.addElement(line);
                line = null;
            }
            if (pop_newlines) ++next_token_start;
            breakPos = next_token_start;
        }
        while (breakPos < textLen);
        // A last segment that fit without a marker is still pending in word, and it is added here
        // along with the open page.
        if (line != null) {
            if (word != null) {
                line.addElement(word);
            }
            tokens.addElement(line);
        }
        // Converts the Vector of page Vectors into arrays, one String[] per page.
        String[][] result = new String[tokens.size()][];
        for (int j = 0; j < tokens.size(); ++j) {
            Vector s = (Vector) tokens.elementAt(j);
            int s_size = s.size();
            result[j] = new String[s_size];
            for (int k = 0; k < s_size; ++k)
                result[j][k] = (String) s.elementAt(k);
        }
        return result;
    }

}   // end class DialogPanel
