// Stand-in for a Google Play services internal class (not served here): a plain Parcelable
// holder with only the members the app.common Parcel creators use.
package com.google.android.gms.identity.intents.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.common.UserAddressCreator;

public class UserAddress implements Parcelable
{
	@SuppressWarnings("unchecked")
	public static final Parcelable.Creator<UserAddress> CREATOR = new UserAddressCreator();

	private final int versionCode;
	public final String ˊ;
	public final String ˋ;
	public final String ˎ;
	public final String ˏ;
	public final String ᐝ;
	public final String ʻ;
	public final String ʼ;
	public final String ʽ;
	public final String ͺ;
	public final String ι;
	public final String ʾ;
	public final String ʿ;
	public final boolean ˈ;
	public final String ˉ;
	public final String ˌ;

	// The arguments after versionCode are fields 2 to 16 in order.
	public UserAddress(int versionCode, String s2, String s3, String s4, String s5, String s6, String s7, String s8, String s9, String s10, String s11, String s12, String s13, boolean flag14, String s15, String s16)
	{
		this.versionCode = versionCode;
		this.ˊ = s2;
		this.ˋ = s3;
		this.ˎ = s4;
		this.ˏ = s5;
		this.ᐝ = s6;
		this.ʻ = s7;
		this.ʼ = s8;
		this.ʽ = s9;
		this.ͺ = s10;
		this.ι = s11;
		this.ʾ = s12;
		this.ʿ = s13;
		this.ˈ = flag14;
		this.ˉ = s15;
		this.ˌ = s16;
	}

	public int ˊ()
	{
		return versionCode;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		UserAddressCreator.writeToParcel(this, parcel, flags);
	}
}
