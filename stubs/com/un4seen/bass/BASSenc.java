// Stand-in for the native BASSenc encoding add-on of the BASS audio library (not served here),
// written from its caller, RecordController: the encoder is a command-line program (oggenc
// from Debian's vorbis-tools) that gets the channel's raw PCM on its standard input.
package com.un4seen.bass;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BASSenc
{
	/**
	 * Starts cmdline (words split at spaces, "quoted" words kept whole) on a decoding channel;
	 * each BASS_ChannelGetData on the channel then feeds it. Returns the channel, or 0.
	 */
	public static int BASS_Encode_Start(int handle, String cmdline)
	{
		BASS.Stream stream = BASS.get(handle);
		if(stream == null)
		{
			return 0;
		}
		if((stream.flags & BASS.BASS_STREAM_DECODE) == 0 || stream.encoder != null)
		{
			return BASS.fail(BASS.BASS_ERROR_ILLPARAM, 0);
		}
		ArrayList<String> command = new ArrayList<>();
		Matcher word = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(cmdline);
		while(word.find())
		{
			command.add(word.group(1) != null ? word.group(1) : word.group(2));
		}
		try
		{
			stream.encoder = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		}
		catch(IOException e)
		{
			return BASS.fail(BASS.BASS_ERROR_CREATE, 0);
		}
		stream.encoderFailed = false;
		return handle;
	}

	/** Ends the channel's encoder's input and waits for it; false if it failed. */
	public static boolean BASS_Encode_Stop(int handle)
	{
		BASS.Stream stream = BASS.get(handle);
		if(stream == null || stream.encoder == null)
		{
			return stream == null ? false : BASS.fail(BASS.BASS_ERROR_HANDLE);
		}
		Process encoder = stream.encoder;
		stream.encoder = null;
		try
		{
			encoder.getOutputStream().close();
			if(encoder.waitFor() == 0 && !stream.encoderFailed)
			{
				return true;
			}
		}
		catch(IOException | InterruptedException e)
		{
			encoder.destroy();
		}
		return BASS.fail(BASS.BASS_ERROR_UNKNOWN);
	}
}
