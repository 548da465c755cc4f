/*
 * Wraps BASS and BASSMIDI calls on a MIDI stream handle to read events, marks, lengths and error
 * codes, and builds MidiChannel lists from them. Event and mark arrays are fetched with two native
 * calls: one with a null array to get the count, then one that fills an array of that size.
 * getTracks counts note events per MIDI channel through buildTracksFromCounts, while initTracks
 * fills entries that already exist. Both end with applyChannelValues and then applyMarkNames, so
 * channel volume events override earlier volumes.
 */
package app.common;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSMIDI;
import com.un4seen.bass.BASSMIDI.BASS_MIDI_EVENT;
import com.un4seen.bass.BASSMIDI.BASS_MIDI_MARK;

import java.util.ArrayList;
import java.util.Comparator;

public class MidiEvents
{
	/**
	 * Orders events by tick; on equal ticks a note event sorts after any other type, and all
	 * other pairs tie.
	 */
	private static Comparator<BASS_MIDI_EVENT> eventComparator = new Comparator<BASS_MIDI_EVENT>()
	{
		public int compare(BASS_MIDI_EVENT event1, BASS_MIDI_EVENT event2)
		{
			return compareEvents(event1, event2);
		}

		public int compareEvents(BASS_MIDI_EVENT event1, BASS_MIDI_EVENT event2)
		{
			if(event1.tick < event2.tick)
			{
				return -1;
			}

			if(event1.tick > event2.tick)
			{
				return 1;
			}

			if(event1.event == event2.event)
			{
				return 0;
			}

			if(event1.event == BASSMIDI.MIDI_EVENT_NOTE)
			{
				return 1;
			}

			if(event2.event == BASSMIDI.MIDI_EVENT_NOTE)
			{
				return -1;
			}

			// Two different event types that are both not notes compare equal, so a stable sort keeps
			// their input order.
			return 0;
		}
	};

	/**
	 * Gets the count by passing a null array; a negative result is clamped to 0 so callers can
	 * size arrays from it.
	 */
	public static int getEventCount(int streamHandle, int track, int event)
	{
		int count = BASSMIDI.BASS_MIDI_StreamGetEvents(streamHandle, track, event, null);
		if(count < 0)
		{
			count = 0;
		}

		return count;
	}

	/**
	 * Returns -1 when none of the listed event types occurs in the track.
	 */
	public static int findChannel(int streamHandle, int track)
	{
		//the first of these event types found in the track gives its channel
		int[] searchEvents = new int[]{ 2, 17, 12, 64, 1, 18 };
		for(int event : searchEvents)
		{
			int count = getEventCount(streamHandle, track, event);
			if(count > 0)
			{
				BASS_MIDI_EVENT[] events = getEvents(streamHandle, track, event, false);
				return events[0].chan;
			}
		}

		return -1;
	}

	/**
	 * Takes the upper 16 bits, narrowed to short, so values from 0x8000 upward come out negative.
	 */
	public static short hiWord(int value)
	{
		return (short) BASS.Utils.HIWORD(value);
	}

	public static short loWord(int value)
	{
		return (short) BASS.Utils.LOWORD(value);
	}

	/**
	 * The maxEvents of -1 turns off the range window in getEventsRange, so every matching event of
	 * the track is fetched.
	 */
	public static BASS_MIDI_EVENT[] getEvents(int streamHandle, int track, int event, boolean withoutGlobalEvents)
	{
		return getEventsAt(streamHandle, track, event, withoutGlobalEvents, -1);
	}

	public static BASS_MIDI_EVENT[] getEventsAt(int streamHandle, int track, int event, boolean withoutGlobalEvents, int maxEvents)
	{
		return getEventsRange(streamHandle, track, event, withoutGlobalEvents, 0, maxEvents);
	}

