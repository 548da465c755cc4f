/*
 * Reads and writes GameBadgeEntity values as numbered Parcel fields, with writeEntity and
 * readEntity sharing field ids 1 to 4 and 1000. The Creator methods forward to readEntity and
 * createArray when Android unparcels the type.
 */
package app.common;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.internal.game.GameBadgeEntity;

public class GameBadgeEntityCreator implements Parcelable.Creator {

     public GameBadgeEntityCreator() {
     }

     public static void writeEntity(GameBadgeEntity entity, Parcel parcel, int flags) {
          int headerStart = ParcelWriter.beginHeader(parcel);
          ParcelWriter.write(parcel, 1, entity.e_());
          ParcelWriter.write(parcel, 1000, entity.ʻ());
          ParcelWriter.write(parcel, 2, entity.ˎ(), false);
          ParcelWriter.write(parcel, 3, entity.ˏ(), false);
          // Field 4 is written as a parcelable with the caller's flags and read back through
          // Uri.CREATOR.
          ParcelWriter.write(parcel, 4, entity.ᐝ(), flags, false);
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

     public GameBadgeEntity readEntity(Parcel parcel) {
          int end = ParcelReader.readHeaderEnd(parcel);
          // Fields missing from the parcel leave these at 0 or null when the entity is built.
          int versionCode = 0;
          int value = 0;
          String firstText = null;
          String secondText = null;
          Uri uri = null;

          while(parcel.dataPosition() < end) {
               int header = ParcelReader.readFieldHeader(parcel);
               switch(ParcelReader.getFieldId(header)) {
               case 1:
                    value = ParcelReader.readInt(parcel, header);
                    break;
               case 2:
                    firstText = ParcelReader.readString(parcel, header);
                    break;
               case 3:
                    secondText = ParcelReader.readString(parcel, header);
                    break;
               case 4:
                    uri = ParcelReader.readParcelable(parcel, header, Uri.CREATOR);
                    break;
               case 1000:
                    versionCode = ParcelReader.readInt(parcel, header);
                    break;
               // Ids other than 1 to 4 and 1000 are skipped, so extra fields in the parcel do not
               // stop reading.
               default:
                    ParcelReader.skipField(parcel, header);
               }
          }

          // Landing past end means a field overran this object's block, which is reported as
          // ParseException rather than returning the entity.
          if(parcel.dataPosition() != end) {
               throw new ParcelReader.ParseException("Overread allowed size end=" + end, parcel);
          } else {
               return new GameBadgeEntity(versionCode, value, firstText, secondText, uri);
          }
     }

     public GameBadgeEntity[] createArray(int size) {
          return new GameBadgeEntity[size];
     }
}
