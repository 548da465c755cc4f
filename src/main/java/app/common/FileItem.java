/*
 * A chooser row keeping its icon, name, folder flag and path; getIcon and getName return the
 * stored fields.
 */
package app.common;

public class FileItem extends FileEntry
{
	public int icon;
	public String name;
	public boolean isDir;
	public String path;

	public FileItem(int icon, String name, boolean isDir, String path)
	{
		this.icon = icon;
		this.name = name;
		this.isDir = isDir;
		this.path = path;
	}

	@Override
	public int getIcon()
	{
		return icon;
	}

	@Override
	public String getName()
	{
		return name;
	}
}
