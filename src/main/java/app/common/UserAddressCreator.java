/*
 * Writes a UserAddress into a Parcel as numbered fields and rebuilds one from such a Parcel, also
 * acting as its Parcelable.Creator. writeToParcel writes fields 1 to 16 between beginHeader and
 * finishHeader, and readFromParcel reads them back by id. The ids and value types in the two
 * methods must therefore stay matched. createFromParcel and newArray only delegate to the typed
 * methods.
 */
package app.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.identity.intents.model.UserAddress;

public class UserAddressCreator implements Parcelable.Creator
{
	public static void writeToParcel(UserAddress userAddress, Parcel parcel, int flags)
	{
		// The position returned here must be passed to finishHeader after the last field is
		// written.
		int start = ParcelWriter.beginHeader(parcel);
		// Field 1 is the only int and field 14 the only boolean; all other fields are strings.
		ParcelWriter.writeInt(parcel, 1, userAddress.ˊ());
		ParcelWriter.writeString(parcel, 2, userAddress.ˊ, false);
		ParcelWriter.writeString(parcel, 3, userAddress.ˋ, false);
		ParcelWriter.writeString(parcel, 4, userAddress.ˎ, false);
		ParcelWriter.writeString(parcel, 5, userAddress.ˏ, false);
		ParcelWriter.writeString(parcel, 6, userAddress.ᐝ, false);
		ParcelWriter.writeString(parcel, 7, userAddress.ʻ, false);
		ParcelWriter.writeString(parcel, 8, userAddress.ʼ, false);
		ParcelWriter.writeString(parcel, 9, userAddress.ʽ, false);
		ParcelWriter.writeString(parcel, 10, userAddress.ͺ, false);
		ParcelWriter.writeString(parcel, 11, userAddress.ι, false);
		ParcelWriter.writeString(parcel, 12, userAddress.ʾ, false);
		ParcelWriter.writeString(parcel, 13, userAddress.ʿ, false);
		ParcelWriter.writeBoolean(parcel, 14, userAddress.ˈ);
		ParcelWriter.writeString(parcel, 15, userAddress.ˉ, false);
		ParcelWriter.writeString(parcel, 16, userAddress.ˌ, false);
		ParcelWriter.finishHeader(parcel, start);
	}

	public Object createFromParcel(Parcel parcel)
	{
		return readFromParcel(parcel);
	}

	public Object[] newArray(int size)
	{
		return newAddressArray(size);
	}

	/**
	 * Reads the size as the end position, then reads fields until that position. Ids missing from
	 * the parcel leave their values null, 0 or false, so a parcel holding only fields 1 and 6
	 * yields null for every other string.
	 */
	public UserAddress readFromParcel(Parcel parcel)
	{
		boolean addressFlag = false;
		int versionCode = 0;
		int end = ParcelReader.readSize(parcel);
		String replyTo = null;
		String threadId = null;
		String sheetName = null;
		String createShortcut = null;
		String name = null;
		String address1 = null;
		String address2 = null;
		String address3 = null;
		String address4 = null;
		String address5 = null;
		String countryCode = null;
		String phoneNumber = null;
		String phoneNumber2 = null;
		String companyName = null;
		while(parcel.dataPosition() < end)
		{
			int header = ParcelReader.readHeader(parcel);
			switch(ParcelReader.getFieldId(header))
			{
				case 1:
					versionCode = ParcelReader.readInt(parcel, header);
					break;

				case 2:
					replyTo = ParcelReader.readString(parcel, header);
					break;

				case 3:
					threadId = ParcelReader.readString(parcel, header);
					break;

				case 4:
					sheetName = ParcelReader.readString(parcel, header);
					break;

				case 5:
					createShortcut = ParcelReader.readString(parcel, header);
					break;

				case 6:
					name = ParcelReader.readString(parcel, header);
					break;

				case 7:
					address1 = ParcelReader.readString(parcel, header);
					break;

				case 8:
					address2 = ParcelReader.readString(parcel, header);
					break;

				case 9:
					address3 = ParcelReader.readString(parcel, header);
					break;

				case 10:
					address4 = ParcelReader.readString(parcel, header);
					break;

				case 11:
					address5 = ParcelReader.readString(parcel, header);
					break;

				case 12:
					countryCode = ParcelReader.readString(parcel, header);
					break;

				case 13:
					phoneNumber = ParcelReader.readString(parcel, header);
					break;

				case 14:
					addressFlag = ParcelReader.readBoolean(parcel, header);
					break;

				case 15:
					phoneNumber2 = ParcelReader.readString(parcel, header);
					break;

				case 16:
					companyName = ParcelReader.readString(parcel, header);
					break;

				// Unknown ids are skipped rather than rejected, so a parcel with extra ids still
				// reads.
				default:
					ParcelReader.skipField(parcel, header);
					break;
			}
		}
		// Stopping anywhere but exactly at end means a field read ran past the declared size, so
		// the parse fails.
		if(parcel.dataPosition() != end)
		{
			throw new ParcelReader.ParseException("Overread allowed size end=" + end, parcel);
		}
		else
		{
			// Arguments follow field ids 1 to 16 in order.
			return new UserAddress(versionCode, replyTo, threadId, sheetName, createShortcut, name, address1, address2, address3, address4, address5, countryCode, phoneNumber, addressFlag, phoneNumber2, companyName);
		}
	}

	public UserAddress[] newAddressArray(int size)
	{
		return new UserAddress[size];
	}
}
