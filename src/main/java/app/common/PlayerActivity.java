/*
 * Opens the audio file named by the static field as a BASS stream, lets a MidiPlayer play and stop
 * it, shows its name and length, and frees the stream when the screen closes.
 */
package app.common;

import android.os.Bundle;
import android.view.View;

import com.lorvira.midi2audiodemo.R;
import com.un4seen.bass.BASS;

/**
 * Plays an exported audio file through the engine: its name and length, play and stop.
 */
public class PlayerActivity extends BaseActivity
{
	/**
	 * Read once in onCreate, so it must be set before the screen starts.
	 */
	public static String file;
	private final MidiPlayer player = new MidiPlayer();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		setTextViewText(R.id.txtPlayerFile, FileUtils.getFileName(file));
		int handle = BASS.BASS_StreamCreateFile(file, 0, 0, 0);
		// When BASS cannot open the file, the stream is never handed to the player and the length
		// label is left as it is.
		if(handle == 0)
		{
			showError("Could not open " + file + "!");
			return;
		}
		player.setStreamHandle(handle);
		// The byte length becomes whole seconds, e.g. 185 seconds shows as 03:05 through
		// StringUtils.toString's two-digit padding.
		int seconds = (int) BASS.BASS_ChannelBytes2Seconds(handle, BASS.BASS_ChannelGetLength(handle, BASS.BASS_POS_BYTE));
		setTextViewText(R.id.txtPlayerLength, StringUtils.toString(seconds / 60) + ":" + StringUtils.toString(seconds % 60));
	}

	public void playerPlayClick(View caller)
	{
		player.play();
	}

	public void playerStopClick(View caller)
	{
		player.stop();
	}

	@Override
	public void onDestroy()
	{
		player.stop();
		BASS.BASS_StreamFree(player.getStreamHandle());
		super.onDestroy();
	}
}
