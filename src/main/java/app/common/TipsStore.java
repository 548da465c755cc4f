package app.common;

/**
 * Keeps the user's tips as one string in the settings.
 */
public interface TipsStore
{
	String serialize();

	void deserialize(String data) throws Exception;
}