	/**
	 * When withoutGlobalEvents is set, a track with no matching events falls back to track -1;
	 * otherwise an empty track yields an empty array. With a positive maxEvents, startIndex is
	 * clamped into the list and the count is cut to what remains. For example, 10 events with
	 * startIndex 12 and maxEvents 5 give startIndex 9 and 1 event. Otherwise startIndex is
	 * ignored.
	 */
	public static BASS_MIDI_EVENT[] getEventsRange(int streamHandle, int track, int event, boolean withoutGlobalEvents, int startIndex, int maxEvents)
	{
		BASS_MIDI_EVENT[] result = null;
		int eventCount = getEventCount(streamHandle, track, event);

		if(eventCount == 0)
		{
			if(!withoutGlobalEvents || track == -1)
			{
				return new BASS_MIDI_EVENT[0];
			}

			track = -1;
			eventCount = getEventCount(streamHandle, track, event);
			if(eventCount == 0)
			{
				return new BASS_MIDI_EVENT[0];
			}
		}

		int requestCount = eventCount;
		if(maxEvents > 0)
		{
			startIndex = Math.min(eventCount - 1, Math.max(0, startIndex));
			requestCount = Math.min(eventCount - startIndex, maxEvents);
		}

		requestCount = Math.max(0, requestCount);
		if(requestCount == 0)
		{
			return new BASS_MIDI_EVENT[0];
		}

		result = new BASS_MIDI_EVENT[requestCount];
		if(maxEvents > 0)
		{
			BASSMIDI.BASS_MIDI_StreamGetEventsEx(streamHandle, track, event, result, startIndex, requestCount);
		}
		else
		{
			BASSMIDI.BASS_MIDI_StreamGetEvents(streamHandle, track, event, result);
		}

		return result;
	}

	public static int getEvent(int streamHandle, int track, int event)
	{
		return BASSMIDI.BASS_MIDI_StreamGetEvent(streamHandle, track, event);
	}

	/**
	 * The first call with a null array returns the count; the second fills an array of that size,
	 * and 0x10000 is added to the flags only on that filling call.
	 */
	public static BASS_MIDI_MARK[] getMarks(int streamHandle, int flags, int track)
	{
		int count = BASSMIDI.BASS_MIDI_StreamGetMarks(streamHandle, track, flags, null);

		BASS_MIDI_MARK[] marks = null;

		if(count == 0)
		{
			marks = new BASS_MIDI_MARK[0];
		}
		else
		{
			marks = new BASS_MIDI_MARK[count];
			BASSMIDI.BASS_MIDI_StreamGetMarks(streamHandle, track, 0x10000 | flags, marks);
		}

		return marks;
	}

	/**
	 * Fills the three holders; division is 0 when the PPQN attribute cannot be read.
	 */
	public static void readStreamLength(int streamHandle, LongHolder streamLength, IntHolder trackLength, FloatHolder division)
	{
		// The tick length and the PPQN are both read before the check below, because the
		// byte-length fallback converts this tick count with that PPQN.
		trackLength.value = (int) BASS.BASS_ChannelGetLength(streamHandle, BASS.BASS_POS_MIDI_TICK);
		streamLength.value = BASS.BASS_ChannelGetLength(streamHandle, BASS.BASS_POS_BYTE);
		BASS.FloatValue ppqn = new BASS.FloatValue();
		if(!BASS.BASS_ChannelGetAttribute(streamHandle, BASSMIDI.BASS_ATTRIB_MIDI_PPQN, ppqn))
		{
			division.value = 0;
		}
		else
		{
			division.value = ppqn.value;
		}

		if(streamLength.value == 0)
		{
			//no byte length: estimate it from the ticks and the tempo
			streamLength.value = ticksToBytes(streamHandle, trackLength.value, (int) division.value);
		}
	}

	/**
	 * seconds is derived from the byte length, including the estimated length when BASS reports 0
	 * bytes.
	 */
	public static MidiSongInfo getStreamInfo(int streamHandle)
	{
		LongHolder streamLength = new LongHolder(0);
		IntHolder trackLength = new IntHolder(0);
		FloatHolder ppq = new FloatHolder(0);

		readStreamLength(streamHandle, streamLength, trackLength, ppq);

		MidiSongInfo result = new MidiSongInfo(streamLength.value, trackLength.value, ppq.value);
		result.seconds = BASS.BASS_ChannelBytes2Seconds(streamHandle, streamLength.value);

		return result;
	}

	/**
	 * Copies each track mark's text to every unlocked channel with the same nonzero track, so with
	 * several marks on one track the last in the array wins. Entries from buildTracksFromCounts
	 * are locked and have track 0, so their names are kept.
	 */
	public static void applyMarkNames(int streamHandle, ArrayList<MidiChannel> list)
	{
		BASS_MIDI_MARK[] marks = getAllMarks(streamHandle);

		for(BASS_MIDI_MARK mark : marks)
		{
			for(int i = 0; i < list.size(); i++)
			{
				MidiChannel channel = list.get(i);
				if(channel.track == 0 || channel.locked ||
				   channel.track != mark.track)
				{
					continue;
				}

				channel.markName = mark.text;
			}
		}
	}

