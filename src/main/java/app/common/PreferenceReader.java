package app.common;

import android.content.SharedPreferences;

/**
 * Reads typed values from shared preferences, falling back to the given default for a missing
 * key.
 */
public class PreferenceReader
{
	private final SharedPreferences prefs;

	public PreferenceReader(SharedPreferences prefs)
	{
		this.prefs = prefs;
	}

	public int readInt(String key, int defaultValue)
	{
		return prefs.getInt(key, defaultValue);
	}

	public boolean readBoolean(String key, boolean defaultValue)
	{
		return prefs.getBoolean(key, defaultValue);
	}

	public String readString(String key, String defaultValue)
	{
		return prefs.getString(key, defaultValue);
	}

	/**
	 * A stored value below minimum gives minimum.
	 */
	public int getInt(String key, int defaultValue, int minimum)
	{
		return Math.max(minimum, readInt(key, defaultValue));
	}

	public String getString(String key, String defaultValue)
	{
		return readString(key, defaultValue);
	}
}
