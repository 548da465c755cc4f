package app.common;

/**
 * One row of BaseActivity's item list: an icon and a title.
 */
public class ListItem
{
	public int icon;
	public String title;

	public ListItem(int icon, String title)
	{
		this.icon = icon;
		this.title = title;
	}

	public boolean getEnabled()
	{
		return true;
	}
}
