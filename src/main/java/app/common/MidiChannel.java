package app.common;

/**
 * One MIDI channel of the loaded file as the tracks screen and the player see it: its program
 * (and the one the user chose instead, -1 for none), name, volume, note count and play state.
 */
public class MidiChannel
{
	public int channel;
	public int track;
	public int program;
	public int changedProgram = -1;
	public int bank;
	public boolean locked;
	public String markName;
	public String displayName;
	public float volume;
	public float displayVolume;
	public int noteCount;
	public boolean muted;
	public boolean solo;

	public boolean isChanged()
	{
		return changedProgram >= 0;
	}

	public int getProgram()
	{
		return isChanged() ? changedProgram : program;
	}
}
