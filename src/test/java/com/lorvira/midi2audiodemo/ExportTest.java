/*
 * Drives the main screen's export controls and checks the files they write. A WAV export is read
 * back for its RIFF header and data size, then opened on the player screen and played. Ogg exports
 * are checked with the external ogginfo tool for their nominal bitrate. The export helper reads
 * the shown file name, confirms the export and expects a dialog starting with "Export finished",
 * so the returned File is ModeFlags.exportDir plus that name.
 */
package com.lorvira.midi2audiodemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import app.common.MidiPlayer;
import app.common.ModeFlags;
import app.common.PlayerActivity;
import app.common.StringUtils;

import com.un4seen.bass.BASS;

public class ExportTest extends AppTestBase
{
	private File export()
	{
		// The name is read before the export starts, so the returned File points at the name the
		// export used.
		String name = text(R.id.btnExportFilename);
		main.startExportClick(null);
		clickYes();
		assertTrue(dialogText().startsWith("Export finished"));
		return new File(ModeFlags.exportDir, name);
	}

	private static String ogginfo(File file) throws Exception
	{
		Process process = new ProcessBuilder("ogginfo", file.getPath()).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// ogginfo's output is the assertion message, so a failing run shows what it printed; the
		// bare command name is looked up on the test machine's PATH.
		assertEquals(output, 0, process.waitFor());
		return output;
	}

	@Test
	public void wavExportHoldsTheDemoShareAndPlays() throws Exception
	{
		startWith(midi(storage(), "song.mid", 96, 120, 16, 0));
		String ogg = text(R.id.txtMBSize);
		main.selectExportTypeClick(null);
		// The first entry of the type list is taken as shown; it must then appear as the button
		// text and as the file name's extension.
		String type = (String) dialog().getListView().getAdapter().getItem(0);
		chooseItem(0);
		assertEquals(type, text(R.id.btnExportType));
		assertTrue(text(R.id.btnExportFilename).endsWith("." + type));
		// The size estimate read before the switch must differ after it.
		assertNotEquals(ogg, text(R.id.txtMBSize));

		main.changeExportNameClick(null);
		((EditText) shadowOf(dialog()).getView()).setText("mine");
		clickYes();
		assertEquals("mine." + type, text(R.id.btnExportFilename));

		main.speedValueClick(null);
		chooseItem(36);
		File out = export();
		assertEquals("mine." + type, out.getName());
		// Expected PCM size: scaled length in seconds times 44100 frames times 4 bytes per 16-bit
		// stereo frame, e.g. 10 s gives 1,764,000 bytes.
		long songBytes = (long) (player().getScaledLength() * 44100) * 4;
		try(RandomAccessFile file = new RandomAccessFile(out, "r"))
		{
			byte[] riff = new byte[4];
			file.readFully(riff);
			assertEquals("RIFF", new String(riff, StandardCharsets.US_ASCII));
			// The data after the 44-byte header must be half of songBytes, within 8 bytes, e.g.
			// 1,764,000 expected bytes give 882,000.
			assertEquals(songBytes / 2, file.length() - 44, 8);
		}
		// The finish dialog must show the size in MB rounded to two decimals, e.g. 882,044 bytes
		// give 0.84.
		assertTrue(dialogText().contains("" + Math.round(out.length() / 1024.0 / 1024.0 * 100) / 100.0));

		clickYes();
		// Confirming the finish dialog starts the player screen, and that intent is reused to
		// build it.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(out.getAbsolutePath(), PlayerActivity.file);
		PlayerActivity screen = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		assertEquals("mine." + type, ((TextView) screen.findViewById(R.id.txtPlayerFile)).getText().toString());
		// 176400 bytes per second is 44100 frames of 4 bytes, e.g. 882,000 data bytes give 5
		// seconds.
		String seconds = StringUtils.toString((int) ((out.length() - 44) / 176400));
		assertEquals("00:" + seconds, ((TextView) screen.findViewById(R.id.txtPlayerLength)).getText().toString());
		screen.playerPlayClick(null);
		assertEquals(BASS.BASS_ACTIVE_PLAYING, BASS.BASS_ChannelIsActive(player(screen).getStreamHandle()));
	}

	private static MidiPlayer player(PlayerActivity screen) throws Exception
	{
		// The player is read from the private field named player by reflection, so renaming that
		// field breaks this test at run time.
		Field field = PlayerActivity.class.getDeclaredField("player");
		field.setAccessible(true);
		return (MidiPlayer) field.get(screen);
	}

	@Test
	public void oggExportFollowsQualityAndBitrate() throws Exception
	{
		startWith(midi(storage(), "song.mid", 96, 120, 8, 0));
		main.selectBitrateClick(null);
		// The bitrate list must hold 11 entries; item 2 must give a file with a nominal bitrate of
		// 96.
		assertEquals(11, dialog().getListView().getAdapter().getCount());
		chooseItem(2);
		assertTrue(ogginfo(export()).contains("Nominal bitrate: 96"));

		main.selectOggQualityTypeClick(null);
		// After item 0 of the quality type list, item 5 of the bitrate list must mean 320, both on
		// the button and in the file.
		chooseItem(0);
		main.selectBitrateClick(null);
		chooseItem(5);
		assertTrue(text(R.id.btnBitrate).startsWith("320"));
		assertTrue(ogginfo(export()).contains("Nominal bitrate: 320"));

		// With exportDir set to the MIDI file's path, which is a file and not a folder, the export
		// must fail with a toast instead of the finish dialog.
		ModeFlags.exportDir = new File(storage(), "song.mid").getPath();
		main.startExportClick(null);
		clickYes();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Could not export"));
	}
}
