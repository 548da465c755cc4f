package app.common;

/**
 * The message of a failed step, handed from a task to whoever shows it.
 */
public class ErrorHolder
{
	public String message;

	public ErrorHolder(String message)
	{
		this.message = message;
	}
}
