/*
 * Holds one level as a grid of tile characters and runs its play: init reads the chosen level's
 * rows, load turns marker tiles into ScreenManager objects and the player's start, update advances
 * the player, enemies and contacts once per tick, and paint draws the map around the player.
 * Positions are in pixels, each tile TILE pixels square; '#' is wall and '^' is a hazard. init
 * must run before load, and reset drops the map so update and paint do nothing.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// the level: its tiles, the view on them and the rules of play
public final class Limits
{
  public static final int TILE = 16;
  /**
   * Level totals counted by load from the marker tiles.
   */
  public static int maxKills;
  public static int maxItems;
  public static int maxSecrets;
  /**
   * Row-major, mapWidth cells a row: cell (col, row) is at row * mapWidth + col.
   */
  public static byte[] tiles;
  public static int mapWidth;
  public static int mapHeight;
  private static short viewWidth;
  private static short viewHeight;
  /**
   * Pixel position of the player's spawn, taken from the 'p' tile.
   */
  private static int startX;
  private static int startY;
  private static Animator player;

  // reads level number levelIndex of an episode file: rows of tiles, a line "-" between levels
  public static void init(String levelData, byte levelIndex)
  {
    Vector rows = new Vector();
    // Read errors are swallowed, so a missing resource leaves no rows and a 0 by 0 map.
    try
    {
      DataInputStream in = new DataInputStream(Sprite.resourceClass.getResourceAsStream(levelData));
      int index = 0;
      String line;
      while ((line = Controller.readLine(in, false)) != null)
      {
        // Lines before the first "-" form level 0, those after it level 1, and so on.
        if (line.equals("-"))
          index++;
        else if (index == levelIndex)
          rows.addElement(line);
      }
      in.close();
    }
    catch (Exception e)
    {
    }
    mapHeight = rows.size();
    // The first row sets the width: longer rows are cut and shorter ones leave 0 bytes, which are
    // neither wall nor hazard; rows "##" and "#" give width 2 and tiles[3] = 0.
    mapWidth = mapHeight == 0 ? 0 : ((String)rows.elementAt(0)).length();
    tiles = new byte[mapWidth * mapHeight];
    for (int row = 0; row < mapHeight; row++)
    {
      String text = (String)rows.elementAt(row);
      for (int col = 0; (col < mapWidth) && (col < text.length()); col++)
        tiles[row * mapWidth + col] = (byte)text.charAt(col);
    }
  }

  public static void setScreenSize(short width, short height)
  {
    viewWidth = width;
    viewHeight = height;
  }

  // loads the sprites and puts the objects and the player on the level
  public static void load()
  {
    Sprite.loadSequences();
    MenuScreen.setLoadingInfo(Score.mode, (byte)(Score.levelNumber - 1));
    MenuScreen.addProgress(40);
    ScreenManager.clear();
    // Zeroed here because the loop below counts the markers again.
    maxKills = maxItems = maxSecrets = 0;
    for (int i = 0; i < tiles.length; i++)
    {
      // With mapWidth 20, i = 45 is column 5, row 2, so x = 80 and y = 32.
      int x = (i % mapWidth) * TILE;
      int y = (i / mapWidth) * TILE;
      byte kind = -1;
      switch (tiles[i])
      {
      case 'p':
        // Centres the player across the tile with feet on its bottom edge.
        startX = x + ((TILE - Score.WIDTH) >> 1);
        startY = y + TILE - Score.HEIGHT;
        break;
      case 'e':
        kind = ScreenManager.ENEMY;
        maxKills++;
        break;
      case 'o':
        kind = ScreenManager.ITEM;
        maxItems++;
        break;
      case 's':
        kind = ScreenManager.SECRET;
        maxSecrets++;
        break;
      case 'x':
        kind = ScreenManager.EXIT;
        break;
      default:
        // Tiles other than markers stay in the map untouched.
        continue;
      }
      // Markers, 'p' included, become empty space so they are neither drawn nor solid.
      tiles[i] = ' ';
      if (kind != -1)
        ScreenManager.add(kind, x, y);
    }
    player = new Animator();
    player.setSequence(Sprite.PLAYER);
    respawn();
    MenuScreen.addProgress(40);
  }

  private static void respawn()
  {
    Score.x = startX;
    Score.y = startY;
    Score.vx = Score.vy = Score.dash = 0;
  }

  public static void reset(boolean full)
  {
    // Nulling the map makes update and paint return at once; full also clears the totals.
    tiles = null;
    player = null;
    if (full)
      maxKills = maxItems = maxSecrets = 0;
  }

  private static byte tileAt(int x, int y)
  {
    // Columns off either side read as wall so the player cannot leave sideways, while rows above
    // and below read as open; falling below the map is handled in update.
    if ((x < 0) || (x >= mapWidth * TILE))
      return '#';
    if ((y < 0) || (y >= mapHeight * TILE))
      return ' ';
    return tiles[(y / TILE) * mapWidth + x / TILE];
  }

  private static boolean solid(int x, int y)
  {
    return tileAt(x, y) == '#';
  }

  // true when the box at x, y of that size overlaps a wall
  private static boolean blocked(int x, int y, int width, int height)
  {
    // The side midpoints catch a one-tile wall between the corners for a box up to twice a tile
    // tall.
    return solid(x, y) || solid(x + width - 1, y) || solid(x, y + height - 1) || solid(x + width - 1, y + height - 1)
      || solid(x, y + (height >> 1)) || solid(x + width - 1, y + (height >> 1));
  }

  private static boolean overlaps(int x, int y, int width, int height)
  {
    // Strict comparisons, so boxes that only touch edges do not overlap.
    return (Score.x < x + width) && (x < Score.x + Score.WIDTH) && (Score.y < y + height) && (y < Score.y + Score.HEIGHT);
  }

  public static void update(byte tick)
  {
    // Play stops once the level has a result or no map is loaded.
    if ((Score.result != 0) || (tiles == null))
      return;
    Score.levelTime++;
    movePlayer();
    moveEnemies();
    touchObjects();
    // An attack lasts one tick: touchObjects has already checked it.
    Score.attack = false;
    if (Score.dash > 0)
      Score.dash--;
    // Re-checks the result since touchObjects may have ended the level; falling out of the map or
    // standing with the bottom-centre pixel on '^' costs a life with sound 9.
    if ((Score.result == 0) && ((Score.y >= mapHeight * TILE) || (tileAt(Score.x + (Score.WIDTH >> 1), Score.y + Score.HEIGHT - 1) == '^')))
      hurt(9);
  }

  private static void movePlayer()
  {
    // Moving one pixel at a time stops the player flush against a wall; a step of 0 skips the
    // loop, and hitting a wall ends a dash.
    int step = Score.speedX();
    int direction = step < 0 ? -1 : 1;
    for (int i = 0; i != step; i += direction)
    {
      if (blocked(Score.x + direction, Score.y, Score.WIDTH, Score.HEIGHT))
      {
        Score.dash = 0;
        break;
      }
      Score.x += direction;
    }
    // Gravity adds 1 per tick up to TILE / 2 = 8, so a fall never skips more than half a tile and
    // the pixel walk below finds every floor.
    if (Score.vy < TILE / 2)
      Score.vy++;
    direction = Score.vy < 0 ? -1 : 1;
    Score.onGround = false;
    for (int i = 0; i != Score.vy; i += direction)
    {
      if (blocked(Score.x, Score.y + direction, Score.WIDTH, Score.HEIGHT))
      {
        // Only a downward hit counts as landing; a ceiling also zeroes vy.
        Score.onGround = direction > 0;
        Score.vy = 0;
        break;
      }
      Score.y += direction;
    }
    // vy is 0 here after a ceiling hit or at the top of a jump, when nothing probed below, so the
    // floor is tested directly.
    if (!Score.onGround && (Score.vy == 0))
      Score.onGround = blocked(Score.x, Score.y + 1, Score.WIDTH, Score.HEIGHT);
  }

  // enemies walk and turn at walls and at the edges of their floor
  private static void moveEnemies()
  {
    for (int i = 0; i < ScreenManager.count; i++)
    {
      if (ScreenManager.kinds[i] != ScreenManager.ENEMY)
        continue;
      Animator enemy = ScreenManager.objects[i];
      int direction = ScreenManager.directions[i];
      // Probes the pixel column just past the enemy's one-tile body; it turns at a wall in its row
      // or a missing floor a tile below, and otherwise moves one pixel.
      int ahead = direction > 0 ? enemy.posX + TILE : enemy.posX - 1;
      if (solid(ahead, enemy.posY) || !solid(ahead, enemy.posY + TILE))
        ScreenManager.directions[i] = (byte)-direction;
      else
        enemy.posX += direction;
    }
  }

  private static void touchObjects()
  {
    // Walks backward because remove moves the last, already visited entry into slot i, so no
    // object is skipped or handled twice; it stops as soon as the level ends.
    for (int i = ScreenManager.count - 1; (i >= 0) && (Score.result == 0); i--)
    {
      Animator object = ScreenManager.objects[i];
      byte kind = ScreenManager.kinds[i];
      // A head butt kills an enemy in reach even without contact.
      if ((kind == ScreenManager.ENEMY) && Score.attack && overlapsReach(object))
      {
        kill(i);
        continue;
      }
      if (!overlaps(object.posX, object.posY, TILE, TILE))
        continue;
      if (kind == ScreenManager.ENEMY)
      {
        // A dash, or falling with feet at most 8 pixels below the enemy's top, stomps it, and vy
        // -5 bounces the player up.
        if ((Score.dash > 0) || ((Score.vy > 0) && (Score.y + Score.HEIGHT - object.posY <= TILE / 2)))
        {
          kill(i);
          Score.vy = -5;
        }
        else
          hurt(8);
      }
      else if (kind == ScreenManager.ITEM)
      {
        ScreenManager.remove(i);
        Score.pickItem();
      }
      else if (kind == ScreenManager.SECRET)
      {
        ScreenManager.remove(i);
        Score.levelSecrets++;
        Controller.playSoundOnce(10);
      }
      else
        Score.completeLevel();
    }
  }

  // the head butt reaches one tile in front of the player
  private static boolean overlapsReach(Animator enemy)
  {
    // The reach box is one tile wide beside the facing side and as tall as the player.
    int x = Score.facing > 0 ? Score.x + Score.WIDTH : Score.x - TILE;
    return (enemy.posX < x + TILE) && (x < enemy.posX + TILE) && (enemy.posY < Score.y + Score.HEIGHT) && (Score.y < enemy.posY + TILE);
  }

  private static void kill(int index)
  {
    ScreenManager.remove(index);
    Score.levelKills++;
    Controller.playSoundOnce(6);
  }

  // with the cheat on, the player goes back to the start instead of losing a life
  private static void hurt(int sound)
  {
    if (Controller.cheatEnabled)
      respawn();
    else
      Score.loseLife(sound);
  }

  public static void paint(Graphics g, byte anim)
  {
    if ((tiles == null) || (player == null))
      return;
    // Centres the view on the player; with a 320-pixel map and 240-pixel view, max is 80, so a
    // wanted origin of 100 gives 80 and -10 gives 0.
    int viewX = clamp(Score.x + (Score.WIDTH >> 1) - (viewWidth >> 1), mapWidth * TILE - viewWidth);
    int viewY = clamp(Score.y + (Score.HEIGHT >> 1) - (viewHeight >> 1), mapHeight * TILE - viewHeight);
    g.setClip(0, 0, viewWidth, viewHeight);
    g.setColor(0x2fa8e6);
    g.fillRect(0, 0, viewWidth, viewHeight);
    Sprite tileSprite = Sprite.sequences[Sprite.TILES];
    // Only rows and columns overlapping the view are drawn, starting at 0 when the origin is
    // negative.
    for (int row = Math.max(0, viewY / TILE); (row < mapHeight) && (row * TILE < viewY + viewHeight); row++)
      for (int col = Math.max(0, viewX / TILE); (col < mapWidth) && (col * TILE < viewX + viewWidth); col++)
      {
        byte tile = tiles[row * mapWidth + col];
        if ((tile == '#') || (tile == '^'))
          tileSprite.paintFrame(g, col * TILE - viewX, row * TILE - viewY, tile == '#' ? 0 : 1);
      }
    // anim 127 redraws the frozen level under the pause menu without animating it
    for (int i = 0; i < ScreenManager.count; i++)
    {
      ScreenManager.objects[i].setState(anim);
      ScreenManager.objects[i].draw(g, viewX, viewY, (byte)127);
    }
    // The player animates only while moving sideways.
    if (Score.speedX() != 0)
      player.setState(anim);
    player.posX = (short)Score.x;
    player.posY = (short)Score.y;
    player.draw(g, viewX, viewY, (byte)127);
    TextRenderer.drawText(g, "x" + Score.lives + "  " + Score.levelItems + "/" + maxItems, 2, 2, 20);
  }

  // a level smaller than the view stands in its middle
  private static int clamp(int value, int max)
  {
    // Map 160 wide in a 240 view gives max -80 and origin -40, drawing the map 40 pixels in.
    if (max < 0)
      return max / 2;
    if (value > max)
      value = max;
    return value < 0 ? 0 : value;
  }
}
