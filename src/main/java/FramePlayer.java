/*
 * Plays a frame animation from a FrameSet. advance adds elapsed milliseconds and steps to the
 * frame's nextFrame entry once the frame's duration passes. draw clips to the current frame's size
 * at a position shifted by the frame's anchor, then picks the strip image holding that frame.
 * setSheet must supply frames before any other call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FramePlayer {
    private FrameSet frames;
    private short frameIndex;
    private int elapsed = 0;

    public int getWidth() {
        return frames.widths[frameIndex];
    }

    public int getHeight() {
        return frames.heights[frameIndex];
    }

    public int relativeX(int x) {
        return x - frames.anchorX[frameIndex];
    }

    public int relativeY(int y) {
        return y - frames.anchorY[frameIndex];
    }

    public int getFrame() {
        return frameIndex;
    }

    public void setFrame(int frameId) {
        frameIndex = (short) frameId;
        elapsed = 0;
    }

    public void advance(int deltaTime) {
        elapsed += deltaTime;
        // Steps at most one frame per call, and leftover time carries over; e.g. duration 100,
        // elapsed 90 and delta 30 step once and leave 20.
        if (elapsed >= frames.durations[frameIndex]) {
            elapsed -= frames.durations[frameIndex];
            frameIndex = frames.nextFrame[frameIndex];
        }
    }

    public void draw(Graphics g, int drawX, int drawY) {
        int x = relativeX(drawX);
        int y = relativeY(drawY);
        g.setClip(x, y, frames.widths[frameIndex], frames.heights[frameIndex]);
        Image sprite = frames.strips[0];
        int start = 0;
        int length = frames.stripWidths[0];
        int colOffset = frames.frameOffsets[frameIndex];
        // Find the strip image holding this frame's column offset
        for (int i = 1; i < frames.stripCount; ++i) {
            if (colOffset < start + length) break;
            sprite = frames.strips[i];
            start += length;
            length = frames.stripWidths[i];
        }
        // Strips sit side by side in column space; e.g. strip widths 64 and 64 with offset 80
        // select the second strip and draw it 16 pixels left of x.
        g.drawImage(sprite, x - (colOffset - start), y, Graphics.TOP | Graphics.LEFT);
    }

    public void setSheet(FrameSet frames) {
        this.frames = frames;
        this.elapsed = 0;
        this.frameIndex = 0;
    }

}
