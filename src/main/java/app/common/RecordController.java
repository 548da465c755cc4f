package app.common;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSMIDI;
import com.un4seen.bass.BASSenc;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * What the main screen drives: the soundfont, the loaded MIDI file and its tracks, the play
 * settings (speed, transpose, effects) and the export to WAV or Ogg Vorbis.
 */
public class RecordController
{
	/** The reverb and chorus send level while the effect is on. */
	private static final int EFFECT_LEVEL = 64;

	private final MidiPlayer player;
	public String currentFile;
	/** Percent of the file's tempo, or beats per minute when ModeFlags.speedInPercent is off. */
	public int speed = 100;
	public ArrayList<MidiChannel> tracks = new ArrayList<MidiChannel>();
	private int transpose;
	private int fileTempo = MathUtils.DEFAULT_TEMPO;

	public RecordController(MidiPlayer player)
	{
		this.player = player;
	}

	public String getTag()
	{
		return "midi2audio";
	}

	/**
	 * Loads the soundfont and maps every program it lacks to the nearest one it has.
	 */
	public boolean loadSoundfont(String sf2Path, boolean addRemapSync)
	{
		if(!player.loadSoundFont(sf2Path, addRemapSync))
		{
			return false;
		}

		player.buildProgramMap(player.getInstruments(-1));
		return true;
	}

	public boolean hasPresets()
	{
		return player.fontInfo != null && player.fontInfo.presets > 0;
	}

	public String getSoundfontInfo()
	{
		if(player.fontInfo == null)
		{
			return "";
		}

		return player.fontInfo.name + " (" + player.fontInfo.presets + " presets)";
	}

	public void setVolume(int percent)
	{
		player.setFontVolume(percent / 100f);
	}

	public boolean loadMidiFile(String path, ErrorHolder error, ResultHolder progress)
	{
		String name = new File(path).getName();
		progress.text = "Reading " + name + "...";
		progress.run();

		tracks = new ArrayList<MidiChannel>();
		if(!player.loadFile(path))
		{
			currentFile = null;
			error.message = "Not a MIDI file: " + name + " (" + MidiEvents.getErrorName() + ")";
			return false;
		}

		currentFile = path;
		progress.text = "Reading the tracks of " + name + "...";
		progress.run();

		int handle = player.getStreamHandle();
		tracks = MidiEvents.getTracks(handle);
		player.channels = tracks;
		fileTempo = (int) MathUtils.tempoToMicros(MidiEvents.getEvent(handle, 0, BASSMIDI.MIDI_EVENT_TEMPO));
		player.baseTempo = fileTempo;
		return true;
	}

	/**
	 * A track is heard when it is soloed, or, while no track is soloed, when it is not muted; the
	 * stream's own volume events are rewritten to these levels from then on.
	 */
	public void syncTrackStates()
	{
		boolean anySolo = countSoloTracks() > 0;
		for(MidiChannel track : tracks)
		{
			float volume = (anySolo ? track.solo : !track.muted) ? track.volume : 0;
			player.setChannelVolume(track.channel, volume);
			MidiEvents.sendEvent(player.getStreamHandle(), track.channel, 7, (int) (volume * 127));
		}

		player.setVolumeSync(true);
	}

	public int countSoloTracks()
	{
		int count = 0;
		for(MidiChannel track : tracks)
		{
			count += track.solo ? 1 : 0;
		}

		return count;
	}

	public int countMutedTracks()
	{
		int count = 0;
		for(MidiChannel track : tracks)
		{
			count += track.muted ? 1 : 0;
		}

		return count;
	}

	/**
	 * Sets the transpose in semitones; applyTranspose hands it to the engine.
	 */
	public void setTranspose(int semitones)
	{
		transpose = semitones;
	}

	public int getTranspose()
	{
		return transpose;
	}

	public void applyTranspose()
	{
		player.setTranspose(transpose);
	}

	/**
	 * Applies the speed as the tempo: in percent it scales the file's own tempo (100 / speed, so
	 * repeated calls do not compound), in BPM it is a fixed tempo of 60000000 / speed
	 * microseconds per quarter.
	 */
	public void applySpeed()
	{
		player.fixedTempo = !ModeFlags.speedInPercent;
		player.baseTempo = fileTempo;
		player.setTempo(ModeFlags.speedInPercent ? 100f / speed : 60000000f / speed, false);
	}

