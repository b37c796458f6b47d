import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font: glyphs are cut from one strip image by the rectangles in a metrics stream.
 */
public class TextFont {
    private Image strip;
    private int lineHeight;
    /** Glyph index + 1 for each char code, 0 when the font has no such glyph. */
    private short[] lookup = new short[0];
    private short[] glyphX;
    private short[] glyphAdvance;
    /** Advance used for chars missing from the font. */
    private int spaceAdvance;

    /**
     * The metrics are a line height, a glyph count and, per glyph, its char, its x in the strip and
     * its advance. A glyph is the rectangle (x, 0, advance, lineHeight) of the strip.
     */
    public TextFont(Image strip, DataInputStream metrics) {
        this.strip = strip;
        try {
            // lineHeight is both the line step and the height of every glyph rectangle.
            lineHeight = metrics.readShort();
            int count = metrics.readShort();
            char[] chars = new char[count];
            glyphX = new short[count];
            glyphAdvance = new short[count];
            int maxChar = 0;
            for (int i = 0; i < count; ++i) {
                chars[i] = metrics.readChar();
                glyphX[i] = metrics.readShort();
                glyphAdvance[i] = metrics.readShort();
                if (chars[i] > maxChar) {
                    maxChar = chars[i];
                }
            }
            // The table is sized by the highest char code, e.g. a font whose highest char is 'é'
            // (233) needs 234 entries.
            lookup = new short[maxChar + 1];
            for (int i = 0; i < count; ++i) {
                // The stored value is i + 1 so that 0 can mean no glyph. A char listed twice keeps
                // its last glyph.
                lookup[chars[i]] = (short) (i + 1);
            }
            // Without a space glyph, spaceAdvance stays 0, so missing chars take no width.
            if (' ' < lookup.length && lookup[' '] != 0) {
                spaceAdvance = glyphAdvance[lookup[' '] - 1];
            }
        } catch (Throwable e) {
            // A read error leaves lookup empty, so every char then measures and draws as
            // spaceAdvance, which is 0.
            e.printStackTrace();
        }
    }

    /** The line step in pixels. */
    public int height() {
        return lineHeight;
    }

    public int width(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); ++i) {
            w += advance(s.charAt(i));
        }
        return w;
    }

    public int width(StringBuffer s) {
        return width(s.toString());
    }

    /** Draws s with its left edge at x and its top edge at y. */
    public void draw(Graphics g, String s, int x, int y) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        for (int i = 0; i < s.length(); ++i) {
            x += drawGlyph(g, s.charAt(i), x, y, clipX, clipY, clipW, clipH);
        }
        // Each glyph narrows the clip, so the caller's clip is put back at the end.
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /** Draws s with its left edge at x and its top edge at y. */
    public void draw(Graphics g, StringBuffer s, int x, int y) {
        draw(g, s.toString(), x, y);
    }

    private int advance(char c) {
        // Must agree with drawGlyph(), so that width() matches how far draw() advances.
        if (c < lookup.length && lookup[c] != 0) {
            return glyphAdvance[lookup[c] - 1];
        }
        return spaceAdvance;
    }

    /** Draws one glyph inside the caller's clip and returns its advance. */
    private int drawGlyph(Graphics g, char c, int x, int y, int clipX, int clipY, int clipW, int clipH) {
        if (c >= lookup.length || lookup[c] == 0) {
            return spaceAdvance;
        }
        int glyph = lookup[c] - 1;
        int w = glyphAdvance[glyph];
        // clipRect only narrows the clip, so the caller's clip is restored first or the previous
        // glyph's rectangle would cut this one off.
        g.setClip(clipX, clipY, clipW, clipH);
        g.clipRect(x, y, w, lineHeight);
        // Shifting the strip left by glyphX puts the glyph's column at x; the clip hides the rest
        // of the strip.
        g.drawImage(strip, x - glyphX[glyph], y, Graphics.TOP | Graphics.LEFT);
        return w;
    }
}
