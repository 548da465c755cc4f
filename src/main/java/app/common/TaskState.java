package app.common;

/**
 * One half of a background task: the background half sets success, warning and error, and
 * BaseActivity.runInBackground hands them to the completion half, which reads them.
 */
public abstract class TaskState implements Runnable
{
	public boolean success;
	public boolean warning;
	public ErrorHolder error = new ErrorHolder("");
}