	public static BASS_MIDI_MARK[] getAllMarks(int streamHandle)
	{
		return getMarks(streamHandle, BASSMIDI.BASS_MIDI_MARK_TRACK, -1);
	}

	/**
	 * Each name starts as Track plus the 1-based position, is replaced by the instrument of the
	 * track's first program event, and becomes Drum kit on channel 9. Volume comes from the track
	 * volume attribute when it can be read; applyChannelValues then overrides it, and mark names
	 * come last.
	 */
	public static void initTracks(int streamHandle, ArrayList<MidiChannel> tracks)
	{
		for(int i = 0; i < tracks.size(); i++)
		{
			MidiChannel info = tracks.get(i);
			info.displayName = "Track" + (i + 1);

			BASS_MIDI_EVENT[] events = getEvents(streamHandle, info.track, BASSMIDI.MIDI_EVENT_PROGRAM, false);
			info.bank = -1;

			if(events.length > 0)
			{
				info.program = events[0].param;
				// The program value indexes MathUtils.instrumentNames directly, so it must lie
				// within that array.
				info.displayName = MathUtils.instrumentNames[info.program];
			}

			if(info.channel == 9)
			{
				info.displayName = "Drum kit";
			}

			BASS.FloatValue volume = new BASS.FloatValue();
			if(BASS.BASS_ChannelGetAttribute(streamHandle, BASSMIDI.BASS_ATTRIB_MIDI_TRACK_VOL + info.track, volume))
			{
				info.volume = volume.value;
				info.displayVolume = volume.value;
			}
		}

		applyChannelValues(streamHandle, tracks);
		applyMarkNames(streamHandle, tracks);
	}

	/**
	 * For each of the 16 channels, a volume event other than -1 is scaled from 0–127 into 0–1 and
	 * set on every entry of that channel, e.g. 64 gives about 0.504.
	 */
	public static void applyChannelValues(int streamHandle, ArrayList<MidiChannel> channels)
	{
		int midiVolume;

		for(int channel = 0; channel < 16; channel++)
		{
			midiVolume = getEvent(streamHandle, channel, BASSMIDI.MIDI_EVENT_VOLUME);
			if(midiVolume != -1)
			{
				for(int i = 0; i < channels.size(); i++)
				{
					MidiChannel track = channels.get(i);
					if(track.channel == channel)
					{
						track.volume = midiVolume / 127f;
						track.displayVolume = track.volume;
					}
				}
			}
		}
	}

	/**
	 * Counts consecutive readable track volume attributes upward and stops at the first failure.
	 */
	public static int countAttributes(int streamHandle)
	{
		int count = 0;

		BASS.FloatValue volume = new BASS.FloatValue();
		while(BASS.BASS_ChannelGetAttribute(streamHandle, BASSMIDI.BASS_ATTRIB_MIDI_TRACK_VOL + count, volume))
		{
			count++;
		}

		return count;
	}

	/**
	 * Takes a single tempo value, from track 0 through MathUtils.tempoToMicros, and applies it to
	 * the whole tick count.
	 */
	public static long ticksToBytes(int streamHandle, int tick, int ppqn)
	{
		return timeToBytes(streamHandle, tick, ppqn, MathUtils.tempoToMicros(MidiEvents.getEvent(streamHandle, 0, BASSMIDI.MIDI_EVENT_TEMPO)));
	}

	/**
	 * Seconds are tick divided by MathUtils.ticksPerSecond, with the tempo cast to int first so
	 * any fraction is dropped; BASS then turns the seconds into bytes.
	 */
	public static long timeToBytes(int streamHandle, int tick, int ppqn, double tempo)
	{
		return BASS.BASS_ChannelSeconds2Bytes(streamHandle, tick / MathUtils.ticksPerSecond((int) tempo, ppqn));
	}

	public static int getErrorCode()
	{
		return BASS.BASS_ErrorGetCode();
	}

	public static String getErrorName()
	{
		return errorName(BASS.BASS_ErrorGetCode());
	}

	/**
	 * The two calls are made for the error code they leave behind, and readiness is judged from
	 * that code, so they must stay before the check.
	 */
	public static boolean isReady()
	{
		updateCpuUsage();
		BASS.BASS_GetVolume();
		return MidiEvents.getErrorCode() != BASS.BASS_ERROR_INIT;
	}

