/*
 * Runs the game on its own thread. run loads strings, splash images, fonts and sounds, then ticks
 * updateState roughly every 60 ms. It flushes the screen only once every frameSkipLimit+1 ticks.
 * The static gameState drives a state machine: most transitions set it and then call enterState,
 * which opens the matching menu screen or loads a level. Key bits collect in KeyState.keys and are
 * cleared after a tick once keysChanged is set, so handlers see each press briefly. paintScreen
 * draws the splash, the live level or a menu, chosen by that same gameState.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Controller extends GameCanvas
  implements Runnable
{
  /**
   * This is the fill behind the splash image. The ProvColor setting supplies it for the /prov
   * image, and loadResources resets it to white before the /logo image.
   */
  public static int backgroundColor;
  public static Image splashImage;
  /**
   * Set when the .txt string file is missing and the .dat one is used instead; readLine then reads
   * each entry with readUTF.
   */
  public boolean useBinaryResources;
  /**
   * Holds key/value pairs only while loadStrings runs. It is set to null at the end, so
   * getIntSetting and getStringSetting work only during loading.
   */
  public Hashtable stringTable;
  /**
   * run keeps looping only while this still refers to the running thread. stopThread nulls it so
   * the loop ends.
   */
  public volatile Thread gameThread;
  public static boolean restartPending = false;
  public static boolean cheatEnabled = false;
  /**
   * Values used: -1 splash, 0 timed opening screen, 1 main menu, 2 and 3 level loading (new or
   * continued), 4 playing, 5 to 8 the screens for Score results 1 to 4, 9 pause request, 10 pause
   * menu, 11 level loaded and waiting for a key, 99 exit.
   */
  public static byte gameState;
  public static String soundPriority;
  public static Settings soundPlayer;
  /**
   * Written from Main's lifecycle calls and read by the game loop thread, so it is volatile.
   */
  public static volatile boolean paused = false;
  public static String gameOverText;
  public static String levelCompleteText;
  public static String soundOnText;
  public static String soundOffText;
  public static String continueText;
  public static String startText;
  public static String optionsText;
  public static String helpText;
  public static String exitText;
  public static String aboutText;
  public static String versionText;
  public static String backText;
  public static String yesText;
  public static String noText;
  public static String doneText;
  public static String tryText;
  public static String nextText;
  public static String menuText;
  public static String levelText;
  public static String bkpsText;
  public static String modeCompleteText;
  public static String gameEndText;
  public static String levelNumberText;
  public static String firstModeText;
  public static String secondModeText;
  public static String pressKeyText;
  private final Main midlet;
  /**
   * Set when state 0 opens. updateState leaves state 0 once more than 2500 ms have passed since
   * this time.
   */
  private static long stateStartTime;
  /**
   * Makes the main menu start sound 3, looping, on its first tick.
   */
  public static boolean firstFrame = true;
  private static byte frameCounter;
  /**
   * Counts paints in the playing state. The paint masks it to 0..63.
   */
  private static byte animTick;
  /**
   * Counts ticks since the last flush. With frameSkipLimit 0 every tick flushes; with 2, every
   * third tick flushes.
   */
  public static int frameSkipCount = 0;
  public static int frameSkipLimit = 0;
  public static String wapMenuText;
  public static String wapUrlText;
  public static String wapImageText;
  public static String wapOpenText;

  public Controller(Main main)
  {
    this.midlet = main;
    // 100 is the same value this class sets after MenuScreen.close. It is set here before any
    // screen opens.
    MenuScreen.screenId = 100;
  }

  public void resetGame(boolean full)
  {
    // Keys are moved to lastKeys and cleared so that the press that ended the previous state does
    // not carry over into the next one.
    KeyState.lastKeys = KeyState.keys;
    KeyState.keys = 0;
    KeyState.keysChanged = false;
    // Leaving the pause request tears down the level, the screens, the sprite cache and the pause
    // menu. Leaving play tears down only the level. Any other state closes only the menu. full is
    // passed on only to Limits.reset.
    if (gameState == 9)
    {
      Limits.reset(full);
      ScreenManager.clear();
      Sprite.clearCache();
      MenuScreen.close();
      MenuScreen.screenId = 100;
    }
    else if (gameState == 4)
    {
      Limits.reset(full);
      ScreenManager.clear();
    }
    else
    {
      MenuScreen.close();
      MenuScreen.screenId = 100;
    }
    // The runtime is asked to collect garbage after the teardown.
    System.gc();
  }

  public void restartGame()
  {
    resetGame(true);
  }

  public void handleInput()
  {
    // The left group of bits is checked first, then the right group, then the single actions.
    // Within a group, the first matching branch returns. For example, keys 0x0A matches the left
    // group through 0x8, and its 0x2 bit satisfies the 0x3 test, so the result is jump(true,
    // false).
    if ((KeyState.keys & 0x449) != 0)
    {
      if ((KeyState.keys & 0x3) != 0)
      {
        Score.jump(true, false);
        return;
      }
      if ((KeyState.keys & 0x400) != 0)
      {
        Score.dashLeft();
        return;
      }
      if ((KeyState.keys & 0x8) != 0)
      {
        Score.walkLeft();
        return;
      }
    }
    // The right group is reached only if no left branch returned.
    if ((KeyState.keys & 0x924) != 0)
    {
      if ((KeyState.keys & 0x6) != 0)
      {
        Score.jump(false, true);
        return;
      }
      if ((KeyState.keys & 0x800) != 0)
      {
        Score.dashRight();
        return;
      }
      if ((KeyState.keys & 0x20) != 0)
      {
        Score.walkRight();
        return;
      }
    }
    // 0x2 alone belongs to neither group mask, so it arrives here as a straight jump.
    if ((KeyState.keys & 0x2) != 0)
      Score.jump(false, false);
    if ((KeyState.keys & 0x80) != 0)
      Score.brake();
    if ((KeyState.keys & 0x10) != 0)
    {
      // The bit is cleared so that one press triggers only one head butt, even while the key stays
      // held.
      KeyState.keys &= ~0x10;
      Score.headButt();
    }
    // The give-up key acts only while restartPending is set, and its bit is cleared so it fires
    // once.
    if (((KeyState.keys & 0x1000) != 0) && (restartPending))
    {
      KeyState.keys &= ~0x1000;
      Score.giveUp((byte)-1);
    }
    // With no key bits left, the character is told to stand.
    if (KeyState.keys == 0)
      Score.stand();
  }

  public void enterState()
  {
    System.gc();
    switch (gameState)
    {
    // Opens the timed opening screen and starts the 2500 ms clock that updateState checks.
    case 0:
      MenuScreen.open(this, gameState);
      MenuScreen.redraw = true;
      flushScreen();
      stateStartTime = System.currentTimeMillis();
      break;
    case 2:
      loadLevel(true);
      break;
    case 3:
      loadLevel(false);
      break;
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
      MenuScreen.open(this, gameState);
      // The pause request turns into the pause menu state 10 at once, so from the next tick
      // updateState handles it in case 10.
      if (gameState == 9)
      {
        gameState = 10;
        MenuScreen.screenId = 10;
      }
      if (gameState == 1)
        firstFrame = true;
      break;
    case 1:
      MenuScreen.open(this, gameState);
      if (gameState == 9)
      {
        gameState = 10;
        MenuScreen.screenId = 10;
      }
      if (gameState == 1)
        firstFrame = true;
      break;
    // Playing and the pause menu need no setup here. Play is started by state 11, and the pause
    // menu by the state 9 branch above.
    case 4:
    case 10:
    }
  }

  public void loadLevel(boolean newGame)
  {
    // Sound is stopped and memory collected before the loading screen opens.
    stopSound();
    System.gc();
    MenuScreen.open(this, 2);
    MenuScreen.loadingLevel = -1;
    MenuScreen.loadingMode = -1;
    flushScreen();
    // A new game resets and clears Score, then saves that empty progress. A continued game only
    // resets Score, with true.
    if (newGame)
    {
      Score.reset(false);
      Score.clear();
      Score.save();
    }
    else
    {
      Score.reset(true);
    }
    // The loading screen's progress advances by 5 before the level is set up, and by 5 again after
    // Limits.load.
    MenuScreen.addProgress(5);
    MenuScreen.close();
    Limits.init(Score.levelData, Score.levelIndex);
    Limits.setScreenSize((short)screenWidth, (short)screenHeight);
    Score.startLevel();
    Limits.load();
    MenuScreen.addProgress(5);
    // Keys are cleared so that the key which chose the menu entry does not immediately end state
    // 11.
    KeyState.lastKeys = KeyState.keys;
    KeyState.keys = 0;
    KeyState.keysChanged = false;
    MenuScreen.redraw = true;
    MenuScreen.screenId = 11;
    // State 11 shows the loaded level's screen and waits for any key before play begins.
    gameState = 11;
    flushScreen();
  }

  public static void paintScreen(Graphics g)
  {
    // In the splash state, nothing is drawn until splashImage is loaded.
    if (gameState == -1)
    {
      if (splashImage != null)
      {
        g.setColor(backgroundColor);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Anchor 3 is HCENTER|VCENTER, so the image is centered on the screen.
        screenGraphics.drawImage(splashImage, screenWidth >> 1, screenHeight >> 1, 3);
      }
    }
    else if (gameState == 4)
    {
      // The animation tick passed to Limits.paint cycles through 0..63, one step per paint.
      Limits.paint(g, (byte)(++animTick & 0x3F));
    }
    else
    {
      // On the pause menu, the level is drawn behind the menu only when a redraw is requested.
      if ((gameState == 10) && (MenuScreen.redraw))
      {
        Limits.paint(g, (byte)127);
        // Every second row is drawn in black.
        g.setColor(0);
        // darken the frozen game view with scanlines
        for (int i = 0; i < screenHeight; i += 2)
          g.drawLine(0, i, screenWidth, i);
      }
      // During the pause request, the menu screen is not drawn.
      if (gameState != 9)
        MenuScreen.paint(g);
    }
  }

  public static boolean isFrameDue()
  {
    // Uses the same test as run's flush check, so it tells whether the next tick will flush. For
    // example, with limit 2 and count 2, 3 > 2 gives true.
    if (frameSkipCount + 1 > frameSkipLimit)
      return true;
    return false;
  }

  public final int getIntSetting(String key, int defaultValue)
  {
    // A missing key returns the default. An unparseable value such as "12x" also ends up returning
    // the default, because the exception is swallowed.
    if (this.stringTable.get(key) == null)
      return defaultValue;
    try
    {
      defaultValue = Integer.parseInt((String)this.stringTable.get(key));
    }
    catch (Exception e)
    {
    }
    return defaultValue;
  }

  public final String getStringSetting(String key)
  {
    String str = (String)this.stringTable.get(key);
    // An absent key comes back as the key itself, so a missing entry shows as the raw key text,
    // for example GOVER.
    if (str == null)
      str = key;
    return str;
  }

  public void hideNotify()
  {
    paused = true;
    MenuScreen.redraw = true;
    // While the game is playing, pauseGame sets the 0x8000 key bit, and updateState turns that bit
    // into the pause request.
    pauseGame();
  }

  public void loadResources()
  {
    // Flushes repeatedly until a Graphics for the screen exists, because the white fill below
    // needs it.
    while (screenGraphics == null)
      flushScreen();
    try
    {
      // A 500x500 fill covers the screen before the real size is read.
      screenGraphics.setColor(0xFFFFFF);
      screenGraphics.fillRect(0, 0, 500, 500);
      flushScreen();
      screenWidth = currentCanvas.getWidth();
      screenHeight = currentCanvas.getHeight();
    }
    catch (Exception e)
    {
    }
    // Each loading stage has its own try block, so a failure skips only that stage and loading
    // goes on.
    try
    {
      loadStrings("/res");
    }
    catch (Exception e)
    {
    }
    try
    {
      // The /prov image is shown for 1.5 s on the ProvColor background, then the /logo image for
      // 1.5 s on white. A stage with no image is skipped.
      splashImage = loadImage("/prov");
      if (splashImage != null)
      {
        gameState = -1;
        flushScreen();
        Thread.sleep(1500L);
      }
    }
    catch (Exception e)
    {
    }
    try
    {
      backgroundColor = 0xFFFFFF;
      splashImage = null;
      System.gc();
      splashImage = loadImage("/logo");
      if (splashImage != null)
      {
        gameState = -1;
        flushScreen();
        Thread.sleep(1500L);
      }
    }
    catch (Exception e)
    {
    }
    // State 0 is set before enterState so that it opens the timed opening screen.
    gameState = 0;
    TextRenderer.loadFonts(this.midlet, "/fonts/");
    try
    {
      enterState();
    }
    catch (Exception e)
    {
    }
    try
    {
      // The sound player is built last, and any failure here leaves soundPlayer unset. playSound
      // and stopSound swallow their exceptions.
      String[] soundFiles = { "/snd/end_game", "/snd/level_complete", "/snd/lose_level", "/snd/theme", "/snd/jump", "/snd/prizeml", "/snd/udar_gol", "/snd/razgon", "/snd/uron", "/snd/die", "/snd/bonus", "/snd/prevr", "/snd/peredvig_predmetov", "/snd/brake", "/snd/razgib_palki", "/snd/sgib_palki" };
      soundPlayer = new Settings(soundFiles);
      soundPlayer.setPriority(soundPriority);
    }
    catch (Exception e)
    {
    }
  }

  protected void loadStrings(String path)
    throws IOException
  {
    try
    {
      this.stringTable = new Hashtable();
      // Tries the text file first and falls back to the .dat file. The flag makes readLine use
      // readUTF for the .dat file.
      InputStream in = Sprite.resourceClass.getResourceAsStream(path + ".txt");
      if (in == null)
      {
        in = Sprite.resourceClass.getResourceAsStream(path + ".dat");
        this.useBinaryResources = true;
      }
      DataInputStream stream = new DataInputStream(in);
      if (stream != null)
      {
        try
        {
          while (true)
          {
            String line;
            // readLine returns null at end of stream and also for an empty line, so a blank line
            // ends parsing.
            if ((line = readLine(stream, this.useBinaryResources)) == null)
              break;
            int i;
            // entries are written as "KEY: value"
            if ((i = line.indexOf(':')) > -1)
            {
              String key = line.substring(0, i);
              // i+2 skips the colon and one space. For example, "SON: Sound on" stores key "SON"
              // with value "Sound on". Lines without a colon are ignored.
              String value = line.substring(i + 2, line.length());
              this.stringTable.put(key, value);
            }
          }
        }
        catch (Exception e)
        {
        }
        stream.close();
        System.gc();
      }
    }
    catch (Exception e)
    {
    }
    gameOverText = getStringSetting("GOVER");
    levelCompleteText = getStringSetting("LCOMP");
    soundOnText = getStringSetting("SON");
    soundOffText = getStringSetting("SOFF");
    continueText = getStringSetting("CONT");
    startText = getStringSetting("STRT");
    optionsText = getStringSetting("OPTN");
    helpText = getStringSetting("HLP");
    exitText = getStringSetting("EXT");
    aboutText = getStringSetting("ABT");
    versionText = getStringSetting("VER") + " ";
    // The version string is the VER text, a space, then the MIDlet-Version property, or "1.0" if
    // that property is absent.
    String version = Main.instance.getAppProperty("MIDlet-Version");
    if (version == null)
      version = "1.0";
    versionText += version;
    backText = getStringSetting("BCK");
    yesText = getStringSetting("YES");
    noText = getStringSetting("NO");
    doneText = getStringSetting("DONE");
    tryText = getStringSetting("TRY");
    nextText = getStringSetting("NXT");
    menuText = getStringSetting("MENU");
    levelText = getStringSetting("LVL");
    bkpsText = getStringSetting("BKPS");
    modeCompleteText = getStringSetting("BKCMP");
    gameEndText = getStringSetting("GEND");
    levelNumberText = getStringSetting("LNUM");
    firstModeText = getStringSetting("IW");
    secondModeText = getStringSetting("HW");
    pressKeyText = getStringSetting("PKEY");
    // Each soft key code keeps its current value when its setting is missing or not a number.
    backgroundColor = getIntSetting("ProvColor", 0xFFFFFF);
    KeyState.softKeyLeft1 = getIntSetting("LSK1", KeyState.softKeyLeft1);
    KeyState.softKeyLeft2 = getIntSetting("LSK2", KeyState.softKeyLeft2);
    KeyState.softKeyRight1 = getIntSetting("RSK1", KeyState.softKeyRight1);
    KeyState.softKeyRight2 = getIntSetting("RSK2", KeyState.softKeyRight2);
    soundPriority = getStringSetting("SOUND_PRIORITY");
    // Options are hidden only when SPRESENT is exactly FALSE. A missing key yields "SPRESENT",
    // which leaves the options shown.
    if (getStringSetting("SPRESENT").equals("FALSE"))
      MenuScreen.hasOptions = false;
    // MAXRDR sets how many ticks pass between screen flushes. The default of 0 flushes on every
    // tick.
    frameSkipLimit = getIntSetting("MAXRDR", 0);
    wapMenuText = getStringSetting("WAP_MENU");
    wapUrlText = getStringSetting("WAP_URL");
    wapImageText = getStringSetting("WAP_IMAGE");
    wapOpenText = getStringSetting("WAP_OPEN");
    // The table is dropped once every value has been copied out, so that its memory can be
    // reclaimed.
    this.stringTable = null;
    System.gc();
  }

  public static final Image loadImage(String path)
  {
    // Tries the .png file first, then the .jpg one. Returns null when both fail.
    Image image = null;
    try
    {
      image = Image.createImage(path + ".png");
    }
    catch (Exception e)
    {
      try
      {
        image = Image.createImage(path + ".jpg");
      }
      catch (Exception e2)
      {
      }
    }
    return image;
  }

  public void pauseGame()
  {
    MenuScreen.redraw = true;
    stopSound();
    // During play, a pause is raised through the 0x8000 key bit, which updateState turns into the
    // pause request state 9.
    if (gameState == 4)
      KeyState.keys |= 0x8000;
  }

  public static void playSound(int sound, int loops)
  {
    try
    {
      soundPlayer.play(sound, loops);
    }
    catch (Exception e)
    {
    }
  }

  public static void playSoundOnce(int sound)
  {
    playSound(sound, 1);
  }

  public static final String readLine(DataInputStream in, boolean binary)
    throws IOException
  {
    // Binary files store each entry as a UTF string.
    if (binary)
      return in.readUTF();
    StringBuffer line = new StringBuffer();
    try
    {
      byte b;
      // text lines end with CR LF
      while ((b = in.readByte()) != 13)
        line.append((char)b);
      // Skips the byte after the CR, which is the LF. Each byte is turned straight into a char.
      in.readByte();
    }
    catch (Exception e)
    {
    }
    // Reaching end of stream returns whatever was read so far, or null if nothing was.
    return line.length() > 0 ? line.toString() : null;
  }

  public void run()
  {
    Thread thread = Thread.currentThread();
    loadResources();
    try
    {
      // The loop ends when stopThread or a new thread replaces gameThread, or when the state
      // becomes 99.
      while (thread == this.gameThread && gameState != 99)
      {
        // While paused, the loop only yields: no ticks run and nothing is drawn.
        if (paused)
        {
          Thread.yield();
          continue;
        }
        long start = System.currentTimeMillis();
        // frameCounter is a byte, so it wraps after 127 and is passed to Limits.update as the
        // tick.
        updateState(frameCounter++);
        if (++frameSkipCount > frameSkipLimit)
        {
          flushScreen();
          frameSkipCount = 0;
        }
        // Keys are cleared only after a tick that saw new input, so each press reaches updateState
        // on that one tick.
        if (KeyState.keysChanged)
        {
          KeyState.lastKeys = KeyState.keys;
          KeyState.keys = 0;
          KeyState.keysChanged = false;
        }
        // A tick that took more than 3 s pauses the game.
        if (System.currentTimeMillis() - start > 3000L)
          pauseGame();
        long elapsed = System.currentTimeMillis() - start;
        // Pads each tick to 60 ms. A 25 ms tick sleeps 35 ms, while a tick of 60 ms or more only
        // yields.
        if (elapsed < 60L)
        {
          Thread.sleep(60L - elapsed);
          continue;
        }
        Thread.yield();
      }
      stopSound();
      this.midlet.exitApp();
    }
    catch (InterruptedException e)
    {
    }
  }

  public void showNotify()
  {
    paused = false;
    MenuScreen.redraw = true;
    // The main menu resumes its theme loop when the canvas is shown again.
    if (gameState == 1)
      playSound(3, -1);
  }

  void show()
  {
    // MicroEmulator answers setCurrent of the canvas already shown with a late hideNotify
    if ((this.midlet != null) && (Display.getDisplay(this.midlet).getCurrent() != this))
      Display.getDisplay(this.midlet).setCurrent(this);
    showNotify();
  }

  void stopThread()
  {
    // run checks gameThread on every pass, so the loop stops after the current tick.
    this.gameThread = null;
  }

  public static void stopSound()
  {
    try
    {
      soundPlayer.stopAll();
    }
    catch (Exception e)
    {
    }
  }

  private void updateState(byte tick)
  {
    // pollCount is incremented once per tick, in every state.
    KeyState.pollCount += 1;
    switch (gameState)
    {
    case 0:
      // The timed opening screen moves to the main menu after 2500 ms.
      if (System.currentTimeMillis() - stateStartTime > 2500L)
      {
        restartGame();
        gameState = 1;
        enterState();
      }
      break;
    case 1:
      if (firstFrame)
      {
        playSound(3, -1);
        firstFrame = false;
      }
      // Menu results: 3 starts a new game, 4 continues, 5 exits. 1 and 2 only consume the keys.
      switch (MenuScreen.handleInput(KeyState.keys))
      {
      case 3:
        restartGame();
        gameState = 2;
        enterState();
        break;
      case 4:
        restartGame();
        gameState = 3;
        enterState();
        break;
      // Sets state 99 before exitApp so that the run loop also ends.
      case 5:
        restartGame();
        gameState = 99;
        stopSound();
        this.midlet.exitApp();
        break;
      case 1:
        KeyState.lastKeys = KeyState.keys;
        KeyState.keys = 0;
        KeyState.keysChanged = false;
        break;
      case 2:
        KeyState.lastKeys = KeyState.keys;
        KeyState.keys = 0;
        KeyState.keysChanged = false;
      }
      break;
    case 4:
      handleInput();
      // The result is read before Limits.update, so a result produced by this update is acted on
      // in the next tick.
      int result = Score.getResult();
      Limits.update(tick);
      if (result == 1)
      {
        // Level and lives survive Score.reset(true). Mode is then set to 3, the bonus is cleared,
        // and this progress is saved before the result screen opens.
        byte level = Score.level;
        byte lives = Score.lives;
        Score.reset(true);
        Score.level = level;
        Score.mode = 3;
        Score.lives = lives;
        Score.bonus = 0;
        Score.bonusPending = false;
        Score.save();
        resetGame(false);
        gameState = 5;
        enterState();
      }
      else if (result == 2)
      {
        resetGame(false);
        gameState = 6;
        enterState();
      }
      else if (result == 3)
      {
        restartGame();
        gameState = 7;
        enterState();
      }
      else if (result == 4)
      {
        restartGame();
        gameState = 8;
        enterState();
      }
      // Key 0x200 quits the application straight from play.
      if ((KeyState.keys & 0x200) != 0)
      {
        restartGame();
        gameState = 99;
        stopSound();
        this.midlet.exitApp();
      }
      // The pause bit becomes the pause request. enterState then opens the pause menu and moves
      // the state to 10.
      if ((KeyState.keys & 0x8000) != 0)
      {
        KeyState.lastKeys = KeyState.keys;
        KeyState.keys = 0;
        KeyState.keysChanged = false;
        gameState = 9;
        enterState();
      }
      break;
    // Result 7 goes back to the main menu, and result 6 loads a continued level through state 3.
    case 5:
      switch (MenuScreen.handleInput(KeyState.keys))
      {
      case 7:
        restartGame();
        gameState = 1;
        enterState();
        break;
      case 6:
        restartGame();
        gameState = 3;
        enterState();
        break;
      case 1:
        KeyState.lastKeys = KeyState.keys;
        KeyState.keys = 0;
        KeyState.keysChanged = false;
        break;
      case 2:
        KeyState.lastKeys = KeyState.keys;
        KeyState.keys = 0;
        KeyState.keysChanged = false;
      }
      break;
    case 6:
    case 7:
      switch (MenuScreen.handleInput(KeyState.keys))
      {
      case 7:
        // Progress is saved before leaving, whichever way the player goes.
        Score.save();
        restartGame();
        gameState = 1;
        enterState();
        break;
      case 6:
        Score.save();
        restartGame();
        gameState = 3;
        enterState();
        break;
      case 1:
        KeyState.lastKeys = KeyState.keys;
        KeyState.keys = 0;
        KeyState.keysChanged = false;
        break;
      case 2:
        KeyState.lastKeys = KeyState.keys;
        KeyState.keys = 0;
        KeyState.keysChanged = false;
      }
      break;
    case 8:
      switch (MenuScreen.handleInput(KeyState.keys))
      {
      case 6:
        // Stored progress is cleared and saved before returning to the main menu.
        Score.clear();
        Score.save();
        restartGame();
        gameState = 1;
        enterState();
        break;
      case 1:
        KeyState.lastKeys = KeyState.keys;
        KeyState.keys = 0;
        KeyState.keysChanged = false;
        break;
      case 2:
        KeyState.lastKeys = KeyState.keys;
        KeyState.keys = 0;
        KeyState.keysChanged = false;
      }
      break;
    case 10:
      switch (MenuScreen.handleInput(KeyState.keys))
      {
      // Result 4 resumes play without enterState, so the loaded level stays as it is. Result 5
      // quits to the main menu.
      case 4:
        MenuScreen.close();
        MenuScreen.screenId = 100;
        gameState = 4;
        KeyState.lastKeys = KeyState.keys;
        KeyState.keys = 0;
        KeyState.keysChanged = false;
        break;
      case 5:
        restartGame();
        gameState = 1;
        enterState();
        break;
      case 1:
        KeyState.lastKeys = KeyState.keys;
        KeyState.keys = 0;
        KeyState.keysChanged = false;
        break;
      case 2:
        KeyState.lastKeys = KeyState.keys;
        KeyState.keys = 0;
        KeyState.keysChanged = false;
      }
      break;
    case 11:
      if (KeyState.keys != 0)
      {
        // restartGame runs while gameState is still 11, so it takes the menu-only branch: it
        // closes the loading screen and keeps the level.
        restartGame();
        gameState = 4;
      }
      break;
    case 2:
    case 3:
    case 9:
    }
  }
}
