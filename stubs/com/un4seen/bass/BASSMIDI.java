// Stand-in for the native BASSMIDI add-on of the BASS audio library (not served here), written
// from its callers in app.common. MIDI files are read for real with javax.sound.midi and SF2
// soundfonts for their name and presets; there is no synthesizer: events sent to a stream are
// remembered and can be read back, and a tempo sent changes the stream's length.
package com.un4seen.bass;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

public class BASSMIDI
{
	/** A note event's param is the key, plus the velocity (0 = off) times 256. */
	public static final int MIDI_EVENT_NOTE = 1;
	public static final int MIDI_EVENT_PROGRAM = 2;
	public static final int MIDI_EVENT_BANK = 10;
	public static final int MIDI_EVENT_MODULATION = 11;
	public static final int MIDI_EVENT_VOLUME = 12;
	public static final int MIDI_EVENT_PAN = 13;
	public static final int MIDI_EVENT_EXPRESSION = 14;
	public static final int MIDI_EVENT_SUSTAIN = 15;
	public static final int MIDI_EVENT_RESET = 17;
	public static final int MIDI_EVENT_PORTAMENTO = 19;
	public static final int MIDI_EVENT_PORTATIME = 20;
	public static final int MIDI_EVENT_REVERB = 21;
	public static final int MIDI_EVENT_CHORUS = 22;
	public static final int MIDI_EVENT_SOFT = 60;
	/** Microseconds per quarter note; global, sent and read on channel 0. */
	public static final int MIDI_EVENT_TEMPO = 62;
	/** Semitones plus 100, per channel. */
	public static final int MIDI_EVENT_TRANSPOSE = 65537;
	/** Mark types: markers (meta event 6) and track names (meta event 3). */
	public static final int BASS_MIDI_MARK_MARKER = 0;
	public static final int BASS_MIDI_MARK_TRACK = 7;
	/** The attribute with the file's pulses per quarter note; track volumes follow at 0x12100. */
	public static final int BASS_ATTRIB_MIDI_PPQN = 0x12000;
	public static final int BASS_ATTRIB_MIDI_TRACK_VOL = 0x12100;

	/** MIDI controllers read from files, each followed by the event it becomes. */
	private static final int[] CONTROLLERS = {0, MIDI_EVENT_BANK, 1, MIDI_EVENT_MODULATION, 5, MIDI_EVENT_PORTATIME,
		7, MIDI_EVENT_VOLUME, 10, MIDI_EVENT_PAN, 11, MIDI_EVENT_EXPRESSION, 64, MIDI_EVENT_SUSTAIN,
		65, MIDI_EVENT_PORTAMENTO, 67, MIDI_EVENT_SOFT, 91, MIDI_EVENT_REVERB, 93, MIDI_EVENT_CHORUS, 121, MIDI_EVENT_RESET};

	public static class BASS_MIDI_EVENT
	{
		public int event;
		public int param;
		public int chan;
		public int tick;
		public int pos;

		public BASS_MIDI_EVENT(int event, int param, int chan, int tick, int pos)
		{
			this.event = event;
			this.param = param;
			this.chan = chan;
			this.tick = tick;
			this.pos = pos;
		}
	}

	public static class BASS_MIDI_MARK
	{
		public int track;
		public int pos;
		public String text;
	}

	public static class BASS_MIDI_FONT
	{
		public int font;
		public int preset;
		public int bank;
	}

	public static class BASS_MIDI_FONTINFO
	{
		public String name;
		public int presets;
	}

	/** A loaded soundfont: its name and presets (bank * 65536 + preset number). */
	static class Font
	{
		String name = "";
		int[] presets;
		String[] names;
		float volume = 1f;
	}

	static class MidiStream extends BASS.Stream
	{
		final Sequence sequence;
		final int ppqn;
		final ArrayList<BASS_MIDI_EVENT>[] tracks;
		final ArrayList<BASS_MIDI_EVENT> all = new ArrayList<>();
		final long[] tempoTicks;
		final int[] tempos;
		final HashMap<Long, Integer> values = new HashMap<>();

