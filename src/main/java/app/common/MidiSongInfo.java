/*
 * Holds a MIDI stream's byte length, tick length, PPQN and duration in seconds; toString shows
 * only the PPQN.
 */
package app.common;

public class MidiSongInfo
{
	public long bytes;
	public int ticks;
	public float ppqn;
	public double seconds;

	public MidiSongInfo(long streamLength, int trackLength, float division)
	{
		this.bytes = streamLength;
		this.ticks = trackLength;
		this.ppqn = division;
	}

	@Override
	public String toString()
	{
		return "PPQN=" + ppqn;
	}
}
