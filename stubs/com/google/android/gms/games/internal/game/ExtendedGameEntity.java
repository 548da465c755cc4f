// Stand-in for a Google Play services internal class (not served here): a plain Parcelable
// holder with only the members the app.common Parcel creators use.
package com.google.android.gms.games.internal.game;

import android.os.Parcel;
import android.os.Parcelable;

import app.common.ExtendedGameEntityCreator;

import com.google.android.gms.games.GameEntity;
import com.google.android.gms.games.snapshot.SnapshotMetadataEntity;

import java.util.ArrayList;

public class ExtendedGameEntity implements Parcelable
{
	@SuppressWarnings("unchecked")
	public static final Parcelable.Creator<ExtendedGameEntity> CREATOR = new ExtendedGameEntityCreator();

	private final int versionCode;
	private final GameEntity game;
	private final int secondInt;
	private final boolean flag;
	private final int fourthInt;
	private final long firstLong;
	private final long secondLong;
	private final String firstString;
	private final long thirdLong;
	private final String secondString;
	private final ArrayList<GameBadgeEntity> badges;
	private final SnapshotMetadataEntity snapshot;

	public ExtendedGameEntity(int versionCode, GameEntity game, int secondInt, boolean flag, int fourthInt, long firstLong, long secondLong, String firstString, long thirdLong, String secondString, ArrayList<GameBadgeEntity> badges, SnapshotMetadataEntity snapshot)
	{
		this.versionCode = versionCode;
		this.game = game;
		this.secondInt = secondInt;
		this.flag = flag;
		this.fourthInt = fourthInt;
		this.firstLong = firstLong;
		this.secondLong = secondLong;
		this.firstString = firstString;
		this.thirdLong = thirdLong;
		this.secondString = secondString;
		this.badges = badges;
		this.snapshot = snapshot;
	}

	public GameEntity ˉ()
	{
		return game;
	}

	public int ˈ()
	{
		return versionCode;
	}

	public int ˏ()
	{
		return secondInt;
	}

	public boolean ᐝ()
	{
		return flag;
	}

	public int ʻ()
	{
		return fourthInt;
	}

	public long ʼ()
	{
		return firstLong;
	}

	public long ʽ()
	{
		return secondLong;
	}

	public String ͺ()
	{
		return firstString;
	}

	public long ι()
	{
		return thirdLong;
	}

	public String ʾ()
	{
		return secondString;
	}

	public ArrayList<GameBadgeEntity> ˎ()
	{
		return badges;
	}

	public SnapshotMetadataEntity ʿ()
	{
		return snapshot;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		ExtendedGameEntityCreator.writeEntity(this, parcel, flags);
	}
}
