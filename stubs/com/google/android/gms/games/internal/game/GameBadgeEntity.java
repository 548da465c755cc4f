// Stand-in for a Google Play services internal class (not served here): a plain Parcelable
// holder with only the members the app.common Parcel creators use.
package com.google.android.gms.games.internal.game;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.common.GameBadgeEntityCreator;

public class GameBadgeEntity implements Parcelable
{
	@SuppressWarnings("unchecked")
	public static final Parcelable.Creator<GameBadgeEntity> CREATOR = new GameBadgeEntityCreator();

	private final int versionCode;
	private final int value;
	private final String firstText;
	private final String secondText;
	private final Uri uri;

	public GameBadgeEntity(int versionCode, int value, String firstText, String secondText, Uri uri)
	{
		this.versionCode = versionCode;
		this.value = value;
		this.firstText = firstText;
		this.secondText = secondText;
		this.uri = uri;
	}

	public int e_()
	{
		return value;
	}

	public int ʻ()
	{
		return versionCode;
	}

	public String ˎ()
	{
		return firstText;
	}

	public String ˏ()
	{
		return secondText;
	}

	public Uri ᐝ()
	{
		return uri;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		GameBadgeEntityCreator.writeEntity(this, parcel, flags);
	}
}
