/*
 * Each Sprite pairs one strip image with a frame width and a list of strip positions. paintFrame
 * clips to one frame and shifts the image left so the chosen frame lands at x. loadSequences
 * builds the shared table once, indexed by the byte constants, and passes four entries to
 * MenuScreen. clearCache drops the table so that the next loadSequences loads the images again.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// one animation: frames of equal width side by side in a strip image
public final class Sprite
{
  public static Class resourceClass;
  public static Sprite[] sequences;
  public static final byte TILES = 0;
  public static final byte PLAYER = 1;
  public static final byte ENEMY = 2;
  public static final byte ITEM = 3;
  public static final byte SECRET = 4;
  public static final byte EXIT = 5;
  public static final byte CLOCK = 6;
  private final Image image;
  private final int width;
  private final byte[] frames;
  public final byte ticksPerFrame;
  public final byte frameCount;

  public Sprite(String name, int frameWidth, int ticks, byte[] frameNumbers)
  {
    this.image = Controller.loadImage(name);
    this.width = frameWidth;
    this.ticksPerFrame = (byte)ticks;
    this.frames = frameNumbers;
    // Indexes given to paintFrame and frameAt must stay below frameCount.
    this.frameCount = (byte)frameNumbers.length;
  }

  // the animations of the game, in the order of the constants above
  public static void loadSequences()
  {
    if (sequences != null)
      return;
    sequences = new Sprite[] {
      new Sprite("/spr/tiles", 16, 1, new byte[] { 0, 1 }),
      new Sprite("/spr/player", 12, 2, new byte[] { 0, 1 }),
      new Sprite("/spr/enemy", 16, 3, new byte[] { 0, 1 }),
      new Sprite("/spr/item", 16, 2, new byte[] { 0, 1, 2, 1 }),
      new Sprite("/spr/secret", 16, 4, new byte[] { 0, 1 }),
      new Sprite("/spr/exit", 16, 4, new byte[] { 0, 1 }),
      new Sprite("/spr/clock", 16, 1, new byte[] { 0 }) };
    MenuScreen.killsSprite = sequences[ENEMY];
    MenuScreen.itemsSprite = sequences[ITEM];
    MenuScreen.secretsSprite = sequences[SECRET];
    MenuScreen.timeSprite = sequences[CLOCK];
  }

  public static void clearCache()
  {
    sequences = null;
  }

  public void paintFrame(Graphics g, int x, int y, int index)
  {
    g.setClip(x, y, this.width, getHeight());
    // Example: the item's frames {0, 1, 2, 1} with width 16 and index 2 draw the image at x - 32,
    // so the strip's pixels 32 to 47 show. Anchor 20 is TOP | LEFT.
    g.drawImage(this.image, x - this.frames[index] * this.width, y, 20);
    // The clip returns to the whole screen so that later drawing is not cut to this frame.
    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  }

  public void draw(Graphics g, int x, int y)
  {
    paintFrame(g, x, y, 0);
  }

  public byte frameAt(int index)
  {
    return this.frames[index];
  }

  public int getWidth()
  {
    return this.width;
  }

  public int getHeight()
  {
    return this.image.getHeight();
  }
}
