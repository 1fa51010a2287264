/*
 * Tracks one sprite's position and its place in a frame sequence. setSequence picks a sequence and
 * rewinds it. setState moves the frame forward only when it gets a state value different from the
 * last one. draw paints the current frame relative to a scroll offset.
 */
import javax.microedition.lcdui.Graphics;

public final class Animator
{
  public Sprite sequence;
  private byte state = 0;
  public short posX;
  public short posY;
  private byte frameIndex;
  private byte frameTick;

  public final void draw(Graphics g, int offsetX, int offsetY, byte newState)
  {
    // 127 forces a redraw even when the state is unchanged
    if ((this.state == newState) && (newState != 127))
      return;
    // The state is recorded here so that a second draw call with the same value skips painting.
    this.state = newState;
    // The world position minus the offset gives screen coordinates.
    int x = this.posX - offsetX;
    int y = this.posY - offsetY;
    this.sequence.paintFrame(g, x, y, this.frameIndex);
  }

  public final byte getFrame()
  {
    return this.sequence.frameAt(this.frameIndex);
  }

  public final void setSequence(byte sequenceIndex)
  {
    // The frame counters are reset before the swap so that the new sequence starts at its first
    // frame.
    this.frameIndex = 0;
    this.frameTick = 0;
    this.sequence = Sprite.sequences[sequenceIndex];
  }

  public final void setState(byte newState)
  {
    if (newState == this.state)
      return;
    this.state = newState;
    // Suppose ticksPerFrame is 3 and frameCount is 4. Three state changes then advance frameIndex
    // by one, and the change after frame 3 wraps it back to 0.
    this.frameTick = (byte)(this.frameTick + 1);
    if (this.frameTick >= this.sequence.ticksPerFrame)
    {
      this.frameTick = 0;
      this.frameIndex = (byte)(this.frameIndex + 1);
      if (this.frameIndex >= this.sequence.frameCount)
        this.frameIndex = 0;
    }
  }
}
