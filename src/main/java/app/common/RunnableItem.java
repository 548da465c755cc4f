/*
 * List entry with an icon, title and optional action run by execute; it always reports itself
 * disabled.
 */
package app.common;

public class RunnableItem extends ListItem
{
	private Runnable runnable;
	
	
	public RunnableItem(int icon, String title, Runnable run)
	{
		super(icon, title);
		this.runnable = run;
	}
	
	
	public void execute()
	{
		if (runnable != null)
			runnable.run();
	}
	
	
	@Override
	public boolean getEnabled()
	{
		return false;
	}
}
