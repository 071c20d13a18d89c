/*
 * Parcel creator behind Audio.CREATOR, which rebuilds each Audio through its Parcel constructor.
 */
package tc.tangcha.model.book;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCreator implements Parcelable.Creator {
	public final Object createFromParcel(final Parcel in) {
		return new Audio(in);
	}

	public final Object[] newArray(final int size) {
		return new Audio[size];
	}
}
