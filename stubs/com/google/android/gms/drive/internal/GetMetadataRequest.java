// Stand-in for a Google Play services internal class (not served here): a plain Parcelable
// holder with only the members the app.common Parcel creators use.
package com.google.android.gms.drive.internal;

import android.os.Parcel;
import android.os.Parcelable;

import app.common.GetMetadataRequestCreator;

import com.google.android.gms.drive.DriveId;

public class GetMetadataRequest implements Parcelable
{
	@SuppressWarnings("unchecked")
	public static final Parcelable.Creator<GetMetadataRequest> CREATOR = new GetMetadataRequestCreator();

	public final int ˊ;
	public final DriveId ˋ;

	public GetMetadataRequest(int versionCode, DriveId driveId)
	{
		this.ˊ = versionCode;
		this.ˋ = driveId;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		GetMetadataRequestCreator.writeRequest(this, parcel, flags);
	}
}
