/*
 * Converts ExtendedGameEntity objects to and from a Parcel as numbered fields. writeEntity writes
 * each value under a field id. readEntity reads fields by id until it reaches the block end and
 * then builds the entity from what it found. createFromParcel and newArray fulfil the
 * Parcelable.Creator contract by forwarding to readEntity and createArray. The ids written here
 * must match the case labels read, since a value is only recovered by the case with its id.
 */
package app.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.GameEntity;
import com.google.android.gms.games.internal.game.ExtendedGameEntity;
import com.google.android.gms.games.internal.game.GameBadgeEntity;
import com.google.android.gms.games.snapshot.SnapshotMetadataEntity;

import java.util.ArrayList;

public class ExtendedGameEntityCreator implements Parcelable.Creator{

    public ExtendedGameEntityCreator() {
    }

    public static void writeEntity(ExtendedGameEntity entity, Parcel parcel, int flags) {
        // The position returned here is passed to endHeader after the last field, so every field
        // must be written between these two calls.
        int headerStart = ParcelWriter.beginHeader(parcel);
        ParcelWriter.write(parcel, 1, entity.ˉ(), flags, false);
        // Field 1000 is written out of numeric order, which is harmless because readEntity matches
        // each field by its id, not by its position.
        ParcelWriter.write(parcel, 1000, entity.ˈ());
        ParcelWriter.write(parcel, 2, entity.ˏ());
        ParcelWriter.write(parcel, 3, entity.ᐝ());
        ParcelWriter.write(parcel, 4, entity.ʻ());
        ParcelWriter.write(parcel, 5, entity.ʼ());
        ParcelWriter.write(parcel, 6, entity.ʽ());
        ParcelWriter.write(parcel, 7, entity.ͺ(), false);
        ParcelWriter.write(parcel, 8, entity.ι());
        ParcelWriter.write(parcel, 9, entity.ʾ(), false);
        // Field 10 is written as a list and read back element by element with
        // GameBadgeEntity.CREATOR.
        ParcelWriter.writeList(parcel, 10, entity.ˎ(), false);
        ParcelWriter.write(parcel, 11, entity.ʿ(), flags, false);
        ParcelWriter.endHeader(parcel, headerStart);
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return readEntity(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public ExtendedGameEntity readEntity(Parcel parcel) {
        int end = ParcelReader.readHeaderEnd(parcel);
        // Any field absent from the parcel keeps its default here: zero, false or null.
        int versionCode = 0;
        GameEntity game = null;
        int secondInt = 0;
        boolean flag = false;
        int fourthInt = 0;
        long firstLong = 0L;
        long secondLong = 0L;
        String firstString = null;
        long thirdLong = 0L;
        String secondString = null;
        ArrayList badges = null;
        SnapshotMetadataEntity snapshot = null;

        while(parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            switch(ParcelReader.getFieldId(header)) {
            case 1:
                game = ParcelReader.readParcelable(parcel, header, GameEntity.CREATOR);
                break;
            case 2:
                secondInt = ParcelReader.readInt(parcel, header);
                break;
            case 3:
                flag = ParcelReader.readBoolean(parcel, header);
                break;
            case 4:
                fourthInt = ParcelReader.readInt(parcel, header);
                break;
            case 5:
                firstLong = ParcelReader.readLong(parcel, header);
                break;
            case 6:
                secondLong = ParcelReader.readLong(parcel, header);
                break;
            case 7:
                firstString = ParcelReader.readString(parcel, header);
                break;
            case 8:
                thirdLong = ParcelReader.readLong(parcel, header);
                break;
            case 9:
                secondString = ParcelReader.readString(parcel, header);
                break;
            case 10:
                badges = ParcelReader.readList(parcel, header, GameBadgeEntity.CREATOR);
                break;
            case 11:
                snapshot = ParcelReader.readParcelable(parcel, header, SnapshotMetadataEntity.CREATOR);
                break;
            case 1000:
                versionCode = ParcelReader.readInt(parcel, header);
                break;
            // Unknown ids are skipped rather than rejected, so a parcel carrying extra fields
            // still reads.
            default:
                ParcelReader.skipField(parcel, header);
            }
        }

        // The loop stops once the position reaches or passes end; a position past end means a
        // field read beyond the block, and ParseException is thrown instead of returning a partial
        // entity.
        if(parcel.dataPosition() != end) {
            throw new ParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        } else {
            return new ExtendedGameEntity(versionCode, game, secondInt, flag, fourthInt, firstLong, secondLong, firstString, thirdLong, secondString, badges, snapshot);
        }
    }

    public ExtendedGameEntity[] createArray(int size) {
        return new ExtendedGameEntity[size];
    }
}
