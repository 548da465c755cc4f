package app.common;

import java.util.ArrayList;

/**
 * Rounding, MIDI tempo and length arithmetic, and the General MIDI program names.
 */
public class MathUtils
{
	/** The standard MIDI tempo, 120 beats per minute, used when a stream gives none. */
	public static final int DEFAULT_TEMPO = 500000;

	public static final String[] instrumentNames = {"Acoustic Grand Piano", "Bright Acoustic Piano",
		"Electric Grand Piano", "Honky-tonk Piano", "Electric Piano 1", "Electric Piano 2", "Harpsichord", "Clavinet",
		"Celesta", "Glockenspiel", "Music Box", "Vibraphone", "Marimba", "Xylophone", "Tubular Bells", "Dulcimer",
		"Drawbar Organ", "Percussive Organ", "Rock Organ", "Church Organ", "Reed Organ", "Accordion", "Harmonica",
		"Tango Accordion", "Acoustic Guitar (nylon)", "Acoustic Guitar (steel)", "Electric Guitar (jazz)",
		"Electric Guitar (clean)", "Electric Guitar (muted)", "Overdriven Guitar", "Distortion Guitar",
		"Guitar Harmonics", "Acoustic Bass", "Electric Bass (finger)", "Electric Bass (pick)", "Fretless Bass",
		"Slap Bass 1", "Slap Bass 2", "Synth Bass 1", "Synth Bass 2", "Violin", "Viola", "Cello", "Contrabass",
		"Tremolo Strings", "Pizzicato Strings", "Orchestral Harp", "Timpani", "String Ensemble 1", "String Ensemble 2",
		"Synth Strings 1", "Synth Strings 2", "Choir Aahs", "Voice Oohs", "Synth Voice", "Orchestra Hit", "Trumpet",
		"Trombone", "Tuba", "Muted Trumpet", "French Horn", "Brass Section", "Synth Brass 1", "Synth Brass 2",
		"Soprano Sax", "Alto Sax", "Tenor Sax", "Baritone Sax", "Oboe", "English Horn", "Bassoon", "Clarinet",
		"Piccolo", "Flute", "Recorder", "Pan Flute", "Blown Bottle", "Shakuhachi", "Whistle", "Ocarina",
		"Lead 1 (square)", "Lead 2 (sawtooth)", "Lead 3 (calliope)", "Lead 4 (chiff)", "Lead 5 (charang)",
		"Lead 6 (voice)", "Lead 7 (fifths)", "Lead 8 (bass + lead)", "Pad 1 (new age)", "Pad 2 (warm)",
		"Pad 3 (polysynth)", "Pad 4 (choir)", "Pad 5 (bowed)", "Pad 6 (metallic)", "Pad 7 (halo)", "Pad 8 (sweep)",
		"FX 1 (rain)", "FX 2 (soundtrack)", "FX 3 (crystal)", "FX 4 (atmosphere)", "FX 5 (brightness)",
		"FX 6 (goblins)", "FX 7 (echoes)", "FX 8 (sci-fi)", "Sitar", "Banjo", "Shamisen", "Koto", "Kalimba",
		"Bagpipe", "Fiddle", "Shanai", "Tinkle Bell", "Agogo", "Steel Drums", "Woodblock", "Taiko Drum",
		"Melodic Tom", "Synth Drum", "Reverse Cymbal", "Guitar Fret Noise", "Breath Noise", "Seashore",
		"Bird Tweet", "Telephone Ring", "Helicopter", "Applause", "Gunshot"};

	public static double round(double value, int decimals)
	{
		double factor = Math.pow(10, decimals);
		return Math.round(value * factor) / factor;
	}

	/**
	 * Beats per minute of a tempo in microseconds per quarter note, e.g. 500000 gives 120.
	 */
	public static double tempoToBpm(int tempoMicros)
	{
		return 60000000.0 / tempoToMicros(tempoMicros);
	}

	/**
	 * The tempo event's value already is microseconds per quarter note; 0 or less means none was
	 * read and gives the default.
	 */
	public static double tempoToMicros(int tempoEventValue)
	{
		return tempoEventValue > 0 ? tempoEventValue : DEFAULT_TEMPO;
	}

	/**
	 * For example 500000 microseconds per quarter at 480 ticks per quarter gives 960.
	 */
	public static double ticksPerSecond(int micros, int ppqn)
	{
		return ppqn * 1000000.0 / tempoToMicros(micros);
	}

	/**
	 * The available program closest to program, the lower one on a tie; program itself when none
	 * is available.
	 */
	public static int nearestProgram(int program, ArrayList<Integer> available)
	{
		int nearest = program;
		int distance = Integer.MAX_VALUE;
		for(int candidate : available)
		{
			int candidateDistance = Math.abs(candidate - program);
			if(candidateDistance < distance || candidateDistance == distance && candidate < nearest)
			{
				nearest = candidate;
				distance = candidateDistance;
			}
		}
		return nearest;
	}
}
