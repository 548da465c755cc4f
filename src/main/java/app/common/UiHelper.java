package app.common;

/**
 * The activity in front, for messages from code that has none at hand.
 */
public class UiHelper
{
	public static BaseActivity activity;

	/**
	 * Shows message as a short toast; code is the caller's own and not shown.
	 */
	public static void showMessage(int code, String message)
	{
		activity.showShortToast(message);
	}
}
