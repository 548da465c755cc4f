package app.common;

import android.content.SharedPreferences;

/**
 * Reverb and chorus on or off, as the effects screen sets them and RecordController.applyEffects
 * hands them to the engine.
 */
public class EffectsState
{
	public static boolean reverbEnabled;
	public static boolean chorusEnabled;

	public static void load(SharedPreferences prefs)
	{
		reverbEnabled = prefs.getBoolean("reverbEnabled", false);
		chorusEnabled = prefs.getBoolean("chorusEnabled", false);
	}

	public static void save(SharedPreferences.Editor editor)
	{
		editor.putBoolean("reverbEnabled", reverbEnabled);
		editor.putBoolean("chorusEnabled", chorusEnabled);
	}
}
