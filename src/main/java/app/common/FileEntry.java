package app.common;

/**
 * One row of the file chooser: an icon and a name.
 */
public abstract class FileEntry
{
	public abstract int getIcon();

	public abstract String getName();

	@Override
	public String toString()
	{
		return getName();
	}
}
