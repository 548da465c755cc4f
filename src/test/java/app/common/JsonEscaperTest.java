/*
 * Checks that JsonEscaper.escape puts a backslash before the quote, the backslash, the slash and
 * five control characters, and returns an input that needs no escaping as the same instance.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonEscaperTest
{
	@Test
	public void escapesEachSpecialCharacterAndReturnsPlainTextAsIs()
	{
		assertEquals("a\\\"b\\\\c\\/d\\be\\ff\\ng\\rh\\ti", JsonEscaper.escape("a\"b\\c/d\be\ff\ng\rh\ti"));
		String plain = "plain text";
		assertSame(plain, JsonEscaper.escape(plain));
	}
}
