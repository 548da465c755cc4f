/*
 * Escapes a string for use in a JSON string literal. One regex scans for quotes, backslashes,
 * slashes and control characters, and each match is replaced with its escape sequence.
 */
package app.common;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A utility class for escaping a string so that it can be safely placed inside a double-quoted literal in
 * JSON.
 *
 */
public final class JsonEscaper
{
	private static final Pattern BACKSLASH_PATTERN = Pattern.compile("\\\\.");
	private static final Pattern ESCAPE_CHARS_PATTERN = Pattern.compile("[\\\\\"/\b\f\n\r\t\\x00-\\x1F]");

	public static String escape(String input)
	{
		if(TextUtils.isEmpty(input))
		{
			return input;
		}

		Matcher escapeCharsMatcher = ESCAPE_CHARS_PATTERN.matcher(input);

		// Created only at the first match, so input with nothing to escape comes back as the same
		// instance, uncopied.
		StringBuffer buffer = null;

		while(escapeCharsMatcher.find())
		{
			if(buffer == null)
			{
				buffer = new StringBuffer();
			}

			switch(escapeCharsMatcher.group().charAt(0))
			{
				case '\"':
					// appendReplacement treats backslash as an escape in its replacement text, so
					// every backslash meant for the output is doubled here.
					escapeCharsMatcher.appendReplacement(buffer, "\\\\\\\"");
					break;

				case '\\':
					escapeCharsMatcher.appendReplacement(buffer, "\\\\\\\\");
					break;

				case '/':
					escapeCharsMatcher.appendReplacement(buffer, "\\\\/");
					break;

				case '\b':
					escapeCharsMatcher.appendReplacement(buffer, "\\\\b");
					break;

				case '\f':
					escapeCharsMatcher.appendReplacement(buffer, "\\\\f");
					break;

				case '\n':
					escapeCharsMatcher.appendReplacement(buffer, "\\\\n");
					break;

				case '\r':
					escapeCharsMatcher.appendReplacement(buffer, "\\\\r");
					break;

				case '\t':
					escapeCharsMatcher.appendReplacement(buffer, "\\\\t");
					break;

				default:
					escapeCharsMatcher.appendReplacement(buffer, String.format("\\\\u%04x", (int) escapeCharsMatcher.group().charAt(0)));
					break;
			}
		}

		if(buffer == null)
		{
			return input;
		}
		else
		{
			escapeCharsMatcher.appendTail(buffer);
			return buffer.toString();
		}
	}
}
