package app.common;

import java.io.File;
import java.util.ArrayList;

/**
 * Runs when the file chooser closes. The chooser sets file (null when backed out), list and
 * index; BaseActivity hands file on as selectedFile before run.
 */
public abstract class NavigationState implements Runnable
{
	public File selectedFile;
	public File file;
	public ArrayList<String> list;
	public int index;
	public Object pending;
}
