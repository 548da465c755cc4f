/*
 * Round-trips several Parcelable entities through a Parcel and checks that their creators rebuild
 * every constructor argument. It then builds raw parcels with ParcelWriter to test the reader's
 * rules. Fields may come in any order, and unknown field ids are skipped. A field whose declared
 * length runs past its block, or past the parcel's data, raises ParcelReader.ParseException.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.internal.GetMetadataRequest;
import com.google.android.gms.games.GameEntity;
import com.google.android.gms.games.internal.game.ExtendedGameEntity;
import com.google.android.gms.games.internal.game.GameBadgeEntity;
import com.google.android.gms.games.snapshot.SnapshotMetadataEntity;
import com.google.android.gms.identity.intents.model.UserAddress;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelCreatorsTest
{
	/**
	 * Writes value, rewinds to the start and reads it back with creator; the length check shows
	 * that the creator consumed exactly what writeToParcel wrote, no more and no less.
	 */
	private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator)
	{
		Parcel parcel = Parcel.obtain();
		value.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		T read = creator.createFromParcel(parcel);
		assertEquals(parcel.dataSize(), parcel.dataPosition());
		parcel.recycle();
		return read;
	}

	@Test
	public void badgeAndExtendedGameKeepEveryField()
	{
		// The null fourth argument is expected back as null.
		GameBadgeEntity badge = roundTrip(new GameBadgeEntity(2, 7, "first", null, Uri.parse("content://x/1")), GameBadgeEntity.CREATOR);
		assertEquals(2, badge.ʻ());
		assertEquals(7, badge.e_());
		assertEquals("first", badge.ˎ());
		assertNull(badge.ˏ());
		assertEquals(Uri.parse("content://x/1"), badge.ᐝ());

		ArrayList<GameBadgeEntity> badges = new ArrayList<GameBadgeEntity>(Arrays.asList(
			new GameBadgeEntity(1, 1, "a", "b", null), new GameBadgeEntity(1, 2, "c", "d", null)));
		// The badge list and the nested entities are written inside the outer object, and 1L << 40
		// checks a long beyond the int range.
		ExtendedGameEntity game = roundTrip(new ExtendedGameEntity(3, new GameEntity("game"), 4, true, 5, 6L, 1L << 40, "s1", -8L, "s2", badges, new SnapshotMetadataEntity("snap")), ExtendedGameEntity.CREATOR);
		assertEquals(3, game.ˈ());
		assertEquals("game", game.ˉ().id);
		assertEquals(4, game.ˏ());
		assertTrue(game.ᐝ());
		assertEquals(5, game.ʻ());
		assertEquals(6L, game.ʼ());
		assertEquals(1L << 40, game.ʽ());
		assertEquals("s1", game.ͺ());
		assertEquals(-8L, game.ι());
		assertEquals("s2", game.ʾ());
		assertEquals(2, game.ˎ().size());
		// The values of the second badge show that the list keeps its order.
		assertEquals("d", game.ˎ().get(1).ˏ());
		assertEquals(2, game.ˎ().get(1).e_());
		assertEquals("snap", game.ʿ().id);
	}

	@Test
	public void requestAndAddressKeepEveryField()
	{
		GetMetadataRequest request = roundTrip(new GetMetadataRequest(1, new DriveId("drive")), GetMetadataRequest.CREATOR);
		assertEquals(1, request.ˊ);
		assertEquals("drive", request.ˋ.id);

		// Fourteen strings with a boolean among them; each string is expected back in its own
		// field, in constructor order.
		UserAddress a = roundTrip(new UserAddress(9, "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", true, "15", "16"), UserAddress.CREATOR);
		assertEquals(9, a.ˊ());
		assertEquals(Arrays.asList("2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "15", "16"),
			Arrays.asList(a.ˊ, a.ˋ, a.ˎ, a.ˏ, a.ᐝ, a.ʻ, a.ʼ, a.ʽ, a.ͺ, a.ι, a.ʾ, a.ʿ, a.ˉ, a.ˌ));
		assertTrue(a.ˈ);
	}

	@Test
	public void fieldsReadInAnyOrderAndUnknownIdsAreSkipped()
	{
		Parcel parcel = Parcel.obtain();
		// beginHeader returns where the block starts, so that endHeader can fill in the block's
		// length once the fields are written.
		int start = ParcelWriter.beginHeader(parcel);
		ParcelWriter.write(parcel, 3, "second", false);
		// Ids 77 and 50 are not read by the badge creator and are skipped, while the value 2
		// written under id 1000 is expected from ʻ().
		ParcelWriter.write(parcel, 77, 123456789L);
		ParcelWriter.write(parcel, 1000, 2);
		ParcelWriter.write(parcel, 50, "unknown", false);
		ParcelWriter.write(parcel, 1, 5);
		ParcelWriter.write(parcel, 2, "first", false);
		ParcelWriter.endHeader(parcel, start);
		parcel.setDataPosition(0);
		GameBadgeEntity badge = GameBadgeEntity.CREATOR.createFromParcel(parcel);
		assertEquals(2, badge.ʻ());
		assertEquals(5, badge.e_());
		assertEquals("first", badge.ˎ());
		assertEquals("second", badge.ˏ());
		// Skipped fields are still consumed, so reading stops exactly at the end of the data.
		assertEquals(parcel.dataSize(), parcel.dataPosition());
	}

	@Test
	public void fieldLongerThanItsBlockIsRejected()
	{
		// an int field declaring 8 bytes ends 4 bytes past its block, inside the parcel's data
		Parcel parcel = Parcel.obtain();
		int start = ParcelWriter.beginHeader(parcel);
		// The header int packs the declared length 8 in its upper half and the field id 1 in its
		// lower half, but only one 4-byte int follows before the block ends.
		parcel.writeInt(8 << 16 | 1);
		parcel.writeInt(1);
		ParcelWriter.endHeader(parcel, start);
		// This extra int keeps the overrun inside the parcel's data, so only the block bound can
		// catch it.
		parcel.writeInt(0);
		parcel.setDataPosition(0);
		assertThrows(ParcelReader.ParseException.class, () -> GetMetadataRequest.CREATOR.createFromParcel(parcel));

		// a field declaring more bytes than the parcel holds
		parcel.setDataSize(0);
		// Emptying the parcel reuses it for the second case, where 100 bytes are declared and only
		// 4 exist.
		start = ParcelWriter.beginHeader(parcel);
		parcel.writeInt(100 << 16 | 1);
		parcel.writeInt(1);
		ParcelWriter.endHeader(parcel, start);
		parcel.setDataPosition(0);
		assertThrows(ParcelReader.ParseException.class, () -> UserAddress.CREATOR.createFromParcel(parcel));
	}
}
