package app.common;

/**
 * A long that a callee can fill in for its caller.
 */
public class LongHolder
{
	public long value;

	public LongHolder(long value)
	{
		this.value = value;
	}
}
