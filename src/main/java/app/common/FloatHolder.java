package app.common;

/**
 * A float that a callee can fill in for its caller.
 */
public class FloatHolder
{
	public float value;

	public FloatHolder(float value)
	{
		this.value = value;
	}
}