		@SuppressWarnings("unchecked")
		MidiStream(Sequence sequence, int flags)
		{
			this.sequence = sequence;
			this.flags = flags;
			ppqn = sequence.getResolution();
			attributes.put(BASS_ATTRIB_MIDI_PPQN, (float) ppqn);
			TreeMap<Long, Integer> tempoMap = new TreeMap<>();
			tempoMap.put(0L, 500000);
			Track[] list = sequence.getTracks();
			tracks = new ArrayList[list.length];
			for(int t = 0; t < list.length; t++)
			{
				attributes.put(BASS_ATTRIB_MIDI_TRACK_VOL + t, 1f);
				tracks[t] = new ArrayList<>();
				for(int i = 0; i < list[t].size(); i++)
				{
					MidiEvent midiEvent = list[t].get(i);
					int tick = (int) midiEvent.getTick();
					MidiMessage message = midiEvent.getMessage();
					if(message instanceof ShortMessage)
					{
						ShortMessage shortMessage = (ShortMessage) message;
						int command = shortMessage.getCommand(), chan = shortMessage.getChannel();
						int data1 = shortMessage.getData1(), data2 = shortMessage.getData2();
						if(command == ShortMessage.NOTE_ON || command == ShortMessage.NOTE_OFF)
						{
							int velocity = command == ShortMessage.NOTE_ON ? data2 : 0;
							tracks[t].add(new BASS_MIDI_EVENT(MIDI_EVENT_NOTE, data1 | velocity << 8, chan, tick, 0));
						}
						else if(command == ShortMessage.PROGRAM_CHANGE)
						{
							tracks[t].add(new BASS_MIDI_EVENT(MIDI_EVENT_PROGRAM, data1, chan, tick, 0));
						}
						for(int c = 0; command == ShortMessage.CONTROL_CHANGE && c < CONTROLLERS.length; c += 2)
						{
							if(CONTROLLERS[c] == data1)
							{
								tracks[t].add(new BASS_MIDI_EVENT(CONTROLLERS[c + 1], data2, chan, tick, 0));
							}
						}
					}
					else if(message instanceof MetaMessage && ((MetaMessage) message).getType() == 0x51)
					{
						int micros = (int) BASS.readBE(((MetaMessage) message).getData(), 3);
						tracks[t].add(new BASS_MIDI_EVENT(MIDI_EVENT_TEMPO, micros, 0, tick, 0));
						tempoMap.put((long) tick, micros);
					}
				}
				all.addAll(tracks[t]);
			}
			tempoTicks = new long[tempoMap.size()];
			tempos = new int[tempoMap.size()];
			int i = 0;
			for(Map.Entry<Long, Integer> entry : tempoMap.entrySet())
			{
				tempoTicks[i] = entry.getKey();
				tempos[i++] = entry.getValue();
			}
			all.sort(Comparator.comparingInt(e -> e.tick));
			for(BASS_MIDI_EVENT event : all)
			{
				event.pos = (int) toBytes(event.tick);
			}
		}

		/** A tempo sent to the stream scales the file's whole tempo map. */
		double scale()
		{
			Integer tempo = values.get((long) MIDI_EVENT_TEMPO << 32);
			return tempo == null ? 1 : tempo / (double) tempos[0];
		}

		@Override
		long ticks()
		{
			return sequence.getTickLength();
		}

		@Override
		long length()
		{
			return toBytes(ticks());
		}

		@Override
		long toBytes(long ticks)
		{
			double seconds = 0;
			for(int i = 0; i < tempos.length && ticks > tempoTicks[i]; i++)
			{
				long end = i + 1 < tempos.length ? Math.min(ticks, tempoTicks[i + 1]) : ticks;
				seconds += (end - tempoTicks[i]) * (double) tempos[i] / ppqn / 1e6;
			}
			return seconds2Bytes(seconds * scale());
		}

