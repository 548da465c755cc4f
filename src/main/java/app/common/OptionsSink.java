package app.common;

/**
 * Takes the options a listener maps from a request.
 */
public interface OptionsSink
{
	void setTransparentBackground(boolean transparent);
}
