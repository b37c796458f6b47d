/*
 * Draws a scoreboard strip with the game clock, a shot clock, two scores and two team names,
 * redrawing only the regions whose values have changed. tick() runs the owner's two clocks down
 * and compares each displayed value with a cached copy, setting one bit of dirtyFlags for each
 * changed region. paint() draws the regions whose bits are set and then clears the bits.
 * invalidateRect() marks the regions under another drawing, and layout() picks and centres the
 * names. setImage() must be called before paint, layout or getHeight, since the background image
 * gives the bar's height.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StatusBar {
    private GameResources owner;

    private Image image;

    private TextFont font;

    /**
     * Whole seconds on the shot clock, or -1 when it is hidden.
     */
    private int secondsLeft;

    /**
     * Minutes, or whole seconds when under one minute.
     */
    private int minutesShown;

    /**
     * Seconds, or the clock in tenths when under one minute.
     */
    private int secondsShown;

    private boolean showTenths;

    /**
     * Two-digit scores of the left (home) and right sides.
     */
    private int lastLeftDigit;

    private int lastRightDigit;

    /**
     * Bits: 1 background, 2 shot clock, 4 minutes, 8 seconds, 0x10 left score, 0x20 right score,
     * 0x100 left name, 0x200 right name; -1 marks all of them.
     */
    private int dirtyFlags;

    private String leftText;

    private String rightText;

    private int rightTextWidth;

    private int leftTextWidth;

    private int leftTextX;

    private int leftTextY;

    private int rightTextX;

    private int rightTextY;

    public StatusBar(GameResources owner, TextFont font) {
        this.owner = owner;
        this.font = font;
        image = null;
        // Cached values start at -1, so the first tick marks each field whose value differs;
        // dirtyFlags of -1 asks for a full first paint.
        secondsLeft = -1;
        minutesShown = -1;
        secondsShown = -1;
        lastLeftDigit = -1;
        lastRightDigit = -1;
        dirtyFlags = -1;
    }

    public final void setImage(Image image) {
        this.image = image;
    }

    /**
     * Subtracts delta from both clocks, clamped at 0. At 125,000 ms the display reads 2 minutes 5
     * seconds. At 45,300 ms the first pair shows 45 and the second field holds 453, of which paint
     * shows only the tenths digit 3.
     */
    public final void tick(int delta) {
        owner.gameClock -= delta;
        if (owner.gameClock < 0) {
            owner.gameClock = 0;
        }
        int minutes = owner.gameClock / 60000;
        int seconds = owner.gameClock / 1000 % 60;
        if (minutes == 0) {
            minutes = owner.gameClock / 1000;
            seconds = owner.gameClock / 100;
            showTenths = true;
        } else {
            showTenths = false;
        }
        if (minutes != minutesShown) {
            minutesShown = minutes;
            dirtyFlags |= 4;
        }
        if (seconds != secondsShown) {
            secondsShown = seconds;
            dirtyFlags |= 8;
        }
        owner.shotClock -= delta;
        if (owner.shotClock < 0) {
            owner.shotClock = 0;
        }
        // Rounds up to whole seconds, so 4,001 ms shows 5 and 4,000 shows 4. The shot clock is
        // hidden when it would not run out before the game clock.
        int remaining = (owner.shotClock + 999) / 1000;
        if (owner.shotClock >= owner.gameClock) {
            remaining = -1;
        }
        if (remaining != secondsLeft) {
            secondsLeft = remaining;
            dirtyFlags |= 2;
        }
        int leftDigit;
        int rightDigit;
        if (owner.userTeam.atHome) {
            // % 100 keeps each digit passed to drawDigit within 0 to 9; the home team's score goes
            // on the left.
            leftDigit = owner.userTeam.score % 100;
            rightDigit = owner.cpuTeam.score % 100;
        } else {
            rightDigit = owner.userTeam.score % 100;
            leftDigit = owner.cpuTeam.score % 100;
        }
        if (leftDigit != lastLeftDigit) {
            lastLeftDigit = leftDigit;
            dirtyFlags |= 0x10;
        }
        if (rightDigit != lastRightDigit) {
            lastRightDigit = rightDigit;
            dirtyFlags |= 0x20;
        }
    }

    /**
     * force repaints everything. The background is drawn first so the later parts land on top of
     * it. Clock digits come from strips of ten equal cells: clipping to one cell and drawing the
     * strip shifted left by digit times the cell width shows only that digit. A shot clock of 24
     * draws cell 2 at x 82 and cell 4 at x 89. Anchor 20 is TOP|LEFT.
     */
    public final void paint(Graphics graphics, boolean force) {
        if (force) {
            dirtyFlags = -1;
        }
        if ((dirtyFlags & 1) == 1) {
            graphics.drawImage(image, 0, 0, 20);
        }
        if ((dirtyFlags & 2) == 2) {
            if (secondsLeft != -1) {
                int digitWidth = owner.cancelImage.getWidth() / 10;
                int digitHeight = owner.cancelImage.getHeight();
                graphics.setClip(82, 20, digitWidth, digitHeight);
                graphics.drawImage(owner.cancelImage, 82 - digitWidth *
                                                            (secondsLeft / 10), 20, 20);
                graphics.setClip(89, 20, digitWidth, digitHeight);
                graphics.drawImage(owner.cancelImage, 89 - digitWidth *
                                                            (secondsLeft % 10), 20, 20);
                // The clip is reset so later drawing is not confined to the last cell.
                graphics.setClip(0, 0, GameMIDlet.screenWidth,  GameMIDlet.screenHeight );
            } else {
                // A hidden shot clock is blacked out.
                graphics.setColor(0);
                graphics.fillRect(82, 20, 14, 11);
            }
        }
        if ((dirtyFlags & 4) == 4) {
            int digitWidth = owner.selectImage.getWidth() / 10;
            int digitHeight = owner.selectImage.getHeight();
            graphics.setClip(68, 2, digitWidth, digitHeight);
            graphics.drawImage(owner.selectImage, 68 - digitWidth *
                                                        (minutesShown / 10), 2, 20);
            graphics.setClip(77, 2, digitWidth, digitHeight);
            graphics.drawImage(owner.selectImage, 77 - digitWidth *
                                                        (minutesShown % 10), 2, 20);
            graphics.setClip(0, 0, GameMIDlet.screenWidth,  GameMIDlet.screenHeight );
        }
        if ((dirtyFlags & 8) == 8) {
            int digitWidth = owner.selectImage.getWidth() / 10;
            int digitHeight = owner.selectImage.getHeight();
            // Under a minute only the tenths digit is drawn, and the unused second cell is
            // cleared.
            if (showTenths) {
                graphics.setClip(93, 2, digitWidth, digitHeight);
                graphics.drawImage(owner.selectImage, 93 - digitWidth *
                                                            (secondsShown % 10), 2, 20);
                graphics.setClip(0, 0, GameMIDlet.screenWidth,  GameMIDlet.screenHeight );
                graphics.setColor(0);
                graphics.fillRect(102, 2, digitWidth, digitHeight);
            } else {
                graphics.setClip(93, 2, digitWidth, digitHeight);
                graphics.drawImage(owner.selectImage, 93 - digitWidth *
                                                            (secondsShown / 10), 2, 20);
                graphics.setClip(102, 2, digitWidth, digitHeight);
                graphics.drawImage(owner.selectImage, 102 - digitWidth *
                                                            (secondsShown % 10), 2, 20);
            }
            graphics.setClip(0, 0, GameMIDlet.screenWidth,  GameMIDlet.screenHeight );
        }
        if ((dirtyFlags & 0x10) == 16) {
            graphics.setColor(0);
            graphics.fillRect(23, 15, 23, 17);
            drawDigit(graphics, lastLeftDigit / 10, 24, 16, owner.titleImage,
                      owner.iconImage);
            drawDigit(graphics, lastLeftDigit % 10, 35, 16, owner.titleImage,
                      owner.iconImage);
        }
        if ((dirtyFlags & 0x20) == 32) {
            graphics.setColor(0);
            graphics.fillRect(131, 15, 23, 17);
            drawDigit(graphics, lastRightDigit / 10, 132, 16, owner.titleImage,
                      owner.iconImage);
            drawDigit(graphics, lastRightDigit % 10, 143, 16, owner.titleImage,
                      owner.iconImage);
        }
        if ((dirtyFlags & 0x100) == 256) {
            graphics.setColor(0);
            // The name area is cleared before its text is drawn, so a shorter name leaves nothing
            // behind.
            graphics.fillRect(8, 1, 55, 11);
            font.draw(graphics, leftText, leftTextX, leftTextY);
        }
        if ((dirtyFlags & 0x200) == 512) {
            graphics.setColor(0);
            graphics.fillRect(113, 1, 55, 11);
            font.draw(graphics, rightText, rightTextX, rightTextY);
        }
        // Every marked region has been drawn, so the flags are cleared.
        dirtyFlags = 0;
    }

    /**
     * The home side of players[0] decides which team data goes on the left.
     */
    public final void layout() {
        int leftIndex;
        int rightIndex;
        if (owner.players[0].atHome) {
            leftIndex = 0;
            rightIndex = 1;
        } else {
            leftIndex = 1;
            rightIndex = 0;
        }
        Slot leftSlot = owner.getTeamData(leftIndex);
        // The name is used only when it fits within 38/128 of the screen width. Otherwise
        // the short name is used. The text is then centred in its slot.
        if (( GameMIDlet.screenWidth *38)>>7 > owner.font.width(leftSlot.name)) {
            leftTextWidth = owner.font.width(leftSlot.name);
            leftText = leftSlot.name;
        } else {
            leftTextWidth = owner.font.width(leftSlot.shortName);
            leftText = leftSlot.shortName;
        }
        Slot rightSlot = owner.getTeamData(rightIndex);
        if ((GameMIDlet.screenWidth *38)>>7 > owner.font.width(rightSlot.name)) {
            rightTextWidth = owner.font.width(rightSlot.name);
            rightText = rightSlot.name;
        } else {
            rightTextWidth = owner.font.width(rightSlot.shortName);
            rightText = rightSlot.shortName;
        }
        // On a 176-pixel screen the left slot starts at 8 and is 53 wide, so a 40-pixel name
        // starts at 8 + (53 - 40) / 2 = 14; the right slot starts at 112 and is 57 wide.
        leftTextX=((GameMIDlet.screenWidth *6)>>7)+(((GameMIDlet.screenWidth *39)>>7) - leftTextWidth >> 1);
        // Both names sit at 5/128 of the bar height, which is 1 for a 32-pixel bar.
        leftTextY=(image.getHeight()*5)>>7;

        rightTextX=((GameMIDlet.screenWidth *82)>>7)+(((GameMIDlet.screenWidth *42)>>7) - rightTextWidth >> 1);
        rightTextY=(image.getHeight()*5)>>7;

        invalidate();
    }

    public final int getHeight() {
        return image.getHeight();
    }

    public final void invalidate() {
        dirtyFlags = -1;
    }

    /**
     * Presets the shown values to scores 0, 4 minutes 0 seconds and a shot clock of 10, which
     * paint shows until a tick computes different values, then marks everything dirty.
     */
    public final void reset() {
        lastLeftDigit = 0;
        lastRightDigit = 0;
        secondsLeft = 10;
        minutesShown = 4;
        secondsShown = 0;
        showTenths = false;
        invalidate();
    }

    /**
     * Only rectangles whose top lies above the bar's bottom count. The background bit is then
     * always set, and each region the rectangle overlaps is marked so it is drawn again over the
     * background.
     */
    public final void invalidateRect(int x, int y, int w, int h) {
        if (y < getHeight()) {
            dirtyFlags |= 1;
            if (GameResources.rectsOverlap(x, y, w, h, 82, 20, 14, 11)) {
                dirtyFlags |= 2;
            }
            if (GameResources.rectsOverlap(x, y, w, h, 65, 1, 21, 15)) {
                dirtyFlags |= 4;
            }
            if (GameResources.rectsOverlap(x, y, w, h, 90, 1, 21, 15)) {
                dirtyFlags |= 8;
            }
            if (GameResources.rectsOverlap(x, y, w, h, 23, 15, 23, 17)) {
                dirtyFlags |= 16;
            }
            if (GameResources.rectsOverlap(x, y, w, h, 131, 15, 23, 17)) {
                dirtyFlags |= 32;
            }
            if (GameResources.rectsOverlap(x, y, w, h, 8, 1, 55, 11)) {
                dirtyFlags |= 256;
            }
            if (GameResources.rectsOverlap(x, y, w, h, 113, 1, 55, 11)) {
                dirtyFlags |= 512;
            }
        }
    }


    /**
     * Draws a seven-segment digit from two images: leftImage gives the horizontal segments, whose
     * width sets the right edge, and barImage the vertical ones, whose height sets each half's
     * span. Top, middle and bottom segments use TOP|LEFT (20), VCENTER|LEFT (6) and BOTTOM|LEFT
     * (36); vertical ones sit on the left (20) or right (24). Values outside 0 to 9 draw nothing.
     */
    private final void drawDigit(Graphics graphics, int shape, int x, int y,
                                       Image leftImage, Image barImage) {
        int left = x;
        int right = x + leftImage.getWidth() - 0;
        int top = y;
        int bottom = y + barImage.getHeight();
        // lower is the bottom edge: two segment heights plus one pixel.
        int lower = y + 2 * barImage.getHeight() + 1 - 0;
        switch (shape) {
            case 0: // '\0'
                graphics.drawImage(leftImage, left, top, 20);
                graphics.drawImage(leftImage, left, lower, 36);
                graphics.drawImage(barImage, left, top, 20);
                graphics.drawImage(barImage, left, bottom, 20);
                graphics.drawImage(barImage, right, top, 24);
                graphics.drawImage(barImage, right, bottom, 24);
                break;

            case 1: // '\001'
                graphics.drawImage(barImage, right, top, 24);
                graphics.drawImage(barImage, right, bottom, 24);
                break;

            case 2: // '\002'
                graphics.drawImage(leftImage, left, top, 20);
                graphics.drawImage(leftImage, left, bottom - 0, 6);
                graphics.drawImage(leftImage, left, lower, 36);
                graphics.drawImage(barImage, left, bottom, 20);
                graphics.drawImage(barImage, right, top, 24);
                break;

            case 3: // '\003'
                graphics.drawImage(leftImage, left, top, 20);
                graphics.drawImage(leftImage, left, bottom - 0, 6);
                graphics.drawImage(leftImage, left, lower, 36);
                graphics.drawImage(barImage, right, top, 24);
                graphics.drawImage(barImage, right, bottom, 24);
                break;

            case 4: // '\004'
                graphics.drawImage(leftImage, left, bottom - 0, 6);
                graphics.drawImage(barImage, left, top, 20);
                graphics.drawImage(barImage, right, top, 24);
                graphics.drawImage(barImage, right, bottom, 24);
                break;

            case 5: // '\005'
                graphics.drawImage(leftImage, left, top, 20);
                graphics.drawImage(leftImage, left, bottom - 0, 6);
                graphics.drawImage(leftImage, left, lower, 36);
                graphics.drawImage(barImage, left, top, 20);
                graphics.drawImage(barImage, right, bottom, 24);
                break;

            case 6: // '\006'
                graphics.drawImage(leftImage, left, bottom - 0, 6);
                graphics.drawImage(leftImage, left, lower, 36);
                graphics.drawImage(barImage, left, top, 20);
                graphics.drawImage(barImage, left, bottom, 20);
                graphics.drawImage(barImage, right, bottom, 24);
                break;

            case 7: // '\007'
                graphics.drawImage(leftImage, left, top, 20);
                graphics.drawImage(barImage, right, top, 24);
                graphics.drawImage(barImage, right, bottom, 24);
                break;

            // Eight draws every segment: three horizontal and four vertical.
            case 8: // '\b'
                graphics.drawImage(leftImage, left, top, 20);
                graphics.drawImage(leftImage, left, bottom - 0, 6);
                graphics.drawImage(leftImage, left, lower, 36);
                graphics.drawImage(barImage, left, top, 20);
                graphics.drawImage(barImage, left, bottom, 20);
                graphics.drawImage(barImage, right, top, 24);
                graphics.drawImage(barImage, right, bottom, 24);
                break;

            case 9: // '\t'
                graphics.drawImage(leftImage, left, top, 20);
                graphics.drawImage(leftImage, left, bottom - 0, 6);
                graphics.drawImage(barImage, left, top, 20);
                graphics.drawImage(barImage, right, top, 24);
                graphics.drawImage(barImage, right, bottom, 24);
                break;
        }
    }
}
