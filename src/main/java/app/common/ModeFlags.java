package app.common;

/**
 * The main screen's settings that the engine and the export read; MainActivity loads and saves
 * them.
 */
public class ModeFlags
{
	public static String exportDir = "";
	public static String midiPath = "";
	public static String soundfontPath = "";
	public static String soundfontName = "";
	public static int sfVolume = 80;
	public static boolean speedInPercent = true;
	public static int bitrate = 192;
	public static int oggQuality = 5;
	public static String exportType = "";
	public static String oggQualityType = "";
}
