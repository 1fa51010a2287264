/*
 * Holds the player's progress and motion as shared static state. reset loads the saved record or
 * clears it, and locate then derives the episode, the index within it and the level file from
 * level. startLevel zeroes the per-level counts, and completeLevel adds them to the episode and
 * game totals, advances level and sets result. loseLife and giveUp also set result. The key
 * methods change vx, vy, facing and dash, and speedX reads them. save and load move the progress
 * through record store "sav" in one fixed field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// the player and the progress through the two episodes
public final class Score
{
  // levels of the first episode; the second holds the rest
  public static final byte FIRST_EPISODE_LEVELS = 3;
  public static final byte LEVEL_COUNT = 5;
  public static final byte START_LIVES = 3;
  public static final int WIDTH = 12;
  public static final int HEIGHT = 14;
  private static final int WALK = 3;
  private static final int JUMP = 9;
  private static final int DASH = 8;

  // progress, saved in record store "sav"
  public static byte level;
  public static byte mode;
  public static byte lives;
  public static byte bonus;
  public static boolean bonusPending;
  public static int modeKills, modeItems, modeSecrets, modeTime;
  public static int totalKills, totalItems, totalSecrets, totalTime;
  // the level being played
  public static String levelData;
  public static byte levelIndex;
  public static byte levelNumber;
  public static int levelKills, levelItems, levelSecrets, levelTime;
  /**
   * 0 while playing; loseLife sets 1 while lives remain and 4 on the last one; completeLevel sets
   * 2 within an episode, 3 when the episode changes and 4 after the last level.
   */
  public static byte result;
  // the player's motion in pixels
  public static int x, y, vx, vy;
  public static boolean onGround;
  public static int facing = 1;
  public static int dash;
  public static boolean attack;

  public static void reset(boolean saved)
  {
    // load runs only when saved is true, and a failed load falls back to clear. load never reads
    // mode, so locate recomputes it from the level either way.
    if (!saved || !load())
      clear();
    locate();
  }

  public static void clear()
  {
    level = 0;
    mode = 0;
    lives = START_LIVES;
    bonus = 0;
    bonusPending = false;
    modeKills = modeItems = modeSecrets = modeTime = 0;
    totalKills = totalItems = totalSecrets = totalTime = 0;
    levelKills = levelItems = levelSecrets = levelTime = 0;
    locate();
  }

  // the episode and its level file follow from the level
  private static void locate()
  {
    // Example: level 3 with FIRST_EPISODE_LEVELS 3 gives mode 1, levelIndex 0 and "/lvl/1.txt";
    // level 2 gives mode 0 and levelIndex 2.
    mode = (byte)(level < FIRST_EPISODE_LEVELS ? 0 : 1);
    levelIndex = (byte)(mode == 0 ? level : level - FIRST_EPISODE_LEVELS);
    // There is one file per episode, not per level; levelIndex picks the level inside it.
    levelData = "/lvl/" + mode + ".txt";
  }

  public static void startLevel()
  {
    levelNumber = (byte)(levelIndex + 1);
    levelKills = levelItems = levelSecrets = levelTime = 0;
    // The episode counters restart only at the first level of an episode.
    if (levelIndex == 0)
      modeKills = modeItems = modeSecrets = modeTime = 0;
    // A life earned by pickItem's tenth item is granted here, at the start of the next level.
    if (bonusPending)
    {
      lives++;
      bonusPending = false;
    }
    result = 0;
    vx = vy = dash = 0;
    attack = false;
    onGround = false;
  }

  public static void save()
  {
    try
    {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      DataOutputStream data = new DataOutputStream(output);
      data.writeByte(level);
      data.writeByte(lives);
      data.writeByte(bonus);
      data.writeBoolean(bonusPending);
      // The order here must match the reads in load. The record is 4 bytes plus 8 ints, 36 bytes
      // in all.
      int[] stats = { modeKills, modeItems, modeSecrets, modeTime, totalKills, totalItems, totalSecrets, totalTime };
      for (int i = 0; i < stats.length; i++)
        data.writeInt(stats[i]);
      byte[] record = output.toByteArray();
      data.close();
      RecordStore store = RecordStore.openRecordStore("sav", true);
      // The first save adds record 1 of the new store, and later saves overwrite it.
      if (store.getNumRecords() == 0)
        store.addRecord(record, 0, record.length);
      else
        store.setRecord(1, record, 0, record.length);
      store.closeRecordStore();
    }
    catch (Exception e)
    {
    }
  }

  private static boolean load()
  {
    try
    {
      RecordStore store = RecordStore.openRecordStore("sav", true);
      // An empty store yields no record, so reset falls back to clear.
      byte[] record = store.getNumRecords() == 0 ? null : store.getRecord(1);
      store.closeRecordStore();
      if (record == null)
        return false;
      DataInputStream data = new DataInputStream(new ByteArrayInputStream(record));
      level = data.readByte();
      lives = data.readByte();
      bonus = data.readByte();
      bonusPending = data.readBoolean();
      modeKills = data.readInt();
      modeItems = data.readInt();
      modeSecrets = data.readInt();
      modeTime = data.readInt();
      totalKills = data.readInt();
      totalItems = data.readInt();
      totalSecrets = data.readInt();
      totalTime = data.readInt();
      data.close();
      return true;
    }
    catch (Exception e)
    {
      // A short or broken record can fail partway, after some fields are already overwritten;
      // reset then calls clear, which sets them all again.
      return false;
    }
  }

  public static int getResult()
  {
    return result;
  }

  // the exit is reached: the level's counts go to the episode and the game
  public static void completeLevel()
  {
    modeKills += levelKills;
    modeItems += levelItems;
    modeSecrets += levelSecrets;
    modeTime += levelTime;
    totalKills += levelKills;
    totalItems += levelItems;
    totalSecrets += levelSecrets;
    totalTime += levelTime;
    // The episode is kept before level++ so it can be compared with the mode that locate derives
    // next.
    byte episode = mode;
    level++;
    // Going from level 4 to 5 reaches LEVEL_COUNT; locate is skipped, so levelIndex and levelData
    // keep the last level.
    if (level >= LEVEL_COUNT)
    {
      result = 4;
      Controller.playSoundOnce(0);
      return;
    }
    locate();
    result = (byte)(mode != episode ? 3 : 2);
    Controller.playSoundOnce(1);
  }

  public static void loseLife(int sound)
  {
    lives--;
    // With 1 life left, lives drops to 0, result becomes 4 and sound 2 plays instead of the
    // caller's sound.
    result = (byte)(lives > 0 ? 1 : 4);
    Controller.playSoundOnce(lives > 0 ? sound : 2);
  }

  public static void pickItem()
  {
    levelItems++;
    Controller.playSoundOnce(5);
    // bonus counts items across levels and is saved with the progress. The tenth one resets it and
    // queues a life.
    if (++bonus >= 10)
    {
      bonus = 0;
      bonusPending = true;
    }
  }

  // keys 1, 2 and 3: jump left, up or right
  public static void jump(boolean left, boolean right)
  {
    if (!onGround)
      return;
    vy = -JUMP;
    // left wins when both flags are set; with neither, the jump goes straight up and facing is
    // kept.
    vx = left ? -WALK : right ? WALK : 0;
    if (vx != 0)
      facing = vx > 0 ? 1 : -1;
    onGround = false;
    Controller.playSoundOnce(4);
  }

  // key 4: walk left
  public static void walkLeft()
  {
    vx = -WALK;
    facing = -1;
  }

  // key 6: walk right
  public static void walkRight()
  {
    vx = WALK;
    facing = 1;
  }

  // key 5: the head butt, once a press
  public static void headButt()
  {
    attack = true;
  }

  // key 8: brake
  public static void brake()
  {
    // The brake sound plays only when the player is moving on the ground.
    if (onGround && (vx != 0))
      Controller.playSoundOnce(13);
    vx = 0;
    dash = 0;
  }

  // key *: dash to the left
  public static void dashLeft()
  {
    startDash(-1);
  }

  // key #: dash to the right
  public static void dashRight()
  {
    startDash(1);
  }

  private static void startDash(int direction)
  {
    // A running dash can't be restarted; while dash is above zero, speedX uses the dash speed.
    if (dash > 0)
      return;
    facing = direction;
    dash = 6;
    Controller.playSoundOnce(7);
  }

  // no key: standing still on the ground
  public static void stand()
  {
    // During a dash vx is left alone.
    if (onGround && (dash == 0))
      vx = 0;
  }

  // -1 gives the level up
  public static void giveUp(byte code)
  {
    // Only a negative code while the level is still running costs a life, so a level that has
    // already ended loses no second one.
    if ((code < 0) && (result == 0))
      loseLife(9);
  }

  public static int speedX()
  {
    // Example: facing -1 with dash 6 gives -8 whatever vx is; with dash 0 the walk or jump speed
    // vx is returned.
    return dash > 0 ? facing * DASH : vx;
  }
}
