/*
 * Holds app-wide counters and flags in static fields, which load fills from SharedPreferences and
 * save writes back under the same keys. load must run before the values are read. tips must be set
 * before load or save, or the user tips are neither restored nor stored.
 */
package app.common;

import android.content.SharedPreferences;

public final class AppSettings
{
	public static int noSdCardShownCount = 0;
	public static int launchCount = 0;
	public static int secondsActive = 0;

	public static boolean neverAskToRate;
	public static int showOnlyOwnAdsCount;

	public static boolean firstTimeLoaded = true;

	public static TipsStore tips;

	public static void load(SharedPreferences prefs)
	{
		PreferenceReader reader = new PreferenceReader(prefs);

		noSdCardShownCount = reader.readInt("CntShowedNoSDCard", 0);
		launchCount = reader.readInt("CntLaunches", 0);
		secondsActive = reader.readInt("CntSecondsActive", 0);
		showOnlyOwnAdsCount = reader.readInt("ShowOnlyOwnAdsCount", 0);

		firstTimeLoaded = reader.readBoolean("FirstTimeLoaded", true);
		neverAskToRate = reader.readBoolean("neverAskToRate", false);

		if(tips != null)
		{
			try
			{
				tips.deserialize(reader.readString("userTips", ""));
			}
			catch(Exception e)
			{
				//stored tips that cannot be read are ignored
			}
		}
	}

	/**
	 * Only puts values into the editor, so the caller still has to commit or apply it.
	 * FirstTimeLoaded is always written as false, so any later load sees false.
	 */
	public static void save(SharedPreferences.Editor edit)
	{
		edit.putInt("CntShowedNoSDCard", noSdCardShownCount);
		edit.putInt("CntLaunches", launchCount);
		edit.putBoolean("FirstTimeLoaded", false);
		edit.putBoolean("neverAskToRate", neverAskToRate);
		edit.putInt("CntSecondsActive", secondsActive);
		edit.putInt("ShowOnlyOwnAdsCount", showOnlyOwnAdsCount);

		if(tips != null)
		{
			edit.putString("userTips", tips.serialize());
		}
	}
}
