// Stand-in for a Google Play services class (not served here): a minimal Parcelable that the
// app.common Parcel creators nest; it holds one id, written with the Parcel's own methods.
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

public class DriveId implements Parcelable
{
	public static final Parcelable.Creator<DriveId> CREATOR = new Parcelable.Creator<DriveId>()
	{
		@Override
		public DriveId createFromParcel(Parcel parcel)
		{
			return new DriveId(parcel.readString());
		}

		@Override
		public DriveId[] newArray(int size)
		{
			return new DriveId[size];
		}
	};

	public final String id;

	public DriveId(String id)
	{
		this.id = id;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeString(id);
	}
}
