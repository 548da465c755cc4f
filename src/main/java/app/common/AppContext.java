package app.common;

import android.content.Context;

/**
 * Holds the application context for helpers that have no activity at hand.
 */
public class AppContext
{
	private static final AppContext instance = new AppContext();
	public Context context;

	public static AppContext getInstance()
	{
		return instance;
	}

	public void register(Context context)
	{
		this.context = context.getApplicationContext();
	}
}
