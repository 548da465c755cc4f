// Stand-in for the native BASS audio library (not served here), written from its callers in
// app.common. There is no audio device: playing changes state only (the position follows the
// clock), a decoding stream gives silence, and all audio is 44100 Hz, 16-bit stereo unless an
// opened WAV or Ogg file says otherwise.
package com.un4seen.bass;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

public class BASS
{
	public static final int BASS_OK = 0;
	public static final int BASS_ERROR_UNKNOWN = -1;
	public static final int BASS_ERROR_MEM = 1;
	public static final int BASS_ERROR_FILEOPEN = 2;
	public static final int BASS_ERROR_DRIVER = 3;
	public static final int BASS_ERROR_BUFLOST = 4;
	public static final int BASS_ERROR_HANDLE = 5;
	public static final int BASS_ERROR_FORMAT = 6;
	public static final int BASS_ERROR_POSITION = 7;
	public static final int BASS_ERROR_INIT = 8;
	public static final int BASS_ERROR_START = 9;
	/**
	 * From BASS_ERROR_ALREADY on, the codes here run without gaps, while the real library numbers
	 * them differently (ALREADY is 14 there), so numeric codes seen here do not match real ones.
	 */
	public static final int BASS_ERROR_ALREADY = 10;
	public static final int BASS_ERROR_NOCHAN = 11;
	public static final int BASS_ERROR_ILLTYPE = 12;
	public static final int BASS_ERROR_ILLPARAM = 13;
	public static final int BASS_ERROR_NO3D = 14;
	public static final int BASS_ERROR_NOEAX = 15;
	public static final int BASS_ERROR_DEVICE = 16;
	public static final int BASS_ERROR_NOPLAY = 17;
	public static final int BASS_ERROR_FREQ = 18;
	public static final int BASS_ERROR_NOTFILE = 19;
	public static final int BASS_ERROR_NOHW = 20;
	public static final int BASS_ERROR_EMPTY = 21;
	public static final int BASS_ERROR_NONET = 22;
	public static final int BASS_ERROR_CREATE = 23;
	public static final int BASS_ERROR_NOFX = 24;
	public static final int BASS_ERROR_NOTAVAIL = 25;
	public static final int BASS_ERROR_DECODE = 26;
	public static final int BASS_ERROR_DX = 27;
	public static final int BASS_ERROR_TIMEOUT = 28;
	public static final int BASS_ERROR_FILEFORM = 29;
	public static final int BASS_ERROR_SPEAKER = 30;
	public static final int BASS_ERROR_VERSION = 31;
	public static final int BASS_ERROR_CODEC = 32;
	public static final int BASS_ERROR_ENDED = 33;
	public static final int BASS_ERROR_BUSY = 34;

	/** Position and length modes: bytes, or MIDI ticks (2). */
	public static final int BASS_POS_BYTE = 0;
	public static final int BASS_POS_MIDI_TICK = 2;
	public static final int BASS_SYNC_END = 2;
	/** A stream created with this flag is read with BASS_ChannelGetData instead of played. */
	public static final int BASS_STREAM_DECODE = 0x200000;
	public static final int BASS_ACTIVE_STOPPED = 0;
	public static final int BASS_ACTIVE_PLAYING = 1;

	public interface SYNCPROC
	{
		void SYNCPROC(int handle, int channel, int data, Object user);
	}

	/** Receives a float attribute from BASS_ChannelGetAttribute. */
	public static class FloatValue
	{
		public float value;
	}

	public static class Utils
	{
		public static int HIWORD(int value)
		{
			return (value >>> 16) & 0xffff;
		}

		public static int LOWORD(int value)
		{
			return value & 0xffff;
		}
	}

	/** A channel; MIDI streams extend it with ticks and events. */
	static class Stream
	{
		int flags;
		int rate = 44100;
		int frame = 4;
		long bytes;
		long pos;
		long started = -1;
		HashMap<Integer, Float> attributes = new HashMap<>();
		Process encoder;
		boolean encoderFailed;

		long length()
		{
			return bytes;
		}

		long ticks()
		{
			return fail(BASS_ERROR_NOTAVAIL, -1L);
		}

