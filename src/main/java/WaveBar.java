/*
 * Draws a strip image and maps positions onto a screen area whose rows get wider lower down, using
 * a table of 54 row heights built once in the constructor. buildTable fills that table from a
 * curve sampled at 66 points with MathUtil's mul and div. screenX and screenY look a position's
 * row up in the table; screenX turns the row height into a row width from 177 to 318 and centres
 * it on GameMIDlet.screenWidth.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class WaveBar {
	private static final int BAR_MAX_X = MathUtil.toFixed(40);
	private static final int BAR_MIN_X = MathUtil.toFixed(17);

	private static final int BAR_START_Y = MathUtil.toFixed(23);
	private static final int BAR_SIZE = MathUtil.toFixed(8);
	private static final int BAR_END_Y = MathUtil.toFixed(20);
	/**
	 * One entry per row, each an index into buildTable's curve, capped at 61.
	 */
	private short heightTable[];
	/**
	 * Vertical shift added to y in draw.
	 */
	private int offset;
	private Image image;
	private int imageHeight;
	private GameResources owner;

	public WaveBar(GameResources owner) {
		this.heightTable = new short[54];
		this.owner = owner;
		this.offset = 0;
		buildTable();
	}

	public final void draw(Graphics g, int x, int y, boolean tapable) {
		// Anchor 20 is Graphics.TOP | Graphics.LEFT.
		g.drawImage(this.image, x, this.offset + y, 20);
	}

	public final void setImage(Image image) {
		this.image = image;
		// A null image leaves imageHeight at its previous value.
		if (this.image != null)
			this.imageHeight = this.image.getHeight();
	}

	public final int screenX(int x, int value) {
		int i = MathUtil.toInt(value);
		if (i < 0) {
			i = 0;
		} else if (i >= 54) {
			i = 53;
		}
		// Row heights run from 0 to 61, so the width runs from 177 (height 0) to 177 + 123 * 61 /
		// 53 = 318.
		i = 177 + 123 * this.heightTable[i] / 53;

		if (x < -MathUtil.toFixed(25)) {
			x = -MathUtil.toFixed(25);
		} else if (x > MathUtil.toFixed(25)) {
			x = MathUtil.toFixed(25);
		}
		// x is clamped to toFixed(25) either way, shifted to start at zero and scaled by i / 50;
		// adding (screenWidth - i) / 2 then centres a row i wide.
		x = MathUtil.toInt((x + MathUtil.toFixed(25)) * i / 50);

		x += (GameMIDlet.screenWidth - i) / 2;

		return x;
	}

	public final int screenY(int x) {
		int i = MathUtil.toInt(x * 2);
		if (i < 0) {
			i = 0;
		} else if (i >= 54) {
			i = 53;
		}

		// With heights of 0 to 61, the result lies between 99 and 160.
		return this.heightTable[i] + 99;
	}

	public final int heightOnScreen(int destWidth, int srcWidth) {
		int i = MathUtil.toInt(destWidth * 2);
		if (i < 0) {
			i = 0;
		} else if (i >= 54) {
			i = 53;
		}

		i = this.heightTable[i];

		if (srcWidth < 0)
			srcWidth = 0;

		// The integer division by 10 truncates toward zero.
		destWidth = MathUtil.toInt(srcWidth * 58) / 10;

		return destWidth;
	}

	public final int getOffset() {
		return this.offset;
	}

	public final int getImageHeight() {
		return this.imageHeight;
	}

	public final void setOffset(int offset) {
		this.offset = offset;
	}

	private final void buildTable() {
		int[] lengthTable = new int[66];

		int radius = BAR_MIN_X;
		int angle = BAR_START_Y;

		for (int i = 0; i < 66; i++) {
			lengthTable[i] = MathUtil.mul(MathUtil.div(radius, BAR_MAX_X), BAR_MAX_X - angle);

			// Both steps are truncated by integer division, so radius and angle move from their
			// start values toward BAR_SIZE and BAR_END_Y in 66 equal steps.
			radius += (BAR_SIZE - BAR_MIN_X) / 66;
			angle += (BAR_END_Y - BAR_START_Y) / 66;
		}

		int start = MathUtil.mul(MathUtil.div(BAR_MIN_X, BAR_MAX_X), BAR_MAX_X - BAR_START_Y);
		// The levels step evenly in 54 rows from the curve's value at the start constants toward
		// its value at the end constants.
		int step = (MathUtil.mul(MathUtil.div(BAR_SIZE, BAR_MAX_X), BAR_MAX_X - BAR_END_Y) - start) / 54;

		int level = start;

		// each row takes the first table index whose value drops below the row's level
		for (int i = 0; i < 54; i++) {
			for (int j = 0; j < 65; j++) {

				if (lengthTable[j] >= level && lengthTable[j + 1] < level) {
					this.heightTable[i] = (short) j;
					break;
				}

				// If no pair of neighbouring values brackets the level by j = 64, the row takes
				// 65, which the loop below caps to 61.
				if (j == 64) {
					this.heightTable[i] = (short) 65;
					break;
				}
			}
			level += step;

		}

		for (int i = 0; i < 54; i++) {
			if (this.heightTable[i] > 61)
				this.heightTable[i] = 61;
		}

		lengthTable = null;
	}

}
