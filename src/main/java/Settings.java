/*
 * Loads each named WAV resource into its own realized MMAPI Player and plays sounds by index.
 * Starting a sound stops all players first, unless the current sound is below the priority index,
 * still playing, and the new one is at or above it. A player that fails to load stays null, and
 * playback errors are ignored.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// the sound player: one MMAPI player a sound, one sound at a time
public final class Settings
{
  /**
   * Shared by every instance; while off, play returns at once.
   */
  public static boolean soundEnabled = true;
  private final Player[] players;
  // the sound playing now, -1 for none
  public int playing = -1;
  // sounds below this index are not cut off by the others
  private int priority = 0;

  public Settings(String[] names)
  {
    this.players = new Player[names.length];
    for (int i = 0; i < names.length; i++)
    {
      try
      {
        this.players[i] = Manager.createPlayer(Sprite.resourceClass.getResourceAsStream(names[i]), "audio/x-wav");
        this.players[i].realize();
      }
      catch (Exception e)
      {
      }
    }
  }

  public void setPriority(String value)
  {
    try
    {
      this.priority = Integer.parseInt(value);
    }
    catch (Exception e)
    {
      // A value that is not a number leaves no sound protected.
      this.priority = 0;
    }
  }

  public void play(int sound, int loops)
  {
    if (!soundEnabled)
      return;
    // With priority 3 and sound 1 still playing, play(5) is ignored but play(2) cuts it off.
    if ((this.playing != -1) && (this.playing < this.priority) && (sound >= this.priority) && isPlaying(this.playing))
      return;
    stopAll();
    this.playing = sound;
    try
    {
      this.players[sound].setLoopCount(loops);
      this.players[sound].start();
    }
    catch (Exception e)
    {
    }
  }

  private boolean isPlaying(int sound)
  {
    return (this.players[sound] != null) && (this.players[sound].getState() == Player.STARTED);
  }

  public void stopAll()
  {
    this.playing = -1;
    for (int i = 0; i < this.players.length; i++)
    {
      try
      {
        if (this.players[i] != null)
          this.players[i].stop();
      }
      catch (Exception e)
      {
      }
    }
  }
}
