/*
 * JUnit tests run in name order against one game running in the emulator, each starting where the
 * last one left the menu, so their order matters. They follow the splash, title and menu, the row
 * limits, the options page with its stored sound setting, help, about, the cheat code, the menu
 * built without options and with more games, and a pause by the host.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// the jobs of the start and the main menu, in the order a user meets them
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
  /**
   * Reads the private two-level array by reflection; page 0 is the main menu and page 1 the
   * options.
   */
  static String[] items(int page) throws Exception
  {
    Field field = MenuScreen.class.getDeclaredField("menuItems");
    field.setAccessible(true);
    return ((String[][])field.get(null))[page];
  }

  // leaves the menu for a level and comes back, so the menu is built anew
  static void reenterMenu() throws Exception
  {
    assertTrue(Phone.newGame());
    assertTrue(Phone.exitThroughPause());
  }

  @Test
  public void a_startShowsSplashThenTitleThenMenu() throws Exception
  {
    Phone.start();
    // State -1 is the splash, and state 0 with screen 0 the title, before waitMenu waits for state
    // 1.
    assertTrue("splash", Phone.waitFor(() -> Controller.gameState == -1, 10000));
    assertTrue("title", Phone.waitFor(() -> Controller.gameState == 0 && MenuScreen.screenId == 0, 10000));
    assertTrue("menu", Phone.waitMenu());
    assertArrayEquals(new String[] { "CONTINUE", "NEW GAME", "OPTIONS", "HELP", "ABOUT", "EXIT" }, items(0));
  }

  @Test
  public void b_upAndDownStopAtTheEnds() throws Exception
  {
    // Eight downs from row 0 stop at row 5, the last of six, and eight ups stop at row 0 with no
    // wrap.
    Phone.down(8);
    assertEquals(5, MenuScreen.selectedRow);
    for (int i = 0; i < 8; i++)
      Phone.press(Phone.code(Canvas.UP));
    assertEquals(0, MenuScreen.selectedRow);
  }

  @Test
  public void c_optionsSwitchTheSoundAndTheMenuKeepsIt() throws Exception
  {
    Phone.down(2);
    Phone.select();
    assertEquals(1, MenuScreen.currentPage);
    // The first select switches the sound off, and the player reports -1 for nothing playing;
    // switching it on starts sound 3 again.
    Phone.select();
    assertFalse(Settings.soundEnabled);
    assertEquals("SOUND OFF", items(1)[0]);
    assertEquals(-1, Controller.soundPlayer.playing);
    Phone.select();
    assertTrue(Settings.soundEnabled);
    assertEquals(3, Controller.soundPlayer.playing);
    // The third select leaves the sound off, then the second row returns to page 0 at the OPTIONS
    // row.
    Phone.select();
    Phone.down(1);
    Phone.select();
    assertEquals(0, MenuScreen.currentPage);
    assertEquals(2, MenuScreen.selectedRow);
    // leaving the menu writes record store "mnu"; coming back reads it
    assertTrue(Phone.newGame());
    // Setting the field in memory shows that the false read afterwards comes from the store, not
    // from memory; the last line restores sound for later tests.
    Settings.soundEnabled = true;
    assertTrue(Phone.exitThroughPause());
    assertFalse(Settings.soundEnabled);
    Settings.soundEnabled = true;
  }

  @Test
  public void d_helpWrapsAndScrollsAndSelectReturns() throws Exception
  {
    // The menu built anew starts at row 0, so three downs reach HELP.
    Phone.down(3);
    Phone.select();
    assertEquals(2, MenuScreen.currentPage);
    // Down scrolls the help text and up scrolls it back to the top.
    Phone.down(1);
    assertTrue(MenuScreen.thumbOffset > 0);
    Phone.press(Phone.code(Canvas.UP));
    assertEquals(0, MenuScreen.thumbOffset);
    Phone.select();
    assertEquals(0, MenuScreen.currentPage);
    assertEquals(3, MenuScreen.selectedRow);
  }

  @Test
  public void e_aboutShowsAndSelectReturns() throws Exception
  {
    // From HELP at row 3, one down reaches ABOUT at row 4, and the row is kept on return.
    Phone.down(1);
    Phone.select();
    assertEquals(4, MenuScreen.currentPage);
    Phone.select();
    assertEquals(0, MenuScreen.currentPage);
    assertEquals(4, MenuScreen.selectedRow);
  }

  @Test
  public void f_cheatCodeSwitchesTheCheat() throws Exception
  {
    // Each char is pressed as its raw key code. The code opens page 5 and flips the cheat, on in
    // round 1 and off in round 2, and down does not leave that page.
    for (int round = 1; round <= 2; round++)
    {
      String code = "317731";
      for (int i = 0; i < code.length(); i++)
        Phone.press(code.charAt(i));
      assertEquals(5, MenuScreen.currentPage);
      assertEquals(round == 1, Controller.cheatEnabled);
      Phone.down(1);
      assertEquals(5, MenuScreen.currentPage);
      Phone.select();
      assertEquals(0, MenuScreen.currentPage);
    }
  }

  @Test
  public void g_moreGamesAsksAndNoOptionsWithoutSound() throws Exception
  {
    // A non-default URL adds MORE GAMES and hasOptions false drops OPTIONS; both take effect only
    // when the menu is built again.
    Controller.wapUrlText = "http://localhost/more";
    MenuScreen.hasOptions = false;
    reenterMenu();
    assertArrayEquals(new String[] { "CONTINUE", "NEW GAME", "HELP", "ABOUT", "MORE GAMES", "EXIT" }, items(0));
    Phone.down(4);
    Phone.select();
    assertEquals(3, MenuScreen.currentPage);
    Phone.down(1);
    Phone.select();
    assertEquals(0, MenuScreen.currentPage);
    assertEquals(4, MenuScreen.selectedRow);
    // Two ups from row 4 reach HELP, now at row 2, which still opens page 2; the ABOUT row after
    // it still opens page 4.
    for (int i = 0; i < 2; i++)
      Phone.press(Phone.code(Canvas.UP));
    Phone.select();
    assertEquals(2, MenuScreen.currentPage);
    Phone.select();
    Phone.down(1);
    Phone.select();
    assertEquals(4, MenuScreen.currentPage);
    Phone.select();
    // The defaults come back and the menu is rebuilt with six rows again.
    Controller.wapUrlText = "WAP_URL";
    MenuScreen.hasOptions = true;
    reenterMenu();
    assertEquals(6, items(0).length);
  }

  @Test
  public void h_hostPauseStopsTheSoundAndResumeStartsIt() throws Exception
  {
    // Sound 3 plays in the menu; the host's pause stops it and startApp starts it again.
    assertEquals(3, Controller.soundPlayer.playing);
    Main.instance.pauseApp();
    assertTrue(Controller.paused);
    assertEquals(-1, Controller.soundPlayer.playing);
    Main.instance.startApp();
    assertFalse(Controller.paused);
    // Either a repaint is pending or one finishes within a second.
    assertTrue(MenuScreen.redraw || Phone.waitFor(() -> !MenuScreen.redraw, 1000));
    assertEquals(3, Controller.soundPlayer.playing);
  }
}
