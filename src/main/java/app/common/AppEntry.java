package app.common;

/**
 * One entry of the help list: its title and what choosing it does.
 */
public class AppEntry
{
	public final String title;
	private final Runnable action;

	public AppEntry(String title, Runnable action)
	{
		this.title = title;
		this.action = action;
	}

	public void run()
	{
		action.run();
	}
}
