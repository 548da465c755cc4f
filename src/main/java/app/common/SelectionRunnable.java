package app.common;

/**
 * Runs when a list dialog closes: selectedIndex (also under the name selection) is the chosen
 * row, or -1 when the dialog was dismissed, and selectedValue is its text.
 */
public abstract class SelectionRunnable implements Runnable
{
	public int selectedIndex = -1;
	public int selection = -1;
	public String selectedValue;
}
