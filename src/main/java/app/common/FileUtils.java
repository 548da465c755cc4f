package app.common;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * File and folder helpers over the device storage.
 */
public class FileUtils
{
	public static boolean externalStorageAvailable =
		Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

	public static String getStorageRoot()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * A folder of the given name in the storage root.
	 */
	public static File getAppFolder(String name)
	{
		return new File(getStorageRoot(), name);
	}

	/**
	 * A folder of the given name in the app's own data folder; "" gives that folder itself.
	 */
	public static File getAppDataDir(String name)
	{
		return new File(AppContext.getInstance().context.getExternalFilesDir(null), name);
	}

	public static boolean ensureDir(File dir)
	{
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * The paths of the entries of dir whose names end with one of the extensions, sorted; an
	 * extension "" takes every entry, folders too.
	 */
	public static ArrayList<String> listFiles(File dir, String... extensions)
	{
		ArrayList<String> paths = new ArrayList<String>();
		File[] files = dir.listFiles();
		if(files != null)
		{
			for(File file : files)
			{
				if(matchesAny(file.getName(), extensions))
				{
					paths.add(file.getAbsolutePath());
				}
			}
		}
		Collections.sort(paths);
		return paths;
	}

	public static boolean matchesAny(String name, String[] extensions)
	{
		for(String extension : extensions)
		{
			if(name.toLowerCase().endsWith(extension.toLowerCase()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The files beside path that match the extensions, path's own among them; hidden ones left
	 * out, as the chooser leaves them out.
	 */
	public static ArrayList<String> matchingPaths(String path, String[] extensions)
	{
		ArrayList<String> paths = new ArrayList<String>();
		for(String file : listFiles(getParentDir(path), extensions))
		{
			if(new File(file).isFile() && !getFileName(file).startsWith("."))
			{
				paths.add(file);
			}
		}
		return paths;
	}

	public static String[] toArray(ArrayList<String> list)
	{
		return ListUtils.toArray(list);
	}

	public static String getFileName(String path)
	{
		return new File(path).getName();
	}

	/**
	 * The file name without its extension.
	 */
	public static String getBaseName(String path)
	{
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public static File getParentDir(String path)
	{
		return new File(path).getAbsoluteFile().getParentFile();
	}

	public static String joinPath(String dir, String name)
	{
		return new File(dir, name).getAbsolutePath();
	}

	/**
	 * The free space of the export folder, or of the storage root when none is set, in MB.
	 */
	public static double getFreeSpaceMb()
	{
		String dir = PathUtils.isEmpty(ModeFlags.exportDir) ? getStorageRoot() : ModeFlags.exportDir;
		return new File(dir).getUsableSpace() / 1024.0 / 1024.0;
	}
}
