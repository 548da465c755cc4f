package app.common;

/**
 * Loads the native audio libraries. On this host the BASS stand-in in stubs/ is plain Java, so
 * there is nothing to load.
 */
public class NativeLoader
{
	public static void load()
	{
	}
}
