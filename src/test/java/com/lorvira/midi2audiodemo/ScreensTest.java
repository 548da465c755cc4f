/*
 * Checks that the track and effects screens change what the MIDI engine receives, read back per
 * channel through the event helper, and that the main screen's summary buttons follow. The track
 * test uses a file whose list shows three tracks. The effects test destroys the activity and
 * clears the static EffectsState flags before starting again, so settings found afterwards were
 * reloaded during that start.
 */
package com.lorvira.midi2audiodemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;

import app.common.EffectsActivity;
import app.common.EffectsState;
import app.common.MidiPlayer;
import app.common.TrackRegistry;

import com.un4seen.bass.BASSMIDI;

public class ScreensTest extends AppTestBase
{
	@Test
	public void tracksAreMutedAndSoloedInTheEngine() throws Exception
	{
		startWith(midi(storage(), "three.mid", 96, 120, 4, 0, 1, 2));
		String before = text(R.id.btnTracks);
		main.tracksClick(null);
		TrackRegistry screen = openScreen(TrackRegistry.class);
		ListView list = (ListView) screen.findViewById(R.id.trackList);
		assertEquals(3, list.getAdapter().getCount());

		list.performItemClick(null, 0, 0);
		chooseItem(1);
		// Item 1 on row 0 zeroes only channel 0's stored volume; channel 1 keeps a positive MIDI
		// volume.
		assertEquals(0f, MidiPlayer.channelVolumes[0], 0f);
		assertTrue(event(1, BASSMIDI.MIDI_EVENT_VOLUME) > 0);

		list.performItemClick(null, 1, 1);
		chooseItem(2);
		// Item 2 on row 1 silences channel 2, both in the engine event and in channelVolumes,
		// while channel 1 still sounds.
		assertEquals(0, event(2, BASSMIDI.MIDI_EVENT_VOLUME));
		assertTrue(event(1, BASSMIDI.MIDI_EVENT_VOLUME) > 0);
		assertEquals(0f, MidiPlayer.channelVolumes[2], 0f);

		closeScreen(screen);
		// The leading count in the tracks button text goes from 0 to 1 after these choices.
		assertTrue(before.startsWith("0"));
		assertTrue(text(R.id.btnTracks).startsWith("1"));
		assertNotEquals(before, text(R.id.btnTracks));
	}

	@Test
	public void effectsReachEngineAndStayAfterRestart() throws Exception
	{
		startWith(midi(storage(), "song.mid", 96, 120, 4, 0));
		String off = text(R.id.btnEffects);
		main.showFxClick(null);
		EffectsActivity screen = openScreen(EffectsActivity.class);
		((CheckBox) screen.findViewById(R.id.chkReverb)).performClick();
		assertTrue(event(0, BASSMIDI.MIDI_EVENT_REVERB) > 0);
		assertEquals(0, event(0, BASSMIDI.MIDI_EVENT_CHORUS));
		closeScreen(screen);
		String reverb = text(R.id.btnEffects);
		assertNotEquals(off, reverb);

		main.showFxClick(null);
		screen = openScreen(EffectsActivity.class);
		((CheckBox) screen.findViewById(R.id.chkChorus)).performClick();
		// Chorus is checked on channel 5, not 0, so the effect must reach channels beyond the
		// first.
		assertTrue(event(5, BASSMIDI.MIDI_EVENT_CHORUS) > 0);
		closeScreen(screen);
		// The text with reverb alone must be a prefix of the text with both effects.
		assertTrue(text(R.id.btnEffects).startsWith(reverb));

		controller.pause().stop().destroy();
		EffectsState.reverbEnabled = false;
		EffectsState.chorusEnabled = false;
		start();
		// Both flags were cleared before start(), so true values here were read back during the
		// new start.
		assertTrue(EffectsState.reverbEnabled && EffectsState.chorusEnabled);
		main.showFxClick(null);
		screen = openScreen(EffectsActivity.class);
		assertTrue(((CheckBox) screen.findViewById(R.id.chkChorus)).isChecked());
	}
}
