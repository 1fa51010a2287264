// the objects of the level on view: enemies, items, secrets and the exit
public final class ScreenManager
{
  public static final byte ENEMY = 0;
  public static final byte ITEM = 1;
  public static final byte SECRET = 2;
  public static final byte EXIT = 3;
  /**
   * Indexed by kind, so the kind constants must stay 0 to 3 in this order.
   */
  private static final byte[] SEQUENCES = { Sprite.ENEMY, Sprite.ITEM, Sprite.SECRET, Sprite.EXIT };
  /**
   * Fixed 64 slots in parallel arrays; entries 0 to count - 1 are live.
   */
  public static Animator[] objects = new Animator[64];
  public static byte[] kinds = new byte[64];
  // walking direction of the enemies
  public static byte[] directions = new byte[64];
  public static int count = 0;

  public static void add(byte kind, int x, int y)
  {
    Animator object = new Animator();
    object.setSequence(SEQUENCES[kind]);
    object.posX = (short)x;
    object.posY = (short)y;
    objects[count] = object;
    kinds[count] = kind;
    // Each new object starts moving to the right.
    directions[count] = 1;
    count++;
  }

  public static void remove(int index)
  {
    // The last entry fills the freed slot, so order is lost and loops that remove must run
    // backward.
    count--;
    objects[index] = objects[count];
    kinds[index] = kinds[count];
    directions[index] = directions[count];
    objects[count] = null;
  }

  public static void clear()
  {
    // Clearing the references lets the removed objects be collected.
    for (int i = 0; i < count; i++)
      objects[i] = null;
    count = 0;
  }
}
