import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * Animation frames cut from strip images placed side by side, with per-frame size, anchor,
 * duration and the frame that follows.
 */
public class FrameSet {
    /** The strip images, in order; their widths add up to the sheet's column space. */
    public Image[] strips;
    /**
     * Widths of the strips. They stay 0 until filled in when the constructor got null images.
     */
    public int[] stripWidths;
    public int stripCount;
    public int[] widths;
    public int[] heights;
    public int[] anchorX;
    public int[] anchorY;
    public int[] durations;
    /** Column of each frame's left edge across all strips. */
    public int[] frameOffsets;
    /**
     * Index of the frame shown after each one, read as a signed 16-bit value.
     */
    public short[] nextFrame;

    /**
     * With null images the strips and their widths are filled in later; otherwise the widths are
     * taken from the images. The stream holds a frame count and, per frame, offsetX, width,
     * height, anchorX, anchorY, durationMs and nextFrame.
     */
    public FrameSet(Image[] images, int imageCount, DataInputStream in) {
        this.stripCount = imageCount;
        stripWidths = new int[imageCount];
        if (images == null) {
            strips = new Image[imageCount];
        } else {
            strips = images;
            for (int i = 0; i < imageCount; ++i) {
                // images must hold at least imageCount entries.
                stripWidths[i] = images[i].getWidth();
            }
        }
        try {
            // At most 65535 frames. All seven per-frame fields are signed 16-bit values, so each
            // lies in -32768..32767.
            int count = in.readUnsignedShort();
            frameOffsets = new int[count];
            widths = new int[count];
            heights = new int[count];
            anchorX = new int[count];
            anchorY = new int[count];
            durations = new int[count];
            nextFrame = new short[count];
            for (int f = 0; f < count; ++f) {
                frameOffsets[f] = in.readShort();
                widths[f] = in.readShort();
                heights[f] = in.readShort();
                anchorX[f] = in.readShort();
                anchorY[f] = in.readShort();
                durations[f] = in.readShort();
                nextFrame[f] = in.readShort();
            }
        } catch (Throwable e) {
            // If the count was read, the arrays already have that size and frames not read stay 0.
            // If it was not, the arrays stay null.
            e.printStackTrace();
        }
    }
}
