/*
 * Immutable holder for an ad unit id, a request id, a JSON payload and a label string. The label
 * is copied from a field of the response object at construction, and that object is not kept.
 */
package app.common;

import com.google.android.gms.internal.ev;

import org.json.JSONObject;

public final class ServerResponse
{
	private final String adUnitId;

	private final String label;

	private final String requestId;

	private final JSONObject payload;

	public ServerResponse(String adUnitId, ev response, String requestId, JSONObject payload)
	{
		this.label = response.ˋ;
		this.payload = payload;
		this.adUnitId = adUnitId;
		this.requestId = requestId;
	}

	public String getRequestId()
	{
		return requestId;
	}

	public String getLabel()
	{
		return label;
	}

	public JSONObject getPayload()
	{
		return payload;
	}

	public String getAdUnitId()
	{
		return adUnitId;
	}
}
