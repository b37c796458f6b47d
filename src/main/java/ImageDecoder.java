import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * Builds an image from palette-indexed pixels and a palette of RGB triples.
 */
public final class ImageDecoder {
    /**
     * The palette is a count byte followed by RGB triples. The pixels are a u16 width, a u16
     * height and one palette index per pixel, row by row; index 0 is transparent. Returns null
     * when a stream cannot be read.
     */
    public static Image decode(DataInputStream palette, DataInputStream pixels) {
        try {
            int count = palette.readUnsignedByte();
            int[] colors = new int[count];
            for (int i = 0; i < count; ++i) {
                int r = palette.readUnsignedByte();
                int g = palette.readUnsignedByte();
                int b = palette.readUnsignedByte();
                // An opaque ARGB value, e.g. r=255, g=128, b=0 gives 0xFFFF8000.
                colors[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
            if (count > 0) {
                // Index 0 is fully transparent, whatever colour the palette lists for it.
                colors[0] = 0;
            }
            int w = pixels.readUnsignedShort();
            int h = pixels.readUnsignedShort();
            int[] argb = new int[w * h];
            for (int i = 0; i < argb.length; ++i) {
                // An index at or past count throws, and the method then returns null.
                argb[i] = colors[pixels.readUnsignedByte()];
            }
            // true keeps the alpha channel, so index 0 shows through.
            return Image.createRGBImage(argb, w, h, true);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
