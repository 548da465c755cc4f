/*
 * Exercises the main screen's menu paths: the help list reached through menuClick, the
 * options-menu items, back-button handling and a landscape configuration change. helpList opens
 * the one-entry menu and picks that entry, giving the 7-entry help list. An entry that starts an
 * activity or shows a dialog is followed by helpList, so the next choice again sees the list.
 * Closing the help screen returns to the list without this, as the test asserts.
 */
package com.lorvira.midi2audiodemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.MenuItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.Calendar;

import app.common.HelpActivity;
import app.common.ModeFlags;
import app.common.TrackRegistry;

public class MenuTest extends AppTestBase
{
	private void helpList()
	{
		main.menuClick(null);
		assertEquals(1, dialog().getListView().getAdapter().getCount());
		chooseItem(0);
		assertEquals(7, dialog().getListView().getAdapter().getCount());
	}

	@Test
	public void menuHelpListAndOptionsItems() throws Exception
	{
		startWith(midi(storage(), "song.mid", 96, 120, 4, 0));
		helpList();
		chooseItem(1);
		HelpActivity help = openScreen(HelpActivity.class);
		closeScreen(help);
		assertEquals(7, dialog().getListView().getAdapter().getCount());

		chooseItem(3);
		// Only the action is checked: entry 3 must send ACTION_VIEW and entry 2 a chooser, with no
		// check of the target.
		assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
		helpList();
		chooseItem(2);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
		helpList();
		chooseItem(6);
		// Entry 6 must show the current year and entry 5 the storage folder's absolute path.
		assertTrue(dialogText().contains("" + Calendar.getInstance().get(Calendar.YEAR)));
		helpList();
		chooseItem(5);
		assertTrue(dialogText().contains(new File(storage(), "").getAbsolutePath()));

		// RoboMenuItem stands for a tapped item, so onOptionsItemSelected is driven without a real
		// menu.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_midifile_info));
		assertTrue(dialogText().contains("song.mid"));
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_tracks));
		assertNotNull(openScreen(TrackRegistry.class));
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help));
		assertEquals(7, dialog().getListView().getAdapter().getCount());
	}

	@Test
	public void backStopsPlaybackThenExitSavesSettings() throws Exception
	{
		startWith(midi(storage(), "song.mid", 96, 120, 4, 0));
		main.playClick(main.findViewById(R.id.buttPlay));
		assertTrue(MainActivity.playing);
		// The first back press only stops playback and keeps the screen; the second asks to exit,
		// and confirming finishes it.
		main.onBackPressed();
		assertFalse(MainActivity.playing);
		assertFalse(main.isFinishing());
		main.onBackPressed();
		clickYes();
		assertTrue(main.isFinishing());
		// Every file in the app's shared_prefs folder is searched, and the test passes if any one
		// holds the soundfont path.
		String saved = RuntimeEnvironment.getApplication().getFilesDir().getParent() + "/shared_prefs";
		File[] files = new File(saved).listFiles();
		boolean found = false;
		for(File file : files)
		{
			found |= new String(java.nio.file.Files.readAllBytes(file.toPath())).contains(ModeFlags.soundfontPath);
		}
		assertTrue(found);
	}

	@Test
	public void rotationRebuildsScreenAndKeepsState() throws Exception
	{
		startWith(midi(storage(), "song.mid", 96, 120, 4, 0));
		main.playClick(main.findViewById(R.id.buttPlay));
		String time = text(R.id.tbTimeCurrTotal);
		Configuration landscape = new Configuration(main.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Both the resource qualifiers and the passed configuration are set to landscape, so the
		// rebuilt screen uses landscape resources.
		RuntimeEnvironment.setQualifiers("land");
		controller.configurationChange(landscape);
		settle();
		assertEquals("song.mid", text(R.id.tbMidiFile));
		assertEquals("gm", text(R.id.tbSoundfont));
		// The time text read while playing must be the same after the rebuild, and playback must
		// still run.
		assertEquals(time, text(R.id.tbTimeCurrTotal));
		assertTrue(MainActivity.playing);
	}
}
