package app.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Reads what ParcelWriter writes. Every field read leaves the position at the field's start plus
 * its declared length, whatever the payload used.
 */
public final class ParcelReader
{
	public static class ParseException extends RuntimeException
	{
		public ParseException(String message, Parcel parcel)
		{
			super(message + " (position " + parcel.dataPosition() + " of " + parcel.dataSize() + ")");
		}
	}

	/**
	 * Reads a block's size and returns the position where the block ends.
	 */
	public static int readHeaderEnd(Parcel parcel)
	{
		int size = parcel.readInt();
		int end = parcel.dataPosition() + size;
		if(size < 0 || end > parcel.dataSize())
		{
			throw new ParseException("Size read is invalid: " + size, parcel);
		}
		return end;
	}

	public static int readFieldHeader(Parcel parcel)
	{
		return parcel.readInt();
	}

	public static int getFieldId(int header)
	{
		return header & 0xFFFF;
	}

	public static int readInt(Parcel parcel, int header)
	{
		int end = fieldEnd(parcel, header);
		int value = parcel.readInt();
		parcel.setDataPosition(end);
		return value;
	}

	public static long readLong(Parcel parcel, int header)
	{
		int end = fieldEnd(parcel, header);
		long value = parcel.readLong();
		parcel.setDataPosition(end);
		return value;
	}

	public static boolean readBoolean(Parcel parcel, int header)
	{
		return readInt(parcel, header) != 0;
	}

	/**
	 * An empty field reads as null.
	 */
	public static String readString(Parcel parcel, int header)
	{
		int end = fieldEnd(parcel, header);
		String value = parcel.dataPosition() == end ? null : parcel.readString();
		parcel.setDataPosition(end);
		return value;
	}

	public static <T> T readParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator)
	{
		int end = fieldEnd(parcel, header);
		T value = parcel.dataPosition() == end ? null : creator.createFromParcel(parcel);
		parcel.setDataPosition(end);
		return value;
	}

	public static <T> ArrayList<T> readList(Parcel parcel, int header, Parcelable.Creator<T> creator)
	{
		int end = fieldEnd(parcel, header);
		if(parcel.dataPosition() == end)
		{
			return null;
		}
		int count = parcel.readInt();
		ArrayList<T> list = new ArrayList<T>(count);
		for(int i = 0; i < count; i++)
		{
			list.add(creator.createFromParcel(parcel));
		}
		parcel.setDataPosition(end);
		return list;
	}

	public static void skipField(Parcel parcel, int header)
	{
		parcel.setDataPosition(fieldEnd(parcel, header));
	}

	/**
	 * Reads the separate length int of a long field, and returns where the field ends.
	 */
	private static int fieldEnd(Parcel parcel, int header)
	{
		int size = header >>> 16;
		if(size == ParcelWriter.LONG_FIELD)
		{
			size = parcel.readInt();
		}
		int end = parcel.dataPosition() + size;
		if(size < 0 || end > parcel.dataSize())
		{
			throw new ParseException("Field " + getFieldId(header) + " runs past the data: " + size, parcel);
		}
		return end;
	}

	// The names UserAddressCreator uses.

	public static int readSize(Parcel parcel)
	{
		return readHeaderEnd(parcel);
	}

	public static int readHeader(Parcel parcel)
	{
		return readFieldHeader(parcel);
	}
}