		@Override
		long toTicks(long bytes)
		{
			double seconds = bytes / (double) frame / rate / scale();
			for(int i = 0; ; i++)
			{
				double tickSeconds = tempos[i] / 1e6 / ppqn;
				if(i + 1 == tempos.length || seconds < (tempoTicks[i + 1] - tempoTicks[i]) * tickSeconds)
				{
					return tempoTicks[i] + (long) (seconds / tickSeconds);
				}
				seconds -= (tempoTicks[i + 1] - tempoTicks[i]) * tickSeconds;
			}
		}

		List<BASS_MIDI_EVENT> events(int track)
		{
			return track == -1 ? all : track >= 0 && track < tracks.length ? tracks[track] : null;
		}

		/** The text meta events (types 1 to 7) of a track, null when there is no such track. */
		String[] texts(int track)
		{
			if(track >= sequence.getTracks().length)
			{
				return BASS.fail(BASS.BASS_ERROR_NOTAVAIL, null);
			}
			ArrayList<String> texts = new ArrayList<>();
			for(BASS_MIDI_MARK mark : marks(track, -1))
			{
				texts.add(mark.text);
			}
			return texts.isEmpty() ? BASS.fail(BASS.BASS_ERROR_NOTAVAIL, null) : texts.toArray(new String[0]);
		}

		/** Meta events of the given type (-1 = all text types) of one track or all (-1). */
		ArrayList<BASS_MIDI_MARK> marks(int track, int metaType)
		{
			ArrayList<BASS_MIDI_MARK> marks = new ArrayList<>();
			Track[] list = sequence.getTracks();
			for(int t = Math.max(0, track); t < (track == -1 ? list.length : track + 1); t++)
			{
				for(int i = 0; i < list[t].size(); i++)
				{
					MidiMessage message = list[t].get(i).getMessage();
					int type = message instanceof MetaMessage ? ((MetaMessage) message).getType() : 0;
					if(metaType == -1 ? type >= 1 && type <= 7 : type == metaType)
					{
						BASS_MIDI_MARK mark = new BASS_MIDI_MARK();
						mark.track = t;
						mark.pos = (int) toBytes(list[t].get(i).getTick());
						mark.text = BASS.text(((MetaMessage) message).getData(), 0, ((MetaMessage) message).getData().length);
						marks.add(mark);
					}
				}
			}
			marks.sort(Comparator.comparingInt(m -> m.pos));
			return marks;
		}
	}

	private static final HashMap<Integer, Font> fonts = new HashMap<>();
	private static int nextFont = 1;

	private static MidiStream midi(int handle)
	{
		BASS.Stream stream = BASS.get(handle);
		return stream instanceof MidiStream ? (MidiStream) stream : stream == null ? null : BASS.fail(BASS.BASS_ERROR_ILLTYPE, null);
	}

	private static synchronized Font font(int handle)
	{
		Font font = fonts.get(handle);
		BASS.error = font == null ? BASS.BASS_ERROR_HANDLE : BASS.BASS_OK;
		return font;
	}

	/** A tempo is kept on channel 0 whatever channel it was sent on. */
	private static long key(int chan, int event)
	{
		return (long) event << 32 | (event == MIDI_EVENT_TEMPO ? 0 : chan);
	}

	/** Offset, length and freq are not supported: the whole file plays at 44100 Hz. */
	public static int BASS_MIDI_StreamCreateFile(String file, long offset, long length, int flags, int freq)
	{
		if(!BASS.ready(flags))
		{
			return BASS.fail(BASS.BASS_ERROR_INIT, 0);
		}
		try
		{
			return BASS.add(new MidiStream(MidiSystem.getSequence(new File(file)), flags));
		}
		catch(InvalidMidiDataException e)
		{
			return BASS.fail(BASS.BASS_ERROR_FILEFORM, 0);
		}
		catch(IOException e)
		{
			return BASS.fail(new File(file).isFile() ? BASS.BASS_ERROR_FILEFORM : BASS.BASS_ERROR_FILEOPEN, 0);
		}
	}

	public static boolean BASS_MIDI_StreamLoadSamples(int handle)
	{
		return midi(handle) != null;
	}

