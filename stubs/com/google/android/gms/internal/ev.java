// Stand-in for a Google Play services internal class (not served here): a server response of
// which app.common.ServerResponse reads only the label field.
package com.google.android.gms.internal;

public class ev
{
	public String ˋ;
}
