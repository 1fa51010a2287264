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
    if ((anchor & 0x1) == 1)
      x -= getTextWidth(text) >> 1;
    if ((anchor & 0x8) == 8)
      x -= getTextWidth(text);
    if ((anchor & 0x40) == 64)
      y -= getFontHeight() >> 1;
    if ((anchor & 0x20) == 32)
      y -= getFontHeight();
    int i = -1;
    int j = x;
    String upper = text.toUpperCase();
    for (int k = 0; k < upper.length(); k++)
      if (upper.charAt(k) != ' ')
      {
        for (int m = 0; m < fontCount; m++)
        {
          i = charMaps[m].indexOf(upper.charAt(k));
          if (i != -1)
          {
            g.setClip(j, y, charWidths[m][i], glyphImages[m].getHeight());
            g.drawImage(glyphImages[m], j - charOffsets[m][i], y, 20);
            g.setClip(0, 0, 500, 500);
            j += charWidths[m][i];
            break;
          }
        }
      }
      else
      {
        j += charWidths[0][0];
      }
  }

  public static int getFontHeight()
  {
    if (useSystemFont)
      return Font.getDefaultFont().getHeight();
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
          int j = in.readByte();
          charOffsets[i] = new int[j + 1];
          charWidths[i] = new byte[j + 1];
          for (int k = 0; k < j; k++)
          {
            chars.append(in.readUTF());
            charWidths[i][k] = in.readByte();
            charOffsets[i][k + 1] = charOffsets[i][k] + charWidths[i][k];
          }
          in.close();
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
    int i = 0;
    int j = 0;
    String upper = text.toUpperCase();
    for (int k = 0; k < upper.length(); k++)
      if (upper.charAt(k) != ' ')
      {
        for (int m = 0; m < fontCount; m++)
        {
          j = charMaps[m].indexOf(upper.charAt(k));
          if (j != -1)
          {
            i += charWidths[m][j];
            break;
          }
        }
      }
      else
        i += charWidths[0][0];
    return i;
  }
}
