/*
 * Tests run in name order on the same emulated game, reached through Phone. The first tests play
 * through real keys: a new game loads in state 11, a key starts play in state 4, and the end of a
 * level, a lost life, the pause menu and game over show states 6, 5, 10 and 8. The middle tests
 * call Score, Limits and KeyState directly on level 0 and clean up after themselves. The last two
 * tests destroy and restart the game, then leave it through the menu's final row.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// the jobs of play, in the order a user meets them, then the rules they rest on; Exit comes last
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest
{
  /**
   * The key stays down until the state is reached; the 150 ms after release match Phone.hold, so
   * the release is handled before the next press.
   */
  static void holdUntil(int keyCode, int state) throws Exception
  {
    Phone.game.keyPressed(keyCode);
    assertTrue("state " + state, Phone.waitState(state));
    Phone.game.keyReleased(keyCode);
    Thread.sleep(150);
  }

  /**
   * After an end screen, the next level loads in state 11 and RIGHT starts it.
   */
  static void startPlay() throws Exception
  {
    assertTrue(Phone.waitState(11));
    Phone.press(Phone.code(Canvas.RIGHT));
    assertTrue(Phone.waitState(4));
  }

  @Test
  public void a_newGameLoadsTheFirstLevelAndAKeyStartsIt() throws Exception
  {
    Phone.start();
    assertTrue(Phone.waitMenu());
    assertTrue(Phone.newGame());
    // The first level of episode 0 holds 1 enemy, 2 items and 1 secret.
    assertEquals(0, MenuScreen.loadingLevel);
    assertEquals(0, MenuScreen.loadingMode);
    assertTrue(MenuScreen.wrapText("x", 100).size() > 0);
    assertEquals(3, Score.lives);
    assertEquals(1, Limits.maxKills);
    assertEquals(2, Limits.maxItems);
    assertEquals(1, Limits.maxSecrets);
  }

  @Test
  public void b_dashBeatsTheEnemyTakesTheItemsAndReachesTheExit() throws Exception
  {
    // Holding # dashes through the first level, beating the enemy, taking both items and missing
    // the secret, until the level ends in state 6. Select then loads level 1, shown as number 2.
    holdUntil('#', 6);
    assertEquals(1, Score.levelKills);
    assertEquals(2, Score.levelItems);
    assertEquals(0, Score.levelSecrets);
    assertTrue(Score.levelTime > 0);
    assertEquals(1, Score.levelNumber);
    Phone.select();
    startPlay();
    assertEquals(1, Score.level);
    assertEquals(2, Score.levelNumber);
    assertEquals(1, MenuScreen.loadingLevel);
  }

  @Test
  public void c_hostPauseOpensThePauseMenuThatResumesTheLevelAsItWas() throws Exception
  {
    // When the host pauses during play, the resume opens the pause menu. levelTime stays still for
    // 300 ms, and select resumes with x unchanged.
    Main.instance.pauseApp();
    Main.instance.startApp();
    assertTrue(Phone.waitState(10));
    int x = Score.x;
    int time = Score.levelTime;
    Thread.sleep(300);
    assertEquals(time, Score.levelTime);
    Phone.select();
    assertTrue(Phone.waitState(4));
    assertEquals(x, Score.x);
  }

  @Test
  public void d_lostLifeAsksAndYesRetriesTheSameLevel() throws Exception
  {
    // Holding RIGHT on level 2 costs a life, so lives go from 3 to 2, and yes retries level 1 of
    // episode 0.
    holdUntil(Phone.code(Canvas.RIGHT), 5);
    assertEquals(2, Score.lives);
    Phone.select();
    startPlay();
    assertEquals(1, Score.level);
    assertEquals(0, Score.mode);
    assertEquals(2, Score.lives);
  }

  @Test
  public void e_lastLifeEndsTheGameAndOkClearsTheProgress() throws Exception
  {
    // The first loss leaves 1 life and a retry. The second gives state 8 with 0 lives, and OK
    // returns to the menu.
    holdUntil(Phone.code(Canvas.RIGHT), 5);
    Phone.select();
    startPlay();
    holdUntil(Phone.code(Canvas.RIGHT), 8);
    assertEquals(0, Score.lives);
    Phone.select();
    assertTrue(Phone.waitMenu());
    // After reset(true) the score is back at level 0 with 3 lives.
    Score.reset(true);
    assertEquals(0, Score.level);
    assertEquals(3, Score.lives);
  }

  @Test
  public void f_levelsLeadThroughTheEpisodesAndTheSavedRetryReloadsTheLevel() throws Exception
  {
    // Completing level 2 moves to level 3, the first of episode 1, so result is 3, and the counts
    // reach both the episode and the totals.
    Score.clear();
    Score.level = 2;
    Score.levelKills = 2;
    Score.levelTime = 10;
    Score.completeLevel();
    assertEquals(3, Score.result);
    assertEquals(1, Score.mode);
    assertEquals(0, Score.levelIndex);
    assertEquals(2, Score.modeKills);
    assertEquals(10, Score.totalTime);
    Score.level = 4;
    // Completing level 4 reaches LEVEL_COUNT 5, so result is 4.
    Score.completeLevel();
    assertEquals(4, Score.result);
    // the lost-life path saves mode 3: the load finds the level and its episode again
    Score.level = 3;
    Score.mode = 3;
    Score.lives = 2;
    Score.save();
    Score.clear();
    Score.reset(true);
    assertEquals(3, Score.level);
    assertEquals(1, Score.mode);
    assertEquals(0, Score.levelIndex);
    assertEquals("/lvl/1.txt", Score.levelData);
    assertEquals(2, Score.lives);
    // A cleared record is saved so that later starts begin fresh.
    Score.clear();
    Score.save();
  }

  /**
   * Loads level file 0 on a 176 by 220 screen with a fresh score. It places the player on the
   * first object of the kind, bottom aligned with that object's tile, and returns null when there
   * is none.
   */
  static Animator loadFirstLevel(byte kind)
  {
    Limits.init("/lvl/0.txt", (byte)0);
    Limits.setScreenSize((short)176, (short)220);
    Score.clear();
    Score.startLevel();
    Limits.load();
    for (int i = 0; i < ScreenManager.count; i++)
      if (ScreenManager.kinds[i] == kind)
      {
        Score.x = ScreenManager.objects[i].posX;
        Score.y = ScreenManager.objects[i].posY + Limits.TILE - Score.HEIGHT;
        return ScreenManager.objects[i];
      }
    return null;
  }

  @Test
  public void g_enemiesHurtUnlessStompedAndTheCheatKeepsTheLife() throws Exception
  {
    Animator enemy = loadFirstLevel(ScreenManager.ENEMY);
    // The player is 2 px into the enemy's top and falling at 3, which counts as a stomp: a kill
    // and an upward bounce.
    Score.y = enemy.posY - Score.HEIGHT + 2;
    Score.vy = 3;
    Limits.update((byte)0);
    assertEquals(1, Score.levelKills);
    assertTrue(Score.vy < 0);
    // Standing level with the enemy costs a life, so result is 1 and 2 lives remain.
    loadFirstLevel(ScreenManager.ENEMY);
    Limits.update((byte)0);
    assertEquals(1, Score.result);
    assertEquals(2, Score.lives);
    Controller.cheatEnabled = true;
    loadFirstLevel(ScreenManager.ENEMY);
    int enemyX = Score.x;
    // With the cheat on, no life is lost and the player is pushed back more than one tile to the
    // left.
    Limits.update((byte)0);
    Controller.cheatEnabled = false;
    assertEquals(0, Score.result);
    assertEquals(3, Score.lives);
    assertTrue(Score.x < enemyX - Limits.TILE);
    loadFirstLevel(ScreenManager.SECRET);
    Limits.update((byte)0);
    assertEquals(1, Score.levelSecrets);
    // a jump to the side keeps the speed of a dash
    Score.onGround = true;
    Score.dashRight();
    Score.jump(false, true);
    // jump sets vx to 3, but speedX returns DASH 8 while dash is above zero.
    assertEquals(8, Score.speedX());
    // The shared level, object and score state is reset for the tests that follow.
    Limits.reset(true);
    ScreenManager.clear();
    Score.clear();
  }

  @Test
  public void h_keysSetTheirBits()
  {
    // Digits, star and hash give bits 1 << i in order, negative codes fall through to the game
    // action, and -6 and -7 are the default soft keys.
    String keys = "1234567890*#";
    for (int i = 0; i < keys.length(); i++)
      assertEquals(1 << i, KeyState.keyBit(keys.charAt(i), 0));
    assertEquals(0x2, KeyState.keyBit(-1, Canvas.UP));
    assertEquals(0x8, KeyState.keyBit(-3, Canvas.LEFT));
    assertEquals(0x20, KeyState.keyBit(-4, Canvas.RIGHT));
    assertEquals(0x80, KeyState.keyBit(-2, Canvas.DOWN));
    assertEquals(0x10, KeyState.keyBit(-5, Canvas.FIRE));
    assertEquals(0x8000, KeyState.keyBit(-6, 0));
    assertEquals(0x1000, KeyState.keyBit(-7, 0));
  }

  @Test
  public void i_stringTableReadsItsKeysAndUnsetKeysStandForThemselves() throws Exception
  {
    // With the table loaded from "/res", the URL key comes back as its own name, and the soft key
    // and frame limit keep their values.
    Phone.game.loadStrings("/res");
    assertEquals("CONTINUE", Controller.continueText);
    assertEquals("LEVEL ", Controller.levelNumberText);
    assertEquals("WAP_URL", Controller.wapUrlText);
    assertEquals(-6, KeyState.softKeyLeft1);
    assertEquals(0, Controller.frameSkipLimit);
    assertEquals("3", Controller.soundPriority);
  }

  @Test
  public void j_soundPlaysOnlyWhileSwitchedOn()
  {
    // The player records an index only while sound is on; -1 means nothing plays.
    Controller.stopSound();
    Settings.soundEnabled = false;
    Controller.playSoundOnce(4);
    assertEquals(-1, Controller.soundPlayer.playing);
    Settings.soundEnabled = true;
    Controller.playSoundOnce(4);
    assertEquals(4, Controller.soundPlayer.playing);
    Controller.stopSound();
    assertEquals(-1, Controller.soundPlayer.playing);
  }

  @Test
  public void y_hostDestroyEndsTheGameThreadAndAStartBeginsAgain() throws Exception
  {
    assertTrue(Phone.waitMenu());
    Thread thread = Phone.game.gameThread;
    // destroyApp must end the game thread within 5 s; clearing Phone.game makes start launch a new
    // game.
    Main.instance.destroyApp(true);
    thread.join(5000);
    assertFalse(thread.isAlive());
    Phone.game = null;
    Phone.start();
    assertTrue(Phone.waitMenu());
  }

  @Test
  public void z_exitEndsTheMidlet() throws Exception
  {
    assertTrue(Phone.waitMenu());
    // Eight downs stop at EXIT, the last row; the thread is cleared and the state becomes 99.
    Phone.down(8);
    Phone.select();
    assertTrue(Phone.waitFor(() -> Phone.game.gameThread == null, 5000));
    assertEquals(99, Controller.gameState);
  }
}
