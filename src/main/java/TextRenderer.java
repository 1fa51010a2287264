/*
 * Draws text with up to three bitmap fonts. Each font is a strip image plus a data file listing
 * its characters and their widths. Characters are upper-cased and looked up in the fonts in order,
 * with the first match winning; an unknown character is skipped without advancing. drawText and
 * getTextWidth apply the same advance rules, so anchored text lines up. When useSystemFont is set,
 * both use the platform default font instead.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class TextRenderer
{
  public static boolean useSystemFont = false;
  private static int fontCount = 0;
  private static Image[] glyphImages;
  private static String[] charMaps;
  private static int[][] charOffsets;
  private static byte[][] charWidths;

  public static void drawText(Graphics g, String text, int x, int y, int anchor)
  {
    if (useSystemFont)
    {
      try
      {
        g.drawString(text, x, y, anchor);
      }
      catch (Exception e)
      {
      }
      return;
    }
    // Anchor bits follow Graphics: 1 HCENTER, 8 RIGHT, 64 BASELINE (treated as half the height),
    // 32 BOTTOM. For example, a 40-pixel-wide text with HCENTER at x 100 starts at 60.
    if ((anchor & 0x1) == 1)
      x -= getTextWidth(text) >> 1;
    if ((anchor & 0x8) == 8)
      x -= getTextWidth(text);
    if ((anchor & 0x40) == 64)
      y -= getFontHeight() >> 1;
    if ((anchor & 0x20) == 32)
      y -= getFontHeight();
    int index = -1;
    int penX = x;
    String upper = text.toUpperCase();
    for (int pos = 0; pos < upper.length(); pos++)
      if (upper.charAt(pos) != ' ')
      {
        for (int font = 0; font < fontCount; font++)
        {
          index = charMaps[font].indexOf(upper.charAt(pos));
          if (index != -1)
          {
            // The clip is set to the glyph's cell, and the strip is shifted left by the glyph's
            // offset, so only that glyph shows at penX.
            g.setClip(penX, y, charWidths[font][index], glyphImages[font].getHeight());
            g.drawImage(glyphImages[font], penX - charOffsets[font][index], y, 20);
            g.setClip(0, 0, 500, 500);
            penX += charWidths[font][index];
            break;
          }
        }
      }
      else
      {
        // A space advances by the width of the first glyph of font 0.
        penX += charWidths[0][0];
      }
  }

  public static int getFontHeight()
  {
    if (useSystemFont)
      return Font.getDefaultFont().getHeight();
    // Every font's height is taken as the height of strip 0.
    return glyphImages[0].getHeight();
  }

  public static void loadFonts(MIDlet midlet, String path)
  {
    if (useSystemFont)
      return;
    fontCount = 0;
    charMaps = new String[3];
    glyphImages = new Image[3];
    charOffsets = new int[3][];
    charWidths = new byte[3][];
    for (int i = 0; i < glyphImages.length; i++)
    {
      try
      {
        glyphImages[i] = Image.createImage(path + "font_" + i + ".png");
        StringBuffer chars = new StringBuffer();
        DataInputStream in = new DataInputStream(midlet.getClass().getResourceAsStream(path + "font_" + i));
        try
        {
          // Data layout: a count byte, then for each glyph a UTF string and a width byte. Offsets
          // are running sums of the widths, so widths 5, 7, 6 give offsets 0, 5, 12, 18.
          int count = in.readByte();
          charOffsets[i] = new int[count + 1];
          charWidths[i] = new byte[count + 1];
          for (int glyph = 0; glyph < count; glyph++)
          {
            chars.append(in.readUTF());
            charWidths[i][glyph] = in.readByte();
            charOffsets[i][glyph + 1] = charOffsets[i][glyph] + charWidths[i][glyph];
          }
          in.close();
          // fontCount counts the fonts whose data was read fully, and lookups scan the indices
          // below it.
          fontCount++;
        }
        catch (Exception e)
        {
        }
        charMaps[i] = chars.toString();
      }
      catch (Exception e)
      {
      }
    }
  }

  public static int getTextWidth(String text)
  {
    if (useSystemFont)
      return Font.getDefaultFont().stringWidth(text);
    int width = 0;
    int index = 0;
    String upper = text.toUpperCase();
    for (int pos = 0; pos < upper.length(); pos++)
      if (upper.charAt(pos) != ' ')
      {
        for (int font = 0; font < fontCount; font++)
        {
          index = charMaps[font].indexOf(upper.charAt(pos));
          if (index != -1)
          {
            width += charWidths[font][index];
            break;
          }
        }
      }
      else
        width += charWidths[0][0];
    return width;
  }
}
