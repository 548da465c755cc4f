/*
 * Checks small value types: the transparent-background option listener, the ServerResponse
 * accessors, the StringKeyedValue fields, and RunnableItem with and without a runnable.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.android.gms.internal.ev;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryValuesTest
{
	@Test
	public void transparentBackgroundOnlyOnOne()
	{
		final List<Boolean> set = new ArrayList<Boolean>();
		TransparentBackgroundListener listener = new TransparentBackgroundListener(new OptionsSink()
		{
			@Override
			public void setTransparentBackground(boolean transparent)
			{
				set.add(transparent);
			}
		});
		// Only the string "1" turns the background transparent; "0", "true", a null value and a
		// missing key each give false, and every call reaches the sink, five in all.
		for(String value : new String[] {"1", "0", "true", null})
		{
			listener.onOptions(new RequestInfo(), Collections.singletonMap("transparentBackground", value));
		}
		listener.onOptions(new RequestInfo(), Collections.<String, String>emptyMap());
		assertEquals(Arrays.asList(true, false, false, false, false), set);
	}

	@Test
	public void serverResponseKeepsItsParts()
	{
		ev response = new ev();
		// getLabel is expected to return what was set in the response's ˋ field, and getPayload is
		// expected to return the same JSONObject instance.
		response.ˋ = "label";
		JSONObject payload = new JSONObject();
		ServerResponse r = new ServerResponse("unit", response, "request", payload);
		assertEquals("unit", r.getAdUnitId());
		assertEquals("label", r.getLabel());
		assertEquals("request", r.getRequestId());
		assertSame(payload, r.getPayload());
	}

	@Test
	public void keyedValueAndRunnableItem()
	{
		StringKeyedValue kv = new StringKeyedValue("key", 3);
		assertEquals("key", kv.key);
		assertEquals(3, kv.value);

		final int[] runs = {0};
		new RunnableItem(0, "item", new Runnable()
		{
			@Override
			public void run()
			{
				runs[0]++;
			}
		}).execute();
		// An item with no runnable runs nothing, so the count stays at 1.
		new RunnableItem(0, "none", null).execute();
		assertEquals(1, runs[0]);
	}
}
