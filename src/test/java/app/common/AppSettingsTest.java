/*
 * Checks that AppSettings.save stores its counters, the never-ask-to-rate flag and the tips
 * string. It also checks that AppSettings.load reads them all back and clears firstTimeLoaded,
 * even when the TipsStore fails to read its data.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest
{
	private String loadedTips;

	/**
	 * Gives a fixed string on save. On load it records the data it was given and then throws, so
	 * the test can confirm the data arrived despite the failure.
	 */
	private final TipsStore tips = new TipsStore()
	{
		@Override
		public String serialize()
		{
			return "tip1;tip2";
		}

		@Override
		public void deserialize(String data) throws Exception
		{
			loadedTips = data;
			throw new Exception("unreadable");
		}
	};

	private static SharedPreferences prefs(String name)
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@After
	public void clearTips()
	{
		// AppSettings.tips is static, so it is reset here to keep this test's fake store out of
		// later tests.
		AppSettings.tips = null;
	}

	@Test
	public void savedCountersFlagsAndTipsLoadBack()
	{
		AppSettings.load(prefs("empty"));
		assertTrue(AppSettings.firstTimeLoaded);
		assertEquals(0, AppSettings.launchCount);

		AppSettings.noSdCardShownCount = 1;
		AppSettings.launchCount = 2;
		AppSettings.secondsActive = 3;
		AppSettings.showOnlyOwnAdsCount = 4;
		AppSettings.neverAskToRate = true;
		AppSettings.tips = tips;
		SharedPreferences.Editor editor = prefs("saved").edit();
		AppSettings.save(editor);
		editor.commit();

		// Zeroed before loading, so the asserts below pass only if load really read the saved
		// values.
		AppSettings.noSdCardShownCount = AppSettings.launchCount = AppSettings.secondsActive = AppSettings.showOnlyOwnAdsCount = 0;
		AppSettings.neverAskToRate = false;
		// a TipsStore that cannot read its data does not stop the load
		AppSettings.load(prefs("saved"));
		assertEquals(1, AppSettings.noSdCardShownCount);
		assertEquals(2, AppSettings.launchCount);
		assertEquals(3, AppSettings.secondsActive);
		assertEquals(4, AppSettings.showOnlyOwnAdsCount);
		assertTrue(AppSettings.neverAskToRate);
		assertFalse(AppSettings.firstTimeLoaded);
		assertEquals("tip1;tip2", loadedTips);
	}
}
