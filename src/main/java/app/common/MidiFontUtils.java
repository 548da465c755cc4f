package app.common;

import com.un4seen.bass.BASSMIDI;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads a loaded soundfont's information and its presets as instruments.
 */
public class MidiFontUtils
{
	/**
	 * Returns null when the font handle is not valid.
	 */
	public static BASSMIDI.BASS_MIDI_FONTINFO getFontInfo(int font)
	{
		BASSMIDI.BASS_MIDI_FONTINFO info = new BASSMIDI.BASS_MIDI_FONTINFO();
		return BASSMIDI.BASS_MIDI_FontGetInfo(font, info) ? info : null;
	}

	/**
	 * All the font's instruments, ordered by bank and then by program.
	 */
	public static ArrayList<Instrument> listInstruments(int font, BASSMIDI.BASS_MIDI_FONTINFO info)
	{
		return listInstruments(font, info, -1);
	}

	/**
	 * The instruments of one bank (preset), or of all banks for -1.
	 */
	public static ArrayList<Instrument> listInstruments(int font, BASSMIDI.BASS_MIDI_FONTINFO info, int preset)
	{
		ArrayList<Instrument> instruments = new ArrayList<Instrument>();
		if(info == null)
		{
			return instruments;
		}

		int[] presets = new int[info.presets];
		if(!BASSMIDI.BASS_MIDI_FontGetPresets(font, presets))
		{
			return instruments;
		}

		Arrays.sort(presets);
		for(int value : presets)
		{
			int bank = MidiEvents.hiWord(value);
			if(preset == -1 || bank == preset)
			{
				Instrument instrument = new Instrument(bank, BASSMIDI.BASS_MIDI_FontGetPreset(font, MidiEvents.loWord(value), bank));
				instrument.program = MidiEvents.loWord(value);
				instruments.add(instrument);
			}
		}

		return instruments;
	}
}
