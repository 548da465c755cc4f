package app.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Writes an object as a sized block of numbered fields. A field header holds the field id in its
 * low 16 bits and the payload length in its high 16 bits; LONG_FIELD there means the length
 * follows as a separate int (used for strings, nested objects and lists).
 */
public final class ParcelWriter
{
	static final int LONG_FIELD = 0xFFFF;

	/**
	 * Writes a size placeholder and returns its position for endHeader.
	 */
	public static int beginHeader(Parcel parcel)
	{
		int start = parcel.dataPosition();
		parcel.writeInt(0);
		return start;
	}

	/**
	 * Writes the size of everything after the placeholder at start.
	 */
	public static void endHeader(Parcel parcel, int start)
	{
		int end = parcel.dataPosition();
		parcel.setDataPosition(start);
		parcel.writeInt(end - start - 4);
		parcel.setDataPosition(end);
	}

	public static void write(Parcel parcel, int id, int value)
	{
		parcel.writeInt(4 << 16 | id);
		parcel.writeInt(value);
	}

	public static void write(Parcel parcel, int id, long value)
	{
		parcel.writeInt(8 << 16 | id);
		parcel.writeLong(value);
	}

	public static void write(Parcel parcel, int id, boolean value)
	{
		write(parcel, id, value ? 1 : 0);
	}

	/**
	 * A null value is written as an empty field when writeNull is set, else left out.
	 */
	public static void write(Parcel parcel, int id, String value, boolean writeNull)
	{
		if(value == null && !writeNull)
		{
			return;
		}
		int start = beginField(parcel, id);
		if(value != null)
		{
			parcel.writeString(value);
		}
		endHeader(parcel, start);
	}

	public static void write(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull)
	{
		if(value == null && !writeNull)
		{
			return;
		}
		int start = beginField(parcel, id);
		if(value != null)
		{
			value.writeToParcel(parcel, flags);
		}
		endHeader(parcel, start);
	}

	/**
	 * The payload is the element count, then each element as written by its writeToParcel.
	 */
	public static void writeList(Parcel parcel, int id, List<? extends Parcelable> list, boolean writeNull)
	{
		if(list == null && !writeNull)
		{
			return;
		}
		int start = beginField(parcel, id);
		if(list != null)
		{
			parcel.writeInt(list.size());
			for(Parcelable item : list)
			{
				item.writeToParcel(parcel, 0);
			}
		}
		endHeader(parcel, start);
	}

	private static int beginField(Parcel parcel, int id)
	{
		parcel.writeInt(LONG_FIELD << 16 | id);
		return beginHeader(parcel);
	}

	// The names UserAddressCreator uses.

	public static void writeInt(Parcel parcel, int id, int value)
	{
		write(parcel, id, value);
	}

	public static void writeBoolean(Parcel parcel, int id, boolean value)
	{
		write(parcel, id, value);
	}

	public static void writeString(Parcel parcel, int id, String value, boolean writeNull)
	{
		write(parcel, id, value, writeNull);
	}

	public static void finishHeader(Parcel parcel, int start)
	{
		endHeader(parcel, start);
	}
}
