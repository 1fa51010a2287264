import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

// starts Main in MicroEmulator's Headless host, once unless a test ends it, and presses its keys
final class Phone
{
  interface Condition
  {
    boolean holds();
  }

  static Controller game;

  /**
   * One emulator run serves every test class until a test sets game to null.
   */
  static synchronized Controller start() throws Exception
  {
    if (game == null)
    {
      // The system class loader makes the midlet's statics the ones the tests read.
      Headless.main(new String[] { "--appclassloader", "system", "Main" });
      game = Main.instance.game;
    }
    return game;
  }

  static boolean waitFor(Condition condition, long millis) throws InterruptedException
  {
    long end = System.currentTimeMillis() + millis;
    while (!condition.holds())
    {
      if (System.currentTimeMillis() > end)
        return false;
      Thread.sleep(10);
    }
    return true;
  }

  static boolean waitState(final int state) throws InterruptedException
  {
    return waitFor(() -> Controller.gameState == state, 10000);
  }

  // the main menu is up and painted
  static boolean waitMenu() throws InterruptedException
  {
    return waitFor(() -> Controller.gameState == 1 && MenuScreen.screenId == 1 && !MenuScreen.redraw, 10000);
  }

  static int code(int gameAction)
  {
    return game.getKeyCode(gameAction);
  }

  static void hold(int keyCode, long millis) throws InterruptedException
  {
    // Keys go in from the test thread; the 150 ms pause after release gives the game thread frames
    // to see it.
    game.keyPressed(keyCode);
    Thread.sleep(millis);
    game.keyReleased(keyCode);
    Thread.sleep(150);
  }

  static void press(int keyCode) throws InterruptedException
  {
    hold(keyCode, 150);
  }

  static void down(int times) throws InterruptedException
  {
    for (int i = 0; i < times; i++)
      press(code(Canvas.DOWN));
  }

  static void select() throws InterruptedException
  {
    press(code(Canvas.FIRE));
  }

  // New game from the main menu, up to play
  static boolean newGame() throws InterruptedException
  {
    // Ends on row 1, NEW GAME: ups from below it, or one down from row 0.
    for (int row = MenuScreen.selectedRow; row > 1; row--)
      press(code(Canvas.UP));
    down(1 - MenuScreen.selectedRow);
    select();
    // State 11 waits for a key; right starts play in state 4.
    if (!waitState(11))
      return false;
    press(code(Canvas.RIGHT));
    return waitState(4);
  }

  // from play back to the main menu through the pause menu's Exit
  static boolean exitThroughPause() throws InterruptedException
  {
    // The left soft key opens the pause menu, state 10, whose row 5 is Exit.
    press(KeyState.softKeyLeft1);
    if (!waitState(10))
      return false;
    down(5);
    select();
    return waitMenu();
  }
}
