// Stand-in for a Google Play services class (not served here): a minimal Parcelable that the
// app.common Parcel creators nest; it holds one id, written with the Parcel's own methods.
package com.google.android.gms.games.snapshot;

import android.os.Parcel;
import android.os.Parcelable;

public class SnapshotMetadataEntity implements Parcelable
{
	public static final Parcelable.Creator<SnapshotMetadataEntity> CREATOR = new Parcelable.Creator<SnapshotMetadataEntity>()
	{
		@Override
		public SnapshotMetadataEntity createFromParcel(Parcel parcel)
		{
			return new SnapshotMetadataEntity(parcel.readString());
		}

		@Override
		public SnapshotMetadataEntity[] newArray(int size)
		{
			return new SnapshotMetadataEntity[size];
		}
	};

	public final String id;

	public SnapshotMetadataEntity(String id)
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