	/** Remembers the event as the channel's current value; a tempo must be positive. */
	public static boolean BASS_MIDI_StreamEvent(int handle, int chan, int event, int param)
	{
		MidiStream stream = midi(handle);
		if(stream == null)
		{
			return false;
		}
		if(event == MIDI_EVENT_TEMPO && param <= 0)
		{
			return BASS.fail(BASS.BASS_ERROR_ILLPARAM);
		}
		synchronized(stream)
		{
			stream.values.put(key(chan, event), param);
		}
		return true;
	}

	/**
	 * The value last sent for the event on that channel, else the file's first one; the tempo
	 * defaults to 500000; -1 when there is none.
	 */
	public static int BASS_MIDI_StreamGetEvent(int handle, int chan, int event)
	{
		MidiStream stream = midi(handle);
		if(stream == null)
		{
			return -1;
		}
		synchronized(stream)
		{
			Integer value = stream.values.get(key(chan, event));
			if(value != null)
			{
				return value;
			}
		}
		if(event == MIDI_EVENT_TEMPO)
		{
			return stream.tempos[0];
		}
		for(BASS_MIDI_EVENT midiEvent : stream.all)
		{
			if(midiEvent.event == event && midiEvent.chan == chan)
			{
				return midiEvent.param;
			}
		}
		return BASS.fail(BASS.BASS_ERROR_NOTAVAIL, -1);
	}

	/** Counts a track's events of one type (track -1 = all tracks merged), filling events if given. */
	public static int BASS_MIDI_StreamGetEvents(int handle, int track, int event, BASS_MIDI_EVENT[] events)
	{
		return BASS_MIDI_StreamGetEventsEx(handle, track, event, events, 0, events == null ? 0 : events.length);
	}

	/** Fills events with count of them from the start-th on; without events, counts them all. */
	public static int BASS_MIDI_StreamGetEventsEx(int handle, int track, int event, BASS_MIDI_EVENT[] events, int start, int count)
	{
		MidiStream stream = midi(handle);
		List<BASS_MIDI_EVENT> list = stream == null ? null : stream.events(track);
		if(list == null)
		{
			return stream == null ? -1 : BASS.fail(BASS.BASS_ERROR_ILLPARAM, -1);
		}
		int found = 0, filled = 0;
		for(BASS_MIDI_EVENT e : list)
		{
			if(e.event == event && found++ >= start && events != null && filled < Math.min(count, events.length))
			{
				events[filled++] = new BASS_MIDI_EVENT(e.event, e.param, e.chan, e.tick, e.pos);
			}
		}
		return events == null ? found : filled;
	}

	/** The marks of a track (-1 = all) as type names them; flag 0x10000 is accepted and ignored. */
	public static int BASS_MIDI_StreamGetMarks(int handle, int track, int type, BASS_MIDI_MARK[] marks)
	{
		MidiStream stream = midi(handle);
		if(stream == null || stream.events(track) == null)
		{
			return stream == null ? -1 : BASS.fail(BASS.BASS_ERROR_ILLPARAM, -1);
		}
		type &= 0xffff;
		ArrayList<BASS_MIDI_MARK> list = stream.marks(track, type == BASS_MIDI_MARK_TRACK ? 3 : type == BASS_MIDI_MARK_MARKER ? 6 : type);
		for(int i = 0; marks != null && i < Math.min(marks.length, list.size()); i++)
		{
			marks[i] = list.get(i);
		}
		return list.size();
	}

	/** Handle 0 sets the default fonts of new streams; only the handles are checked here. */
	public static boolean BASS_MIDI_StreamSetFonts(int handle, BASS_MIDI_FONT[] list, int count)
	{
		if(handle != 0 && midi(handle) == null)
		{
			return false;
		}
		for(int i = 0; i < count; i++)
		{
			if(font(list[i].font) == null)
			{
				return false;
			}
		}
		return true;
	}

