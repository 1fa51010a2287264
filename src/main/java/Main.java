/*
 * Serves as the MIDlet entry point. The constructor publishes the instance, hands Sprite the class
 * used for resource lookups, and builds the Controller. startApp starts the game thread once and
 * shows the canvas, while pauseApp and destroyApp forward to pausing and exiting.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Main extends MIDlet
{
  public Controller game;
  public static Main instance;

  public Main()
  {
    instance = this;
    Sprite.resourceClass = getClass();
    this.game = new Controller(this);
  }

  public void destroyApp(boolean unconditional) throws MIDletStateChangeException
  {
    exitApp();
  }

  public void exitApp()
  {
    if (this.game != null)
      this.game.stopThread();
    notifyDestroyed();
  }

  public void pauseApp()
  {
    Controller.paused = true;
    if (this.game != null)
      this.game.hideNotify();
  }

  public void startApp()
  {
    Controller.paused = false;
    if (this.game != null)
    {
      // When the app resumes after a pause, the existing thread is kept and only the canvas is
      // shown again.
      if (this.game.gameThread == null)
      {
        this.game.gameThread = new Thread(this.game);
        this.game.gameThread.start();
      }
      this.game.show();
    }
  }
}