	public static void updateCpuUsage()
	{
		BASS.BASS_GetCPU();
	}

	/**
	 * Codes not listed fall back to the same name as BASS_ERROR_UNKNOWN.
	 */
	public static String errorName(int code)
	{
		switch(code)
		{
			case BASS.BASS_OK:
				return "BASS_OK";

			case BASS.BASS_ERROR_UNKNOWN:
				return "BASS_ERROR_UNKNOWN";

			case BASS.BASS_ERROR_MEM:
				return "BASS_ERROR_MEM";

			case BASS.BASS_ERROR_FILEOPEN:
				return "BASS_ERROR_FILEOPEN";

			case BASS.BASS_ERROR_DRIVER:
				return "BASS_ERROR_DRIVER";

			case BASS.BASS_ERROR_BUFLOST:
				return "BASS_ERROR_BUFLOST";

			case BASS.BASS_ERROR_HANDLE:
				return "BASS_ERROR_HANDLE";

			case BASS.BASS_ERROR_FORMAT:
				return "BASS_ERROR_FORMAT";

			case BASS.BASS_ERROR_POSITION:
				return "BASS_ERROR_POSITION";

			case BASS.BASS_ERROR_INIT:
				return "BASS_ERROR_INIT";

			case BASS.BASS_ERROR_START:
				return "BASS_ERROR_START";

			case BASS.BASS_ERROR_ALREADY:
				return "BASS_ERROR_ALREADY";

			case BASS.BASS_ERROR_NOCHAN:
				return "BASS_ERROR_NOCHAN";

			case BASS.BASS_ERROR_ILLTYPE:
				return "BASS_ERROR_ILLTYPE";

			case BASS.BASS_ERROR_ILLPARAM:
				return "BASS_ERROR_ILLPARAM";

			case BASS.BASS_ERROR_NO3D:
				return "BASS_ERROR_NO3D";

			case BASS.BASS_ERROR_NOEAX:
				return "BASS_ERROR_NOEAX";

			case BASS.BASS_ERROR_DEVICE:
				return "BASS_ERROR_DEVICE";

			case BASS.BASS_ERROR_NOPLAY:
				return "BASS_ERROR_NOPLAY";

			case BASS.BASS_ERROR_FREQ:
				return "BASS_ERROR_FREQ";

			case BASS.BASS_ERROR_NOTFILE:
				return "BASS_ERROR_NOTFILE";

			case BASS.BASS_ERROR_NOHW:
				return "BASS_ERROR_NOHW";

			case BASS.BASS_ERROR_EMPTY:
				return "BASS_ERROR_EMPTY";

			case BASS.BASS_ERROR_NONET:
				return "BASS_ERROR_NONET";

			case BASS.BASS_ERROR_CREATE:
				return "BASS_ERROR_CREATE";

			case BASS.BASS_ERROR_NOFX:
				return "BASS_ERROR_NOFX";

			case BASS.BASS_ERROR_NOTAVAIL:
				return "BASS_ERROR_NOTAVAIL";

			case BASS.BASS_ERROR_DECODE:
				return "BASS_ERROR_DECODE";

			case BASS.BASS_ERROR_DX:
				return "BASS_ERROR_DX";

			case BASS.BASS_ERROR_TIMEOUT:
				return "BASS_ERROR_TIMEOUT";

			case BASS.BASS_ERROR_FILEFORM:
				return "BASS_ERROR_FILEFORM";

			case BASS.BASS_ERROR_SPEAKER:
				return "BASS_ERROR_SPEAKER";

			case BASS.BASS_ERROR_VERSION:
				return "BASS_ERROR_VERSION";

			case BASS.BASS_ERROR_CODEC:
				return "BASS_ERROR_CODEC";

			case BASS.BASS_ERROR_ENDED:
				return "BASS_ERROR_ENDED";

			case BASS.BASS_ERROR_BUSY:
				return "BASS_ERROR_BUSY";

			default:
				return "BASS_ERROR_UNKNOWN";
		}
	}

	/**
	 * With mask 8192, enable true passes 0 to clear that flag and enable false passes 8192 to set
	 * it.
	 */
	public static void setChannelFlag(boolean enable, int streamHandle)
	{
		if(enable)
		{
			BASS.BASS_ChannelFlags(streamHandle, 0, 8192);
		}
		else
		{
			BASS.BASS_ChannelFlags(streamHandle, 8192, 8192);
		}
	}