	/** Reads an SF2 file's name (INFO/INAM) and preset headers (pdta/phdr). */
	public static int BASS_MIDI_FontInit(String file, int flags)
	{
		Font font = new Font();
		try(RandomAccessFile in = new RandomAccessFile(file, "r"))
		{
			byte[] head = new byte[12];
			in.readFully(head);
			if(!BASS.text(head, 0, 4).equals("RIFF") || !BASS.text(head, 8, 4).equals("sfbk"))
			{
				return BASS.fail(BASS.BASS_ERROR_FILEFORM, 0);
			}
			readChunks(in, Math.min(in.length(), 8 + BASS.readLE(head, 4, 4)), font);
		}
		catch(IOException e)
		{
			return BASS.fail(new File(file).isFile() ? BASS.BASS_ERROR_FILEFORM : BASS.BASS_ERROR_FILEOPEN, 0);
		}
		if(font.presets == null)
		{
			return BASS.fail(BASS.BASS_ERROR_FILEFORM, 0);
		}
		synchronized(BASSMIDI.class)
		{
			BASS.error = BASS.BASS_OK;
			fonts.put(nextFont, font);
			return nextFont++;
		}
	}

	private static void readChunks(RandomAccessFile in, long end, Font font) throws IOException
	{
		byte[] head = new byte[8];
		while(in.getFilePointer() + 8 <= end)
		{
			in.readFully(head);
			String id = BASS.text(head, 0, 4);
			long size = BASS.readLE(head, 4, 4), next = in.getFilePointer() + size + (size & 1);
			if(id.equals("LIST"))
			{
				in.skipBytes(4);
				readChunks(in, Math.min(end, next), font);
			}
			else if(id.equals("INAM") || id.equals("phdr"))
			{
				byte[] data = new byte[(int) size];
				in.readFully(data);
				if(id.equals("INAM"))
				{
					font.name = name(data, 0, data.length);
				}
				else
				{
					// 38-byte headers, the last of them only ends the list
					int count = Math.max(0, data.length / 38 - 1);
					font.presets = new int[count];
					font.names = new String[count];
					for(int i = 0; i < count; i++)
					{
						font.presets[i] = (int) (BASS.readLE(data, i * 38 + 22, 2) << 16 | BASS.readLE(data, i * 38 + 20, 2));
						font.names[i] = name(data, i * 38, 20);
					}
				}
			}
			in.seek(next);
		}
	}

	private static String name(byte[] data, int offset, int max)
	{
		int length = 0;
		while(length < max && data[offset + length] != 0)
		{
			length++;
		}
		return BASS.text(data, offset, length).trim();
	}

	public static synchronized boolean BASS_MIDI_FontFree(int handle)
	{
		return fonts.remove(handle) != null || BASS.fail(BASS.BASS_ERROR_HANDLE);
	}

	public static boolean BASS_MIDI_FontGetInfo(int handle, BASS_MIDI_FONTINFO info)
	{
		Font font = font(handle);
		if(font != null)
		{
			info.name = font.name;
			info.presets = font.presets.length;
		}
		return font != null;
	}

	/** Fills presets with the font's presets, each bank * 65536 + preset number. */
	public static boolean BASS_MIDI_FontGetPresets(int handle, int[] presets)
	{
		Font font = font(handle);
		if(font != null)
		{
			System.arraycopy(font.presets, 0, presets, 0, Math.min(presets.length, font.presets.length));
		}
		return font != null;
	}

	/** The name of a preset of the font, null when it has no such preset. */
	public static String BASS_MIDI_FontGetPreset(int handle, int preset, int bank)
	{
		Font font = font(handle);
		for(int i = 0; font != null && i < font.presets.length; i++)
		{
			if(font.presets[i] == (bank << 16 | preset))
			{
				return font.names[i];
			}
		}
		return font == null ? null : BASS.fail(BASS.BASS_ERROR_ILLPARAM, null);
	}

	public static boolean BASS_MIDI_FontSetVolume(int handle, float volume)
	{
		Font font = font(handle);
		if(font != null)
		{
			font.volume = volume;
		}
		return font != null;
	}
}
