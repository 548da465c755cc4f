package app.common;

/**
 * A callback that receives a text, such as a progress line or an entered name, in text.
 */
public abstract class ResultHolder implements Runnable
{
	public String text;
}
