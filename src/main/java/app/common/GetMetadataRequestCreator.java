/*
 * Parcels GetMetadataRequest objects as two numbered fields: an int under id 1 and a DriveId under
 * id 2. readRequest rebuilds the request from whichever fields are present and rejects a read that
 * runs past the block end.
 */
package app.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.internal.GetMetadataRequest;

public class GetMetadataRequestCreator implements Parcelable.Creator{

    public GetMetadataRequestCreator() {
    }

    public static void writeRequest(GetMetadataRequest request, Parcel parcel, int flags) {
        int headerStart = ParcelWriter.beginHeader(parcel);
        ParcelWriter.write(parcel, 1, request.ˊ);
        ParcelWriter.write(parcel, 2, request.ˋ, flags, false);
        ParcelWriter.endHeader(parcel, headerStart);
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return readRequest(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public GetMetadataRequest readRequest(Parcel parcel) {
        int end = ParcelReader.readHeaderEnd(parcel);
        int versionCode = 0;
        DriveId driveId = null;
        // Both fields are optional on read: a missing id 1 gives version code 0, and a missing id
        // 2 gives a null DriveId.
        while(parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            switch(ParcelReader.getFieldId(header)) {
            case 1:
                versionCode = ParcelReader.readInt(parcel, header);
                break;
            case 2:
                driveId = ParcelReader.readParcelable(parcel, header, DriveId.CREATOR);
                break;
            // Unrecognised field ids are skipped so the loop can still reach end.
            default:
                ParcelReader.skipField(parcel, header);
            }
        }

        if(parcel.dataPosition() != end) {
            throw new ParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        } else {
            return new GetMetadataRequest(versionCode, driveId);
        }
    }

    /**
     * Backs newArray and returns an array of the given size holding only nulls.
     */
    public GetMetadataRequest[] createArray(int size) {
        return new GetMetadataRequest[size];
    }
}
