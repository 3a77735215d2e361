/*
 * Draws text from a glyph sheet image, while drawString, getStringWidth and getLineHeight go
 * through GameCanvas.defaultFont instead. Type 0 fonts cut glyphs from a grid of equal cells, and
 * type 1 fonts from a per-glyph table; readFontData builds either kind from an asset stream.
 * drawChars clamps the count with clampCount and shifts the start by the measured width in alignX.
 * It then places each glyph through drawCharAligned, which clips to one glyph box before drawGlyph
 * draws the offset sheet. Characters without a glyph go to the fallback font.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
	private Image image;

	private int type;

	private int cellWidth;

	private int cellHeight;

	private int columns;

	public int spacing;

	private char firstChar;

	private int maxCharIndex;

	/**
	 * One row per glyph: the glyph's x and y in the sheet, then its width.
	 */
	private int[][] glyphBounds;

	/**
	 * Used for the width and drawing of any character this font has no glyph for. When it is null,
	 * such characters take no width and draw nothing.
	 */
	public BitmapFont fallback;

	private boolean proportional;

	public static final BitmapFont createFixedFont(final Image image,
			final int cellHeight, final int spacing, final char firstChar,
			final int charCount, final int cellWidth, final int columns) {
		return new BitmapFont(0, image, cellHeight, spacing, firstChar,
				charCount, cellWidth, columns, null, false);
	}

	public static final BitmapFont createVariableFont(final Image image,
			final int cellHeight, final int spacing, final char firstChar,
			final int charCount, final int[][] glyphBounds,
			final boolean proportional) {
		return new BitmapFont(1, image, cellHeight, spacing, firstChar,
				charCount, -1, -1, glyphBounds, proportional);
	}

	private BitmapFont(final int type, final Image image, final int cellHeight,
			final int spacing, final char firstChar, final int charCount,
			final int cellWidth, final int columns, final int[][] glyphBounds,
			final boolean proportional) {
		super();
		this.type = type;
		this.image = image;
		this.cellHeight = cellHeight;
		this.spacing = spacing;
		if (this.type == 0 || this.type == 1) {
			this.firstChar = firstChar;
			maxCharIndex = charCount;
		}
		switch (this.type) {
		case 0:
			this.cellWidth = cellWidth;
			this.columns = columns;
			//$FALL-THROUGH$
		case 1:
			this.glyphBounds = glyphBounds;
			this.proportional = proportional;
		}
	}

	public final void drawString(final Graphics graphics, final String s,
			int dx, int dy, final int anchor) {
		graphics.setFont(GameCanvas.defaultFont);
		// Anchor bits follow MIDP Graphics: 2 is VCENTER, 32 is BOTTOM, 1 is HCENTER and 8 is
		// RIGHT. The point is turned into a top-left one, drawn with anchor 0 (top-left) and
		// raised 2 pixels.
		if ((anchor & 2) != 0) {
			dy -= GameCanvas.defaultFont.getHeight() / 2;
		} else if ((anchor & 32) != 0) {
			dy -= GameCanvas.defaultFont.getHeight();
		}
		if ((anchor & 1) != 0) {
			dx -= GameCanvas.defaultFont.stringWidth(s) / 2;
		} else if ((anchor & 8) != 0) {
			dx -= GameCanvas.defaultFont.stringWidth(s);
		}
		// Strings ending with this literal are drawn red, and all others white.
		if (s.endsWith("更多游戏")) {
			graphics.setColor(0xff0000);
		} else {
			graphics.setColor(0xffffff);
		}
		graphics.drawString(s, dx, dy - 2, 0);
	}

	public final void drawChars(final Graphics graphics, final char[] charBuffer,
			final int bufferOffset, final int charCount, final int dx,
			final int dy, final int anchor) {
		final int n = clampCount(charBuffer, bufferOffset, charCount);
		int n4 = bufferOffset < 0 ? 0 : bufferOffset;
		int alignedX2 = alignX(charBuffer, n4, n, dx, anchor);
		switch (type) {
		case 0:
			// Fixed cells advance by cellWidth plus spacing. With width 6 and spacing 1, the third
			// character lands 14 pixels right of the aligned start.
			for (int i = 0, j = cellWidth + spacing; i < n; ++i, ++n4) {
				drawCharAligned(graphics, charBuffer[n4], alignedX2 + i * j, dy,
						anchor);
			}
			break;
		case 1:
			for (int k = 0; k < n; ++k, ++n4) {
				final char c = charBuffer[n4];
				int n7 = 0;
				if (k > 0) {
					final char c2 = charBuffer[n4 - 1];
					// Kerning between the previous and current character shifts both where this
					// glyph is drawn and the advance after it. It applies only when proportional
					// is set.
					if (proportional) {
						n7 = getKerning(c2, c);
					}
				}
				drawCharAligned(graphics, c, alignedX2 + n7, dy, anchor);
				alignedX2 += (getCharWidth(c) + n7) + spacing;
			}
			break;
		}
	}

	public final void drawGlyph(final Graphics graphics, final char character,
			final int dx, final int dy) {
		switch (type) {
		case 0:
			final int charIndex = getGlyphIndex(character);
			if (charIndex < 0) {
				return;
			}
			final int sx = charIndex % columns;
			final int sy = charIndex / columns;
			// The whole sheet is drawn shifted so the glyph's cell sits at dx, dy, with anchor 20
			// being TOP|LEFT. With 16 columns, index 18 is column 2, row 1, so the sheet goes to
			// dx - 2 * cellWidth, dy - cellHeight. Only the caller's clip, as drawCharAligned sets
			// it, limits the drawing to one glyph.
			graphics.drawImage(image, dx - cellWidth * sx, dy - cellHeight * sy,
					20);
			break;
		case 1:
			final int index;
			if ((index = getGlyphIndex(character)) < 0) {
				return;
			}
			graphics.drawImage(image, dx - glyphBounds[index][0], dy
					- glyphBounds[index][1], 20);
		}
	}

	public final int getCharWidth(final char character) {
		if (hasGlyph(character)) {
			switch (type) {
			case 0:
				return cellWidth;
			case 1:
				return glyphBounds[getGlyphIndex(character)][2];
			}
			return 0;
		}
		if (fallback != null) {
			return fallback.getCharWidth(character);
		}
		return 0;
	}

	/**
	 * A lowercase letter maps to its uppercase glyph only when the font starts at or below 'A' and
	 * ends before 'z'. maxCharIndex holds the glyph count, so it is one past the last index.
	 */
	private int getGlyphIndex(char character) {
		// Consider a font starting at ' ' with 64 glyphs. Since 32 + 64 = 96 is below 122, 'a'
		// becomes 'A' and gets index 33. Characters before firstChar give a negative n and are
		// rejected below.
		int n = (character - firstChar);
		// Special case: handle lowercase when font only has uppercase
		if (character >= 97 && character <= 122 && firstChar <= 65
				&& firstChar + maxCharIndex < 122) {
			// Convert lowercase to uppercase
			character = (char) (character - 32);
			n = (character - firstChar);
		}
		if (n >= 0 && n < maxCharIndex) {
			return n;
		}
		return -1;
	}

	private boolean hasGlyph(final char c) {
		if (getGlyphIndex(c) != -1) {
			return true;
		}
		return false;
	}

	public final int getStringWidth(final String s) {
		return GameCanvas.defaultFont.stringWidth(s);
	}

	public final int measureChars(final char[] array, final int offset, final int count) {
		switch (type) {
		case 0:
			// Spacing sits only between characters, so one spacing is taken off. Three cells of
			// width 6 with spacing 1 measure 3 * 7 - 1 = 20.
			return count * (cellWidth + spacing) - spacing;
		case 1:
			int total = 0;
			int n2 = offset;
			if (count == 0) {
				return 0;
			}
			int n4 = 0;
			for (int i = 0; i < count; ++i, ++n2) {
				final char c = array[n2];
				if (i > 0) {
					final char c2 = array[n2 - 1];
					if (proportional) {
						n4 = getKerning(c2, c);
					}
				}
				total += (getCharWidth(c) + n4) + spacing;
			}
			return total - spacing;
		}
		return 0;
	}

	public final void drawCharAligned(final Graphics g,
			final char c, final int x, int y, final int anchor) {
		if (hasGlyph(c)) {
			// The clip is saved so the glyph box can be intersected into it and then fully
			// restored. Later drawing is then not limited to this character's box.
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipW = g.getClipWidth();
			int clipH = g.getClipHeight();
			if ((anchor & 2) != 0) {
				y -= cellHeight >> 1;
			} else if ((anchor & 32) != 0) {
				y -= cellHeight;
			}
			g.clipRect(x, y, getCharWidth(c), cellHeight);
			if (g.getClipWidth() > 0 && g.getClipHeight() > 0) {
				drawGlyph(g, c, x, y);
			}
			g.setClip(clipX, clipY, clipW, clipH);
		} else if (fallback != null) {
			// The fallback gets the unadjusted y and applies its own cell height for the anchor.
			fallback.drawCharAligned(g, c, x, y, anchor);
		}
	}

	public final int clampCount(final char[] charBuffer, final int offset, final int requestedCount) {
		int count;
		// Counts up to requestedCount, stopping early at the buffer end or a NUL char. For "AB\0C"
		// read from offset 0 with 4 requested, the result is 2.
		for (count = 0; count < requestedCount
				&& offset + count < charBuffer.length
				&& charBuffer[offset + count] != '\0'; ++count) {
		}
		int count2;
		if (count < requestedCount) {
			count2 = count;
		} else {
			count2 = requestedCount;
		}
		int adjustedCount;
		if (offset + count2 < charBuffer.length) {
			adjustedCount = count2;
		} else {
			adjustedCount = charBuffer.length - offset;
		}
		return adjustedCount;
	}

	public final int alignX(final char[] charBuffer, final int bufferOffset, final int count,
			final int x, final int anchor) {
		int result = x;
		// RIGHT subtracts the full measured width and HCENTER half of it. A width of 20 at x 100
		// starts at 80 or at 90.
		if ((anchor & 8) != 0) {
			result -= measureChars(charBuffer, bufferOffset, count);
		} else if ((anchor & 1) != 0) {
			result -= measureChars(charBuffer, bufferOffset, count) >> 1;
		}
		return result;
	}

	public final int getLineHeight() {
		return GameCanvas.defaultFont.getHeight();
	}

	public final int getKerning(final char previousChar, final char currentChar) {
		if (type == 0) {
			return 0;
		}
		// Pairs match both letter cases. A or L before T, V or Y tightens by 2, and before W by 1.
		// T, V, W or Y before A, J, a comma or a period tightens by 1.
		switch (previousChar) {
		case 'A':
		case 'L':
		case 'a':
		case 'l':
			switch (currentChar) {
			default:
				return 0;
			case 'T':
			case 'V':
			case 'Y':
			case 't':
			case 'v':
			case 'y':
				return -2;
			case 'W':
			case 'w':
				return -1;
			}
		case 'T':
		case 'V':
		case 'W':
		case 'Y':
		case 't':
		case 'v':
		case 'w':
		case 'y':
			switch (currentChar) {
			default:
				return 0;
			case 'A':
			case 'J':
			case ',':
			case '.':
			case 'a':
			case 'j':
				return -1;
			}
		default:
			return 0;
		}
	}

	public static final BitmapFont loadFont(final AssetLoader assetLoader,
			final int assetId, final int spacing) {
		return readFontData(assetLoader, assetId, spacing, new int[4], false);
	}

	public static final BitmapFont loadProportionalFont(
			final AssetLoader assetLoader, final int assetId,
			final int spacing, final boolean proportional) {
		return readFontData(assetLoader, assetId, spacing, new int[4], proportional);
	}

	/**
	 * The asset is a run of 16-bit little-endian values: the sheet image id, the type and the cell
	 * height, then one byte for the first character and a 16-bit glyph count. Type 0 continues
	 * with cell width and columns. Type 1 continues with three values per glyph, which fill
	 * glyphBounds.
	 */
	public static final BitmapFont readFontData(final AssetLoader assetLoader,
			final int assetId, final int spacing, final int[] array,
			final boolean proportional) {
		try {
			final InputStream r;
			final int imageId = (r = assetLoader.openStream(assetId)).read()
					& 0xFF | ((r.read() & 0xFF) << 8);
			final int type = r.read() & 0xFF | ((r.read() & 0xFF) << 8);
			final int bitmapCellHeight = r.read() & 0xFF
					| ((r.read() & 0xFF) << 8);
			final Image image = assetLoader.loadImage(imageId);
			if (type != 0 && type != 1) {
				r.close();
				return null;
			}
			final char startChar = (char) (r.read() & 0xFF);
			// Though named endChar, this value is used as the glyph count for both font types.
			final int endChar = r.read() & 0xFF | ((r.read() & 0xFF) << 8);
			switch (type) {
			case 0:
				final int cellWidth = r.read() & 0xFF | ((r.read() & 0xFF) << 8);
				final int columns = r.read() & 0xFF | ((r.read() & 0xFF) << 8);
				r.close();
				return createFixedFont(image, bitmapCellHeight, spacing,
						startChar, endChar, cellWidth, columns);
			case 1:
				final int[][] bounds = new int[endChar][3];
				for (int i = 0; i < endChar; ++i) {
					for (int j = 0; j < 3; ++j) {
						bounds[i][j] = r.read() & 0xFF
								| ((r.read() & 0xFF) << 8);
					}
				}
				r.close();
				return createVariableFont(image, bitmapCellHeight, spacing,
						startChar, endChar, bounds, proportional);
			default:
				return null;
			}
		} catch (final IOException ex) {
			return null;
		}
	}
}
