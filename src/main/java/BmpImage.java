/*
 * Loads an 8-bit palettized BMP into a byte array of palette indices plus an RGB palette,
 * composites other such images into it, and hands the result to M3G as an Image2D. load must run
 * first, because blit, flipVertical and toImage all read width, height, pixelIndices and palette.
 * After a load that stops early or meets another bit depth, these fields stay unset. blit can grow
 * the palette, so toImage should follow the last blit.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.m3g.Image2D;

public final class BmpImage
{

	public int width;

	public int height;

	private byte[] pixelIndices;

	private int paletteSize;

	// RGB triplets
	private byte[] palette;

	public BmpImage(InputStream in)
	{
		load(in);
	}

	public final void readPalette(InputStream in)
	{
		try
		{
			// Reads paletteSize triplets in stream order into the existing array, so the stream
			// must already hold them as red, green, blue, unlike load, which reorders file
			// entries.
			in.read(palette, 0, paletteSize * 3);
		}
		catch (Exception e)
		{
		}
	}

	private static final int readIntLE(DataInputStream in) throws Exception
	{
		// Assembles four bytes least significant first; the bytes 01 02 00 00 give 513.
		return in.readUnsignedByte() | in.readUnsignedByte() << 8 | in.readUnsignedByte() << 16 | in.readUnsignedByte() << 24;
	}

	private static final short readShortLE(DataInputStream in) throws Exception
	{
		return (short) (in.readUnsignedByte() | in.readUnsignedByte() << 8);
	}

	// reads an uncompressed 8-bit BMP; other depths are ignored
	public final void load(InputStream in)
	{
		DataInputStream dis = new DataInputStream(in);
		try
		{
			dis.readByte();
			dis.readByte();
			readIntLE(dis);
			readShortLE(dis);
			readShortLE(dis);
			int pixelDataOffset = readIntLE(dis);
			int headerSize = readIntLE(dis);
			int imageWidth = readIntLE(dis);
			int imageHeight = readIntLE(dis);
			readShortLE(dis);
			short bitsPerPixel = readShortLE(dis);
			int compression = readIntLE(dis);
			readIntLE(dis);
			readIntLE(dis);
			readIntLE(dis);
			int colorCount = readIntLE(dis);
			readIntLE(dis);
			if (bitsPerPixel == 8)
			{
				paletteSize = colorCount;
				palette = new byte[paletteSize * 3];
				for (int i = 0; i < paletteSize; i++)
				{
					// File entries are blue, green, red plus a reserved byte; writing them in
					// reverse makes each triplet read red, green, blue. A colour count of 0 leaves
					// an empty palette.
					palette[i * 3 + 2] = (byte) dis.readUnsignedByte();
					palette[i * 3 + 1] = (byte) dis.readUnsignedByte();
					palette[i * 3 + 0] = (byte) dis.readUnsignedByte();
					dis.skip(1L);
				}
				width = imageWidth;
				height = imageHeight;
				pixelIndices = new byte[width * height];
				// rows are padded to 4 bytes and stored bottom-up
				int skipBytes = (4 - (width & 3)) & 3;
				int row;
				// Example: width 5 gives (4 - 1) & 3 = 3 padding bytes per row, while width 8
				// gives (4 - 0) & 3 = 0, which takes the loop without skips.
				if (skipBytes > 0)
				{
					for (row = imageHeight - 1; row >= 0; row--)
					{
						dis.readFully(pixelIndices, row * width, width);
						dis.skip(skipBytes);
					}
				}
				else
				{
					for (row = imageHeight - 1; row >= 0; row--)
					{
						dis.readFully(pixelIndices, row * width, width);
					}
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	public final void blit(BmpImage source, int destX, int destY, int srcX, int srcY)
	{
		int[] paletteMap = new int[source.paletteSize];
		byte[] newPalette = new byte[(source.paletteSize + paletteSize) * 3];
		System.arraycopy(palette, 0, newPalette, 0, paletteSize * 3);
		byte[] oldPalette = palette;
		int oldSize = paletteSize;
		palette = newPalette;
		// merge the source palette into this one
		for (int i = 0; i < source.paletteSize; i++)
		{
			int r = source.palette[i * 3 + 0];
			int g = source.palette[i * 3 + 1];
			int b = source.palette[i * 3 + 2];
			int idx = 0;
			// The search covers the merged palette, so a colour appended earlier in this same loop
			// is found and its slot reused instead of being added twice.
			for (idx = paletteSize - 1; idx >= 0; idx--)
			{
				if (r == palette[idx * 3 + 0] && g == palette[idx * 3 + 1] && b == palette[idx * 3 + 2])
				{
					break;
				}
			}
			if (idx < 0)
			{
				idx = paletteSize;
				palette[idx * 3 + 0] = source.palette[i * 3 + 0];
				palette[idx * 3 + 1] = source.palette[i * 3 + 1];
				palette[idx * 3 + 2] = source.palette[i * 3 + 2];
				paletteSize++;
			}
			paletteMap[i] = idx;
		}
		// magenta marks transparent pixels
		int transparentIndex = -1;
		for (int i = 0; i < paletteSize; i++)
		{
			if (palette[i * 3 + 0] == -1 && palette[i * 3 + 1] == 0 && palette[i * 3 + 2] == -1)
			{
				transparentIndex = i;
				break;
			}
		}
		// srcX and srcY serve as the column and row counts to copy, clipped to this image: with
		// width 100, destX 90 and srcX 20, cols becomes 10. Copying always starts at the source's
		// top-left pixel, and pixels whose mapped index equals transparentIndex leave the
		// destination unchanged.
		if (paletteSize <= 256)
		{
			int rows = destY + srcY < height ? srcY : height - destY;
			int cols = destX + srcX < width ? srcX : width - destX;
			for (int row = 0; row < rows; row++)
			{
				int srcRowStart = row * source.width;
				int destRowStart = (row + destY) * width + destX;
				for (int col = cols - 1; col >= 0; col--)
				{
					byte newIndex;
					if (((newIndex = (byte) paletteMap[source.pixelIndices[srcRowStart + col] & 0xFF]) & 0xFF) != transparentIndex)
					{
						pixelIndices[destRowStart + col] = newIndex;
					}
				}
			}
		}
		else
		{
			// The blit is skipped, so this image keeps the palette it had.
			palette = oldPalette;
			paletteSize = oldSize;
		}
	}

	public final Image2D toImage()
	{
		return new Image2D(99, width, height, pixelIndices, palette);
	}

	public final void flipVertical()
	{
		byte[] temp = new byte[width];
		// Swaps row r with row height - 1 - r across the top half; with height 5, rows 0 and 4 and
		// rows 1 and 3 swap, and row 2 stays.
		for (int row = 0; row < height >> 1; row++)
		{
			System.arraycopy(pixelIndices, row * width, temp, 0, width);
			System.arraycopy(pixelIndices, (height - row - 1) * width, pixelIndices, row * width, width);
			System.arraycopy(temp, 0, pixelIndices, (height - row - 1) * width, width);
		}
	}

}
