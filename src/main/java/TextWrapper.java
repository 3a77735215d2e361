/*
 * Splits text into lines no wider than a pixel limit, breaking between characters rather than
 * words; '^', '\n' and '|' force a break and are dropped. Each kept character is measured with the
 * given Font. Break characters may overflow the limit, which moves the break to the next other
 * character.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper
{

	// characters that may run past the line width without forcing a break
	private static final char[] BREAK_CHARS = { ':', ',', '.', '?', '!', ' ', ';', '\uFF0C', '\u3002', '\uFF1F', '\uFF01', '\uFF1B', '\u3001' };

	static
	{
		Font.getFont(32, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	public static final String[] wrapText(String text, Font font, int maxWidth)
	{
		return splitLines(text, font, maxWidth);
	}

	private static final String[] splitLines(String text, Font font, int maxWidth)
	{
		int lineWidth = 0;
		Vector lines = new Vector();
		StringBuffer current = new StringBuffer();
		for (int i = 0; i < text.length(); i++)
		{
			char ch = text.charAt(i);
			int charWidth = font.charWidth(ch);
			// markup characters take no space
			if (ch == '[' || ch == ']' || ch == '~' || ch == '^' || ch == '\n')
			{
				charWidth = 0;
			}
			if (ch == '^' || ch == '\n' || ch == '|')
			{
				lines.addElement(current.toString());
				current = new StringBuffer();
				lineWidth = 0;
			}
			else
			{
				// Example with maxWidth 20 and 6-pixel characters: "abc" reaches 18 and "d" makes
				// 24, so "abc" is emitted and the new line starts at "d" with width 6.
				if ((lineWidth += charWidth) > maxWidth && !isBreakChar(ch))
				{
					lines.addElement(current.toString());
					current = new StringBuffer();
					lineWidth = charWidth;
				}
				current.append(ch);
			}
		}
		// Consecutive forced breaks yield empty lines, but a trailing empty line is dropped, and
		// empty text yields an empty array.
		if (current.length() > 0)
		{
			lines.addElement(current.toString());
		}
		String[] result = new String[lines.size()];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = (String) lines.elementAt(i);
		}
		return result;
	}

	private static final boolean isBreakChar(char ch)
	{
		for (int i = BREAK_CHARS.length - 1; i >= 0; i--)
		{
			if (ch == BREAK_CHARS[i])
			{
				return true;
			}
		}
		return false;
	}

}