	/**
	 * Returns false and sends nothing when the controller number has no mapping; data is passed
	 * through unchanged.
	 */
	public static boolean sendEvent(int streamHandle, int channel, int command, int data)
	{
		//find the BASSMIDI event for the MIDI controller number
		int event = -1;
		switch(command)
		{
			case 1:  //Modulation
				event = BASSMIDI.MIDI_EVENT_MODULATION;
				break;

			case 5:  //Portamento time
				event = BASSMIDI.MIDI_EVENT_PORTATIME;
				break;

			case 7:  //Volume
				event = BASSMIDI.MIDI_EVENT_VOLUME;
				break;

			case 10:  //Pan
				event = BASSMIDI.MIDI_EVENT_PAN;
				break;

			case 11:  //Expression
				event = BASSMIDI.MIDI_EVENT_EXPRESSION;
				break;

			case 64:  //Sustain
				event = BASSMIDI.MIDI_EVENT_SUSTAIN;
				break;

			case 65:  //Portamento
				event = BASSMIDI.MIDI_EVENT_PORTAMENTO;
				break;

			case 67:  //Soft pedal
				event = BASSMIDI.MIDI_EVENT_SOFT;
				break;

			case 121:  //Reset all controllers
				event = BASSMIDI.MIDI_EVENT_RESET;
				break;

			default:
				break;
		}

		if(event >= 0)
		{
			BASSMIDI.BASS_MIDI_StreamEvent(streamHandle, channel, event, data);
			return true;
		}

		return false;
	}

	/**
	 * Track -1 gathers note events from all tracks before they are counted per channel.
	 */
	public static ArrayList<MidiChannel> getTracks(int streamHandle)
	{
		return buildTracks(streamHandle, MidiEvents.getEvents(streamHandle, -1, BASSMIDI.MIDI_EVENT_NOTE, false));
	}

	/**
	 * A note event whose chan lies outside 0–15 throws ArrayIndexOutOfBoundsException.
	 */
	public static ArrayList<MidiChannel> buildTracks(int streamHandle, BASS_MIDI_EVENT[] noteEvents)
	{
		int[] channelEventCount = new int[16];

		for(int i = 0; i < channelEventCount.length; i++)
		{
			channelEventCount[i] = 0;
		}

		for(int i = 0, numEvents = noteEvents.length; i < numEvents; i++)
		{
			channelEventCount[noteEvents[i].chan]++;
		}

		return buildTracksFromCounts(streamHandle, channelEventCount);
	}

	/**
	 * Makes one locked entry for each channel with a positive count, numbered by its position in
	 * the list rather than by channel number.
	 */
	public static ArrayList<MidiChannel> buildTracksFromCounts(int streamHandle, int[] channelEventCount)
	{
		int[] channelPrograms = new int[16];
		ArrayList<MidiChannel> tracks = new ArrayList<MidiChannel>();

		BASS_MIDI_EVENT[] progEvents = MidiEvents.getEvents(streamHandle, 0, BASSMIDI.MIDI_EVENT_PROGRAM, false);
		// Only program events from track 0 are read. A channel's slot takes the first nonzero
		// program, because 0 counts as unset.
		for(BASS_MIDI_EVENT progEvent : progEvents)
		{
			if(channelPrograms[progEvent.chan] == 0)
			{
				channelPrograms[progEvent.chan] = progEvent.param;
			}
		}

		for(int trackNum = 0; trackNum < channelEventCount.length; trackNum++)
		{
			if(channelEventCount[trackNum] > 0)
			{
				MidiChannel track = new MidiChannel();
				track.locked = true;    //readonly
				track.displayName = "Track" + (tracks.size() + 1);
				track.channel = trackNum;
				track.track = 0;
				track.displayVolume = 1f;
				track.volume = 1f;
				// Half the note event count, e.g. 10 note events give 5.
				track.noteCount = channelEventCount[trackNum] / 2;

				track.bank = -1;
				if(track.channel == 9)
				{
					track.displayName = "Drum kit";
				}
				else if(channelPrograms[trackNum] != -1)
				{
					track.program = channelPrograms[trackNum];
					track.displayName = MathUtils.instrumentNames[channelPrograms[trackNum]];
				}

				tracks.add(track);
			}
		}

		applyChannelValues(streamHandle, tracks);
		applyMarkNames(streamHandle, tracks);

		return tracks;
	}
}