		long toTicks(long bytes)
		{
			return ticks();
		}

		long toBytes(long ticks)
		{
			return ticks();
		}

		long position()
		{
			if(started < 0)
			{
				return pos;
			}
			long played = (System.nanoTime() - started) * rate / 1000000000L * frame;
			return Math.min(length(), pos + played);
		}

		long seconds2Bytes(double seconds)
		{
			return (long) (seconds * rate) * frame;
		}
	}

	static int error;
	private static boolean initialized;
	private static float volume = 1f;
	private static int nextHandle = 1;
	private static final HashMap<Integer, Stream> streams = new HashMap<>();

	static boolean fail(int code)
	{
		return fail(code, false);
	}

	/** Sets the error code and gives back the failure value. */
	static <T> T fail(int code, T result)
	{
		error = code;
		return result;
	}

	/** Only decoding streams can be made without an initialised device. */
	static boolean ready(int flags)
	{
		return initialized || (flags & BASS_STREAM_DECODE) != 0;
	}

	static synchronized int add(Stream stream)
	{
		error = BASS_OK;
		streams.put(nextHandle, stream);
		return nextHandle++;
	}

	static synchronized Stream get(int handle)
	{
		Stream stream = streams.get(handle);
		error = stream == null ? BASS_ERROR_HANDLE : BASS_OK;
		return stream;
	}

	public static int BASS_ErrorGetCode()
	{
		return error;
	}

	/**
	 * device, freq and flags are ignored here; real BASS opens the given output device at the
	 * given rate.
	 */
	public static boolean BASS_Init(int device, int freq, int flags)
	{
		if(initialized)
		{
			return fail(BASS_ERROR_ALREADY);
		}
		initialized = true;
		error = BASS_OK;
		return true;
	}

	public static synchronized boolean BASS_Free()
	{
		if(!initialized)
		{
			return fail(BASS_ERROR_INIT);
		}
		initialized = false;
		streams.clear();
		error = BASS_OK;
		return true;
	}

	public static float BASS_GetVolume()
	{
		if(!initialized)
		{
			return fail(BASS_ERROR_INIT, -1f);
		}
		error = BASS_OK;
		return volume;
	}

	/**
	 * Any value is stored here; real BASS accepts only 0 to 1 and fails with BASS_ERROR_ILLPARAM
	 * otherwise.
	 */
	public static boolean BASS_SetVolume(float value)
	{
		if(!initialized)
		{
			return fail(BASS_ERROR_INIT);
		}
		volume = value;
		error = BASS_OK;
		return true;
	}

	/**
	 * Always 0 here, where real BASS reports its CPU use as a percentage.
	 */
	public static float BASS_GetCPU()
	{
		return 0;
	}

	/** Add-ons are native libraries, which this stand-in cannot load. */
	public static int BASS_PluginLoad(String file, int flags)
	{
		return fail(new File(file).exists() ? BASS_ERROR_FILEFORM : BASS_ERROR_FILEOPEN, 0);
	}

	/**
	 * Any handle succeeds here; real BASS fails with BASS_ERROR_HANDLE for a handle it did not
	 * load.
	 */
	public static boolean BASS_PluginFree(int handle)
	{
		error = BASS_OK;
		return true;
	}

