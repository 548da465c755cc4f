/*
 * Runs the main screen's engine jobs end to end: loading soundfonts and MIDI files through the
 * chooser, error dialogs for bad files, soundfont volume, play, stop and rewind, the demo's limit
 * on playing, transpose, and speed. Each step waits in settle until background tasks stop showing
 * progress. Engine values are read back from the BASS stream or from static MidiPlayer fields.
 */
package com.lorvira.midi2audiodemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import app.common.MidiPlayer;
import app.common.MidiSongInfo;
import app.common.StringUtils;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSMIDI;

public class EngineJobsTest extends AppTestBase
{
	@Test
	public void soundfontLoadsThroughChooserAndBadFileFails() throws Exception
	{
		soundfont(storage());
		Files.write(new File(storage(), "bad.sf2").toPath(), "not a font".getBytes());
		start();
		main.selectSFClick(null);
		pick(main, "bad.sf2");
		// A file that is not a soundfont gives an error that names it without its extension.
		assertTrue(dialogText().contains("Could not load soundfont bad"));
		main.selectSFClick(null);
		pick(main, "gm.sf2");
		assertEquals("gm", text(R.id.tbSoundfont));
		assertTrue(player().hasFont());

		main.sfVolumeClick(null);
		// The level is read from the list's third item, so the check does not depend on which
		// values are offered.
		String level = (String) dialog().getListView().getAdapter().getItem(2);
		chooseItem(2);
		assertEquals(StringUtils.parseInt(level) / 100f, player().fontVolume, 0.001f);
		assertTrue(text(R.id.btnSFVol).contains("" + StringUtils.parseInt(level)));
	}

	@Test
	public void midiFileNeedsSoundfontLoadsAndBadFileFails() throws Exception
	{
		File song = midi(storage(), "song.mid", 480, 120, 8, 0, 9);
		Files.write(new File(storage(), "bad.mid").toPath(), "not midi".getBytes());
		soundfont(storage());
		// Clearing the static fontHandle removes any soundfont that a previous test left loaded,
		// so the first eject finds none and opens no chooser.
		Field font = MidiPlayer.class.getDeclaredField("fontHandle");
		font.setAccessible(true);
		font.set(null, 0);
		start();
		main.ejectClick(null);
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		main.selectSFClick(null);
		pick(main, "gm.sf2");
		main.ejectClick(null);
		pick(main, "bad.mid");
		assertEquals("Error\nCould not load midi file!", dialogText());

		main.ejectClick(null);
		pick(main, song.getName());
		assertEquals("song.mid", text(R.id.tbMidiFile));
		// The song is 8 beats of 480 ticks at 120 BPM, with the last note-off at tick 3839, just
		// under 4 s, so the total reads 03.
		assertTrue(text(R.id.tbTimeCurrTotal).startsWith("00") && text(R.id.tbTimeCurrTotal).endsWith("03"));
		assertTrue(text(R.id.txtMBSize).contains("0.1"));
		assertTrue(text(R.id.btnTracks).startsWith("0"));
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_midifile_info));
		assertTrue(dialogText().contains(song.getAbsolutePath()));
		assertTrue(dialogText().endsWith("\n" + new MidiSongInfo(0, 0, 480)));
	}

	@Test
	public void playStopRewindAndTheDemoGate() throws Exception
	{
		startWith(midi(storage(), "song.mid", 96, 120, 8, 0));
		int handle = player().getStreamHandle();
		main.playClick(main.findViewById(R.id.buttPlay));
		main.selectSFClick(null);
		// Loading a soundfont during playback leaves the stream playing.
		pick(main, "gm.sf2");
		assertEquals(BASS.BASS_ACTIVE_PLAYING, BASS.BASS_ChannelIsActive(handle));
		BASS.BASS_ChannelSetPosition(handle, 4000, BASS.BASS_POS_BYTE);
		main.rewindClick(null);
		assertEquals(0, BASS.BASS_ChannelGetPosition(handle, BASS.BASS_POS_BYTE));
		main.playClick(main.findViewById(R.id.buttPlay));
		// Pressing play while the stream is playing stops it.
		assertEquals(BASS.BASS_ACTIVE_STOPPED, BASS.BASS_ChannelIsActive(handle));
		for(int i = 0; i < 4; i++)
		{
			main.playClick(main.findViewById(R.id.buttPlay));
		}
		// After four more presses and three seconds, the demo is expected to close the main
		// screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(main.isFinishing());
	}

	@Test
	public void transposeAndSpeedReachTheEngine() throws Exception
	{
		startWith(midi(storage(), "song.mid", 96, 120, 8, 0));
		main.transposeClick(null);
		assertEquals(25, dialog().getListView().getAdapter().getCount());
		// With 25 entries, item 14 is two past the middle item 12, so every channel is expected at
		// the transpose value 0x64 + 2, and the button ends in 2.
		chooseItem(14);
		for(int channel = 0; channel < 16; channel++)
		{
			assertEquals(0x64 + 2, event(channel, BASSMIDI.MIDI_EVENT_TRANSPOSE));
		}
		assertTrue(text(R.id.btnPitch).endsWith("2"));

		double length = player().getLengthSeconds();
		main.speedValueClick(null);
		chooseItem(36);
		assertTrue(text(R.id.btnSpeedValue).startsWith("200"));
		// At 200% the 500000 tempo is halved to 250000, and the length halves too.
		assertEquals(250000, event(0, BASSMIDI.MIDI_EVENT_TEMPO));
		assertEquals(length / 2, player().getScaledLength(), 0.01);

		main.rbStaticBPMClick(null);
		assertTrue(text(R.id.btnSpeedValue).startsWith("120"));
		main.speedValueClick(null);
		// In static BPM mode the button shows the song's 120; the chosen item sets a tempo of
		// 1000000 microseconds a quarter, which is half of 120 BPM, so the length doubles.
		chooseItem(50);
		assertEquals(1000000, event(0, BASSMIDI.MIDI_EVENT_TEMPO));
		assertEquals(length * 2, player().getScaledLength(), 0.05);
		assertFalse(main.isFinishing());
	}
}
