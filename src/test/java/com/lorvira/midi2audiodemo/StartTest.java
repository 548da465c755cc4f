/*
 * Starts the main screen with and without an sf2 soundfont under the test storage folder. It
 * checks the offered soundfont, the "gm" label shown after choosing it, and what a second start
 * reads back from saved settings.
 */
package com.lorvira.midi2audiodemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

import java.io.File;
import java.time.Duration;

import app.common.AppSettings;
import app.common.ModeFlags;

public class StartTest extends AppTestBase
{
	@Test
	public void startOffersFoundSoundfontAndReadsSettingsBack() throws Exception
	{
		File font = soundfont(new File(storage(), "sf"));
		start();
		for(int id : new int[]{R.id.buttPlay, R.id.btnPitch, R.id.btnSpeedValue, R.id.btnTracks, R.id.btnEffects,
			R.id.btnExportType, R.id.btnBitrate, R.id.btnExportDirWav, R.id.txtMBSize, R.id.tbSoundfont})
		{
			assertNotNull(main.findViewById(id));
		}
		assertEquals(storage().getAbsolutePath(), text(R.id.btnExportDirWav));
		// The found soundfont must be offered as the first entry, by its absolute path.
		assertEquals(font.getAbsolutePath(), dialog().getListView().getAdapter().getItem(0));
		chooseItem(0);
		assertEquals("gm", text(R.id.tbSoundfont));

		// the package check at the end of onCreate would end the app 5 s after the start
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(main.isFinishing());

		controller.pause().stop().destroy();
		ModeFlags.soundfontPath = "";
		// soundfontPath is cleared first, so the path seen after this start comes from saved
		// settings; launchCount must then be 2, one for each start.
		start();
		assertEquals(font.getAbsolutePath(), ModeFlags.soundfontPath);
		assertEquals("gm", text(R.id.tbSoundfont));
		assertEquals(2, AppSettings.launchCount);
	}

	@Test
	public void startWithoutSoundfontSaysNoneWasFound()
	{
		start();
		assertTrue(dialogText().contains("did not find any sf2 soundfont"));
	}
}
