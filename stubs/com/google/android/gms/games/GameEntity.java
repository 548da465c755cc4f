// Stand-in for a Google Play services class (not served here): a minimal Parcelable that the
// app.common Parcel creators nest; it holds one id, written with the Parcel's own methods.
package com.google.android.gms.games;

import android.os.Parcel;
import android.os.Parcelable;

public class GameEntity implements Parcelable
{
	public static final Parcelable.Creator<GameEntity> CREATOR = new Parcelable.Creator<GameEntity>()
	{
		@Override
		public GameEntity createFromParcel(Parcel parcel)
		{
			return new GameEntity(parcel.readString());
		}

		@Override
		public GameEntity[] newArray(int size)
		{
			return new GameEntity[size];
		}
	};

	public final String id;

	public GameEntity(String id)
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
