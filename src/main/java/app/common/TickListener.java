package app.common;

/**
 * Called by MidiPlayer's position sync with the tick that was reached.
 */
public abstract class TickListener implements Runnable
{
	public int ticks;
}