	/**
	 * Opens a WAV file (length from its data chunk) or an Ogg Vorbis file (length from the last
	 * page's granule position); offset and length are not supported.
	 */
	public static int BASS_StreamCreateFile(String file, long offset, long length, int flags)
	{
		if(!ready(flags))
		{
			return fail(BASS_ERROR_INIT, 0);
		}
		Stream stream = new Stream();
		stream.flags = flags;
		try(RandomAccessFile in = new RandomAccessFile(file, "r"))
		{
			byte[] head = new byte[64];
			in.readFully(head, 0, 12);
			String magic = text(head, 0, 4);
			if(magic.equals("RIFF") && text(head, 8, 4).equals("WAVE"))
			{
				while(stream.bytes == 0)
				{
					in.readFully(head, 0, 8);
					String id = text(head, 0, 4);
					long size = readLE(head, 4, 4);
					if(id.equals("fmt "))
					{
						in.readFully(head, 0, 16);
						stream.rate = (int) readLE(head, 4, 4);
						stream.frame = (int) readLE(head, 12, 2);
						size -= 16;
					}
					else if(id.equals("data"))
					{
						stream.bytes = Math.min(size, in.length() - in.getFilePointer());
					}
					in.seek(in.getFilePointer() + size + (size & 1));
				}
			}
			else if(magic.equals("OggS"))
			{
				// the identification header is the first page's only packet
				in.readFully(head, 12, 48);
				if(head[26] != 1 || !text(head, 29, 6).equals("vorbis"))
				{
					return fail(BASS_ERROR_FILEFORM, 0);
				}
				stream.frame = 2 * (head[39] & 0xff);
				stream.rate = (int) readLE(head, 40, 4);
				byte[] tail = new byte[(int) Math.min(in.length(), 65536)];
				in.seek(in.length() - tail.length);
				in.readFully(tail);
				for(int i = tail.length - 27; i >= 0 && stream.bytes == 0; i--)
				{
					if(tail[i] == 'O' && tail[i + 1] == 'g' && tail[i + 2] == 'g' && tail[i + 3] == 'S')
					{
						stream.bytes = readLE(tail, i + 6, 8) * stream.frame;
					}
				}
			}
			if(stream.bytes <= 0 || stream.frame <= 0 || stream.rate <= 0)
			{
				return fail(BASS_ERROR_FILEFORM, 0);
			}
		}
		catch(IOException e)
		{
			return fail(new File(file).isFile() ? BASS_ERROR_FILEFORM : BASS_ERROR_FILEOPEN, 0);
		}
		return add(stream);
	}

	static String text(byte[] data, int offset, int count)
	{
		return new String(data, offset, count, StandardCharsets.ISO_8859_1);
	}

	static long readLE(byte[] data, int offset, int count)
	{
		long value = 0;
		for(int i = count - 1; i >= 0; i--)
		{
			value = (value << 8) | (data[offset + i] & 0xff);
		}
		return value;
	}

	static long readBE(byte[] data, int count)
	{
		long value = 0;
		for(int i = 0; i < count; i++)
		{
			value = (value << 8) | (data[i] & 0xff);
		}
		return value;
	}

	public static synchronized boolean BASS_StreamFree(int handle)
	{
		Stream stream = get(handle);
		if(stream != null && stream.encoder != null)
		{
			stream.encoder.destroy();
		}
		return streams.remove(handle) != null;
	}

	public static boolean BASS_ChannelPlay(int handle, boolean restart)
	{
		Stream stream = get(handle);
		if(stream == null)
		{
			return false;
		}
		if((stream.flags & BASS_STREAM_DECODE) != 0)
		{
			return fail(BASS_ERROR_DECODE);
		}
		if(!initialized)
		{
			return fail(BASS_ERROR_INIT);
		}
		stream.pos = restart || stream.position() >= stream.length() ? 0 : stream.position();
		stream.started = System.nanoTime();
		return true;
	}

	public static boolean BASS_ChannelStop(int handle)
	{
		Stream stream = get(handle);
		if(stream == null)
		{
			return false;
		}
		stream.pos = stream.position();
		stream.started = -1;
		return true;
	}

	public static int BASS_ChannelIsActive(int handle)
	{
		Stream stream = get(handle);
		boolean playing = stream != null && stream.started >= 0 && stream.position() < stream.length();
		return playing ? BASS_ACTIVE_PLAYING : BASS_ACTIVE_STOPPED;
	}

	public static long BASS_ChannelGetLength(int handle, int mode)
	{
		Stream stream = get(handle);
		if(stream == null)
		{
			return -1;
		}
		return mode == BASS_POS_MIDI_TICK ? stream.ticks() : stream.length();
	}

	public static long BASS_ChannelGetPosition(int handle, int mode)
	{
		Stream stream = get(handle);
		if(stream == null)
		{
			return -1;
		}
		return mode == BASS_POS_MIDI_TICK ? stream.toTicks(stream.position()) : stream.position();
	}