	/**
	 * Hands the effects screen's reverb and chorus settings to all 16 channels.
	 */
	public void applyEffects()
	{
		int handle = player.getStreamHandle();
		for(int channel = 0; channel < 16; channel++)
		{
			BASSMIDI.BASS_MIDI_StreamEvent(handle, channel, BASSMIDI.MIDI_EVENT_REVERB, EffectsState.reverbEnabled ? EFFECT_LEVEL : 0);
			BASSMIDI.BASS_MIDI_StreamEvent(handle, channel, BASSMIDI.MIDI_EVENT_CHORUS, EffectsState.chorusEnabled ? EFFECT_LEVEL : 0);
		}
	}

	public void seekTo(int tick)
	{
		player.seekTo(tick);
	}

	/**
	 * How many bytes of a rendering totalBytes long are exported: this demo build exports the
	 * first half, in whole frames, as its export confirmation tells the user.
	 */
	long exportBytes(long totalBytes)
	{
		return totalBytes / 8 * 4;
	}

	/**
	 * Exports the loaded file as a WAV file, 44100 Hz, 16-bit stereo.
	 */
	public boolean exportWave(String path, ErrorHolder error, IntHolder size)
	{
		return render(path, error, size, null);
	}

	/**
	 * Exports the loaded file as Ogg Vorbis, by quality level (-q) or by bitrate in kbit/s (-b).
	 */
	public boolean exportOgg(String path, ErrorHolder error, IntHolder size, int bitrate, int quality, boolean useQuality)
	{
		return render(path, error, size, "oggenc -Q -r -B 16 -C 2 -R 44100 "
			+ (useQuality ? "-q " + quality : "-b " + bitrate) + " -o \"" + path + "\" -");
	}

	/**
	 * Renders the loaded file through a decoding stream with the current speed, transpose, tracks
	 * and effects, into a WAV file or, given an encoder command line, through that encoder.
	 */
	private boolean render(String path, ErrorHolder error, IntHolder size, String encoder)
	{
		int handle = player.createStream();
		if(handle == 0)
		{
			error.message = "Could not render " + currentFile + " (" + MidiEvents.getErrorName() + ")";
			return false;
		}

		int playHandle = player.getStreamHandle();
		player.setStreamHandle(handle);
		File file = new File(path);
		file.delete();
		try(RandomAccessFile out = encoder == null ? new RandomAccessFile(file, "rw") : null)
		{
			player.applyMappedPrograms();
			applyTranspose();
			applySpeed();
			syncTrackStates();
			applyEffects();

			if(encoder != null && BASSenc.BASS_Encode_Start(handle, encoder) == 0)
			{
				error.message = "Could not start the encoder (" + MidiEvents.getErrorName() + ")";
				return false;
			}

			if(out != null)
			{
				out.write(waveHeader(0));
			}

			long total = exportBytes(BASS.BASS_ChannelGetLength(handle, BASS.BASS_POS_BYTE));
			long done = 0;
			byte[] buffer = new byte[65536];
			int count;
			while(done < total && (count = BASS.BASS_ChannelGetData(handle, buffer, (int) Math.min(buffer.length, total - done))) > 0)
			{
				if(out != null)
				{
					out.write(buffer, 0, count);
				}
				done += count;
			}

			if(out != null)
			{
				out.seek(0);
				out.write(waveHeader(done));
			}
			else if(!BASSenc.BASS_Encode_Stop(handle) || !file.isFile())
			{
				error.message = "Could not write " + path;
				return false;
			}
		}
		catch(IOException e)
		{
			error.message = "Could not write " + path + ": " + e.getMessage();
			return false;
		}
		finally
		{
			player.setStreamHandle(playHandle);
			BASS.BASS_StreamFree(handle);
		}

		size.value = (int) file.length();
		return true;
	}

	private static byte[] waveHeader(long dataBytes)
	{
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (36 + dataBytes));
		header.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 2);
		header.putInt(44100).putInt(44100 * 4).putShort((short) 4).putShort((short) 16);
		header.put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) dataBytes);
		return header.array();
	}
}
