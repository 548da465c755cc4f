package app.common;

/**
 * Prepares the native audio libraries before NativeLoader loads them. The BASS stand-in in
 * stubs/ is plain Java and needs nothing.
 */
public class AppInit
{
	public AppInit()
	{
	}
}
