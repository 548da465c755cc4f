package app.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows the chooser's entries, each with its icon before its name, in the order the chooser gives.
 * sorted tells whether the chooser shows a multi-selection.
 */
public class FileListAdapter extends ArrayAdapter<FileEntry>
{
	public boolean sorted;
	private final ArrayList<FileEntry> items;

	public FileListAdapter(Context context, int resource, ArrayList<FileEntry> items)
	{
		super(context, resource, items);
		this.items = items;
	}

	public ArrayList<FileEntry> getItems()
	{
		return items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setCompoundDrawablesWithIntrinsicBounds(getItem(position).getIcon(), 0, 0, 0);
		return view;
	}
}
