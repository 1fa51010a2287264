/*
 * Double-buffers the game on a full-screen canvas: the first paint creates an off-screen image the
 * size of the canvas and publishes its Graphics, and each paint lets Controller draw into it and
 * copies it to the screen. flushScreen forces that paint before returning, and keys go to
 * KeyState.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameCanvas extends Canvas
{
  public static int screenWidth;
  public static int screenHeight;
  // the Graphics of the back buffer that the game paints on; the game thread waits for it
  public static volatile Graphics screenGraphics;
  public static Canvas currentCanvas;
  private static Image buffer;

  protected GameCanvas()
  {
    setFullScreenMode(true);
    currentCanvas = this;
  }

  protected void paint(Graphics g)
  {
    if (screenGraphics == null)
    {
      buffer = Image.createImage(getWidth(), getHeight());
      screenGraphics = buffer.getGraphics();
    }
    Controller.paintScreen(screenGraphics);
    // Anchor 20 is TOP|LEFT, so the buffer covers the canvas from its corner.
    g.drawImage(buffer, 0, 0, 20);
  }

  public void flushScreen()
  {
    repaint();
    serviceRepaints();
  }

  public static boolean openUrl(String url) throws Exception
  {
    return Main.instance.platformRequest(url);
  }

  protected void keyPressed(int keyCode)
  {
    int action = 0;
    try
    {
      // getGameAction throws for a code with no valid mapping, and the action then stays 0.
      action = getGameAction(keyCode);
    }
    catch (Exception e)
    {
    }
    KeyState.press(keyCode, action);
  }

  protected void keyReleased(int keyCode)
  {
    KeyState.release();
  }
}
