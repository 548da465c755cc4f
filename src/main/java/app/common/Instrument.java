package app.common;

/**
 * A soundfont preset: preset holds its bank, program its number in the bank.
 */
public class Instrument
{
	public int preset;
	public int program;
	public String name;

	public Instrument(int preset, String name)
	{
		this.preset = preset;
		this.name = name;
	}
}
