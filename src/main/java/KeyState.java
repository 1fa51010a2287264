/*
 * Turns key presses into bit flags gathered in the shared mask keys. keyBit tries the soft keys
 * first, then the digit and star keys by their position in DIGITS, then the game action. press
 * stores the raw code and ORs in the bit, while release only sets keysChanged and leaves the bits
 * as they are.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyState
{
  // bits of the keys held or tapped since the last frame
  public static int keys = 0;
  public static int lastKeys = 0;
  public static boolean keysChanged = false;
  // raw code of the last key pressed
  public static int lastKey = 0;
  public static int pollCount = 0;
  public static int softKeyLeft1 = -6;
  public static int softKeyLeft2 = -6;
  public static int softKeyRight1 = -7;
  public static int softKeyRight2 = -7;

  // bits of the keys 1..9, then 0, * and #
  private static final String DIGITS = "1234567890*#";

  public static int keyBit(int keyCode, int gameAction)
  {
    if ((keyCode == softKeyLeft1) || (keyCode == softKeyLeft2))
      return 0x8000;
    if ((keyCode == softKeyRight1) || (keyCode == softKeyRight2))
      return 0x1000;
    // Position i gives bit 1 << i, so keys 2, 4, 5, 6 and 8 share the UP, LEFT, FIRE, RIGHT and
    // DOWN bits. Codes of zero or below skip the lookup.
    int digit = keyCode > 0 ? DIGITS.indexOf((char)keyCode) : -1;
    if (digit != -1)
      return 1 << digit;
    switch (gameAction)
    {
    case Canvas.UP:
      return 0x2;
    case Canvas.LEFT:
      return 0x8;
    case Canvas.RIGHT:
      return 0x20;
    case Canvas.DOWN:
      return 0x80;
    case Canvas.FIRE:
      return 0x10;
    }
    return 0;
  }

  public static void press(int keyCode, int gameAction)
  {
    lastKey = keyCode;
    keys |= keyBit(keyCode, gameAction);
  }

  public static void release()
  {
    keysChanged = true;
  }
}
