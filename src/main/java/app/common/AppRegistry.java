package app.common;

/**
 * Whether the app's shared parts have been set up in this process.
 */
public class AppRegistry
{
	public static boolean initialized;
}
