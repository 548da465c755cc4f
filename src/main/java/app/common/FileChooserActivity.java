/*
 * Lists the files of one folder and lets the user pick one, filtered by the extension list in
 * wildcards and by the search box text. Callers configure it and read its answer through static
 * fields: a picked file goes into result (with its sibling paths and its index) or into
 * folderResult, or else comes back as an Intent extra "string". Tapping a folder descends into it,
 * tapping a file picks it, long-pressing a file offers delete or share, and long-pressing a folder
 * picks that folder. Each change of folder or search text calls refreshList, which rebuilds the
 * adapter rows and the parallel files array together.
 */
package app.common;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvira.midi2audiodemo.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

// This one is used by the combined filechooser/folderchooser form
public class FileChooserActivity extends BaseActivity
{
	
	/*
		extraCaption: an optional extra message to be displayed above the file list,
		wildcards: the file extensions to display; the list is further filtered by the
		text the user types into the search field.
		If result is set, the selected file is stored in it, else it is returned
		as the activity result. */
	public static String title;
	/**
	 * These statics are shared between the launching code and this activity and outlive it;
	 * onDestroy resets only extraCaption, folderResult and multiSelect, so currentDir reopens the
	 * last visited folder on the next launch.
	 */
	public static String extraCaption;
	public static NavigationState result;
	public static NavigationState folderResult;
	public static boolean multiSelect;
	public static String[] wildcards = new String[0];
	public static File currentDir;
	
