package app.common;

/**
 * A int that a callee can fill in for its caller.
 */
public class IntHolder
{
	public int value;

	public IntHolder(int value)
	{
		this.value = value;
	}
}