	/** The low byte of mode is the unit; higher flags are accepted and ignored. */
	public static boolean BASS_ChannelSetPosition(int handle, long position, int mode)
	{
		Stream stream = get(handle);
		if(stream == null)
		{
			return false;
		}
		long bytes = (mode & 0xff) == BASS_POS_MIDI_TICK ? stream.toBytes(position) : position / stream.frame * stream.frame;
		if(bytes < 0 || bytes > stream.length())
		{
			return fail(BASS_ERROR_POSITION);
		}
		stream.pos = bytes;
		if(stream.started >= 0)
		{
			stream.started = System.nanoTime();
		}
		return true;
	}

	public static double BASS_ChannelBytes2Seconds(int handle, long bytes)
	{
		Stream stream = get(handle);
		return stream == null ? -1 : bytes / (double) stream.frame / stream.rate;
	}

	public static long BASS_ChannelSeconds2Bytes(int handle, double seconds)
	{
		Stream stream = get(handle);
		return stream == null ? -1 : stream.seconds2Bytes(seconds);
	}

	public static boolean BASS_ChannelGetAttribute(int handle, int attribute, FloatValue value)
	{
		Stream stream = get(handle);
		// Only attributes set earlier are found here; real BASS also returns current defaults,
		// such as a volume of 1, for valid attributes never set.
		Float stored = stream == null ? null : stream.attributes.get(attribute);
		if(stored == null)
		{
			return stream == null ? false : fail(BASS_ERROR_ILLTYPE);
		}
		value.value = stored;
		return true;
	}

	public static boolean BASS_ChannelSetAttribute(int handle, int attribute, float value)
	{
		Stream stream = get(handle);
		if(stream != null)
		{
			stream.attributes.put(attribute, value);
		}
		return stream != null;
	}

	public static int BASS_ChannelFlags(int handle, int flags, int mask)
	{
		Stream stream = get(handle);
		if(stream == null)
		{
			return -1;
		}
		stream.flags = (stream.flags & ~mask) | (flags & mask);
		return stream.flags;
	}

	/** Syncs are accepted but never called: nothing is really played. */
	public static synchronized int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user)
	{
		return get(handle) == null ? 0 : nextHandle++;
	}

	/**
	 * Only the channel handle is checked here; real BASS also checks the sync handle.
	 */
	public static boolean BASS_ChannelRemoveSync(int handle, int sync)
	{
		return get(handle) != null;
	}

	/** Tags of MIDI track n are asked for with 0x11000 + n. */
	public static Object BASS_ChannelGetTags(int handle, int tags)
	{
		Stream stream = get(handle);
		if(stream instanceof BASSMIDI.MidiStream && tags >= 0x11000)
		{
			return ((BASSMIDI.MidiStream) stream).texts(tags - 0x11000);
		}
		return fail(BASS_ERROR_NOTAVAIL, null);
	}

	/**
	 * Fills data with the next length bytes (whole frames) of a decoding channel, silence here,
	 * and hands them to the channel's encoder; -1 once the end is reached.
	 */
	public static int BASS_ChannelGetData(int handle, byte[] data, int length)
	{
		Stream stream = get(handle);
		if(stream == null)
		{
			return -1;
		}
		// Real BASS also returns sample data from a playing channel; here only decoding streams
		// give data.
		if((stream.flags & BASS_STREAM_DECODE) == 0)
		{
			return fail(BASS_ERROR_NOTAVAIL, -1);
		}
		// Flags that real BASS takes in the high bits of length, such as FFT requests, are not
		// stripped here and are counted as bytes.
		int count = (int) Math.min(length, stream.length() - stream.pos) / stream.frame * stream.frame;
		if(count <= 0)
		{
			return fail(BASS_ERROR_ENDED, -1);
		}
		Arrays.fill(data, 0, count, (byte) 0);
		stream.pos += count;
		if(stream.encoder != null)
		{
			try
			{
				stream.encoder.getOutputStream().write(data, 0, count);
			}
			catch(IOException e)
			{
				stream.encoderFailed = true;
			}
		}
		return count;
	}
}