	private FileListAdapter adapter;
	/**
	 * refreshList keeps entries and files in the same order, so a list position indexes both.
	 */
	private ArrayList<FileEntry> entries;
	private File[] files;
	private EditText edtSearch;
	private ListView fileList;
	/**
	 * Set by the delayed check in refreshList and read by the layout listener that hides the up
	 * button while the keyboard is shown.
	 */
	boolean listFitsScreen;
	private String searchText = "";
	TextView folderNameView;
	private View upContainer;
	private ImageButton navUpButton;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_chooser);
		upContainer = findViewById(R.id.cotainerFolderUp);
		navUpButton = (ImageButton) findViewById(R.id.btnFileChooserNavUp);
		UiHelper.activity = this;
		edtSearch = (EditText) findViewById(R.id.txtSearch);
		if (PathUtils.isEmpty(extraCaption))
		{
			setViewHidden(R.id.txtFileChooserExtraCaption, true);
		}
		else
		{
			setTextViewText(R.id.txtFileChooserExtraCaption, extraCaption);
		}
		folderNameView = (TextView) findViewById(R.id.txtFileSelFolderName);
		edtSearch.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Lowercased and trimmed so the name filter in refreshList can do a plain contains
				// test against lowercased names; every keystroke rebuilds the list.
				searchText = edtSearch.getText().toString().toLowerCase().trim();
				refreshList();
			}
		});
		
		fileList = (ListView) findViewById(R.id.fileList);
		fileList.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount)
			{
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}
		});
		
		fileList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
			{
				if (files != null && pos >= 0 && pos < files.length)
				{
					if (files[pos].isDirectory())
					{
						currentDir = files[pos];
						refreshList();
					}
					else if (!multiSelect)
					{
						File selected = files[pos];
						String filesDir = currentDir.getAbsolutePath();
						if (result != null)
						{
							result.list = new ArrayList<String>();
							result.index = 0;
							// With a search active the sibling list comes from
							// FileUtils.matchingPaths for the selected path and the wildcards, not
							// from the filtered rows; the index is the first case-insensitive path
							// match and stays 0 if none matches.
							if (searchText.length() != 0)
							{
								result.list =
									FileUtils.matchingPaths(selected.getAbsolutePath(),
										wildcards);
								for (int i = 0; i < result.list.size(); i++)
								{
									if (selected.getAbsolutePath().equalsIgnoreCase(result.list.get(i)))
									{
										result.index = i;
										break;
									}
								}
							}
							else
							{
								// Without a search the sibling list is every non-folder row in
								// display order; e.g. rows [folder a, x.mid, y.mid] with y.mid
								// picked give list [dir/x.mid, dir/y.mid] and index 1.
								for (int i = 0; i < entries.size(); i++)
								{
									if (entries.get(i).getIcon() != R.drawable.folder)
									{
										result.list.add(FileUtils.joinPath(filesDir,
											entries.get(i).getName()));
										if (selected.getName().equalsIgnoreCase(
											entries.get(i).getName()))
										{
											result.index = result.list.size() - 1;
										}
									}
								}
							}
							// Cleared so the caller sees a file pick and not a folder pick.
							folderResult = null;
							result.file = selected;
						}
						else
						{
							folderResult = null;
							Intent data = new Intent();
							data.putExtra("string", selected.getAbsolutePath());
							setResult(RESULT_OK, data);
						}
						finish();
					}
				}
			}
		});
		fileList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id)
			{
				// In multi-select mode long presses are consumed and do nothing.
				if (multiSelect)
				{
					return true;
				}
				if (files != null && pos >= 0 && pos < files.length)
				{
					if (!files[pos].isDirectory())
					{
						final File selected = files[pos];
						try
						{
							String[] items = new String[] { "Delete file", "Share file..."};
							// The dialog reports the chosen row in selection: 0 deletes the file
							// after a confirmation question and refreshes the list, 1 shares it.
							showListDialog(items, selected.getName(), new SelectionRunnable()
							{
								@Override
								public void run()
								{
									if (selection >= 0)
									{
										if (selection == 0)
										{
											showQuestionDialog("Delete file ?",
												"Delete the file " + selected.getName() + "?",
												new Runnable()
												{
													@Override
													public void run()
													{
														if (!selected.delete())
														{
															showError("Could not delete file!");
														}
														else
														{
															refreshList();
														}
													}
												}, null, true);
										}
										else if (selection == 1)
										{
											shareFiles(new File[]{selected});
										}
										else if (selection == 2)
										{
											final String parent = selected.getParent();
											showTextInput("Enter a new name for the file",
												FileUtils.getBaseName(selected.getAbsolutePath()),
												new ResultHolder()
												{
													@Override
													public void run()
													{
														String oldName = FileUtils.getFileName(selected.getAbsolutePath());
														text = PathUtils.applyName(text, oldName);
														if (!text.equals(""))
														{
															File file = new File(parent, text);
															if (!selected.renameTo(file))
															{
																showError("Could not rename file!");
															}
															else
															{
																refreshList();
															}
														}
													}
												}, new ResultHolder()
												{
													@Override
													public void run()
													{
														String oldName = FileUtils.getFileName(selected.getAbsolutePath());
														text = PathUtils.applyName(text, oldName);
														if (!text.equals(""))
														{
															String newPath =
																FileUtils.joinPath(parent, text);
															if (new File(newPath).exists())
															{
																UiHelper.showMessage(selection,
																	"A file named '" + text
																		+ "' already exists! Enter another name!");
																text = null;
															}
														}
														else
														{
															text = null;
														}
													}
												});
										}
									}
								}
							}, true);
						}
						catch (Exception e)
						{
						}
					}
					else
					{
						// Long-pressing a folder picks the folder itself, stored in folderResult
						// when set or else returned in the Intent; result is then nulled so the
						// caller sees no file pick.
						File selected = files[pos];
						//select folder
						if (folderResult != null)
						{
							folderResult.file = selected;
						}
						else
						{
							Intent data = new Intent();
							data.putExtra("string", selected.getAbsolutePath());
							setResult(RESULT_OK, data);
						}
						result = null;
						finish();
					}
				}
				return true;
			}
		});
		
		entries = new ArrayList<FileEntry>();
		adapter = new FileListAdapter(this, android.R.layout.simple_list_item_1, entries);
		fileList.setAdapter(adapter);
		adapter.sorted = multiSelect;
		fileList.setFastScrollEnabled(true);
		if (currentDir == null)
		{
			// With no folder remembered from earlier launches, browsing starts at external
			// storage.
			currentDir = Environment.getExternalStorageDirectory();
		}
		// Keeps the soft keyboard from opening for the search field when the form appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setTitle((PathUtils.isEmpty(title)) ? "Select a file:" : title);
		try {
			final View contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
			contentView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						Rect r = new Rect();
						contentView.getWindowVisibleDisplayFrame(r);
						// The keyboard height is the root view height minus the visible frame
						// height; e.g. root 1920 and visible frame 1100 give 820, above the 100
						// threshold, so the up button is hidden until the keyboard closes.
						int screenHeight = contentView.getRootView().getHeight();

						// hide the up button while the soft keyboard is shown
						int keypadHeight = screenHeight - (r.bottom - r.top);
						if (keypadHeight > 100)
						{
							setUpContainerVisible(false);
						}
						else
						{
							setUpContainerVisible(listFitsScreen);
						}
					}
				});
		}
		catch (Exception e)
		{
		}
		refreshList();
	}
	
	
	public void navigateUpClick(View view)
	{
		if (currentDir != null)
		{
			// getParentFile returns null at the filesystem root, so navigation stops there.
			File parent = currentDir.getParentFile();
			if (parent != null)
			{
				currentDir = parent;
				refreshList();
			}
		}
	}
	
	
	boolean hasWildcards()
	{
		return (wildcards != null) && (wildcards.length > 0);
	}
	
	
	private void refreshList()
	{
		// With no wildcards every name is accepted, including dot names, and the search text is
		// ignored; otherwise dot names are dropped, folders are shown only while the search is
		// empty, and files must match an extension and contain the search text.
		String[] names = currentDir.list(new FilenameFilter()
		{
			public boolean accept(File dir, String name)
			{
				if (!hasWildcards())
				{
					return true;
				}
				File file = new File(dir.getAbsolutePath() + "/" + name);
				if (name.startsWith("."))
				{
					return false;
				}
				if (file.isDirectory())
				{
					return searchText.length() == 0;
				}
				return FileUtils.matchesAny(name, wildcards)
					&& ((searchText.length() == 0) || name.toLowerCase().contains(searchText));
			}
		});
		// File.list returns null when the folder cannot be read or is not a directory; an empty
		// array shows an empty list instead of failing below.
		if (names == null)
		{
			names = new String[0];
		}
		entries.clear();
		int fileCount = 0;
		files = new File[names.length];
		for (int i = 0; i < names.length; i++)
		{
			File item = new File(currentDir, names[i]);
			boolean isDir = item.isDirectory();
			if (!isDir)
			{
				fileCount++;
			}
			entries.add(new FileItem((isDir ? R.drawable.folder : R.drawable.document),
				names[i], isDir, item.getAbsolutePath()));
		}
		// Sorting happens after files was sized but before it is filled, so the loop below fills
		// files in displayed order.
		Collections.sort(entries, new Comparator<FileEntry>()
		{
			@Override
			public int compare(FileEntry lhs, FileEntry rhs)
			{
				return compareEntries(lhs, rhs);
			}
			
			public int compareEntries(FileEntry entry1, FileEntry entry2)
			{
				return getSortKey(entry1).compareToIgnoreCase(getSortKey(entry2));
			}
			
			// folders sort before files
			String getSortKey(FileEntry entry)
			{
				if (entry.getIcon() == R.drawable.folder)
				{
					// The "000" prefix puts folders before files under a case-insensitive compare:
					// folder zeta keys as 000zeta and sorts ahead of file alpha because '0'
					// precedes 'a'.
					return "000" + entry.getName();
				}
				return entry.getName();
			}
		});
		for (int i = 0; i < names.length; i++)
		{
			files[i] = new File(currentDir, entries.get(i).getName());
		}
		// The header shows the folder path, the count of non-folder entries and, when wildcards
		// are set, the extensions joined with commas.
		folderNameView.setText(currentDir.getAbsolutePath() + " (" + fileCount
			+ (!hasWildcards() ? "" : " '*" + PathUtils.join(wildcards, ",") + "'") + " files)");
		adapter.notifyDataSetChanged();
		final String[] sortedNames = names;
		// Run 200 ms later so the ListView has laid out the new rows before its visible positions
		// are read; listFitsScreen is true only when every row is on screen, and the list is
		// scrolled back to the top.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				int visibleCount = fileList.getLastVisiblePosition() - fileList.getFirstVisiblePosition() + 1;
				listFitsScreen = (sortedNames.length == visibleCount);
				setUpContainerVisible(listFitsScreen);
				if (sortedNames.length > 0)
				{
					fileList.setSelection(0);
				}
			}
		}, 200);
	}
	
	
	private void setUpContainerVisible(boolean visible)
	{
		upContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	
	@Override
	public void onBackPressed()
	{
		if (multiSelect)
		{
			// On back in multi-select mode every adapter item path is handed back through
			// result.list; each item is cast to FileItem.
			ArrayList<FileEntry> allItems = adapter.getItems();
			result.list = new ArrayList<String>();
			Iterator<FileEntry> it = allItems.iterator();
			while (it.hasNext())
			{
				FileItem item = (FileItem) it.next();
				result.list.add(item.path);
			}
		}
		else
		{
			if (result != null)
			{
				// Index -1 and a null file tell the caller that nothing was picked.
				result.index = -1;
				result.file = null;
			}
		}
		super.onBackPressed();
	}
	
	
	@Override
	public void onDestroy()
	{
		extraCaption = "";
		folderResult = null;
		multiSelect = false;
		super.onDestroy();
	}
	
	
	public void clearClick(View view)
	{
		// Changing the text fires onTextChanged, which resets searchText and refreshes the list.
		edtSearch.setText("");
	}
}
