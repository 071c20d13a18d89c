/*
 * Holds an audio clip covering positions start to end of a cached file. It is parcelled as start,
 * end and the file path. Its span back-link is set by the AudioSpan constructor.
 */
package tc.tangcha.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import tc.tangcha.library.core.file.CacheFile;

public class Audio implements Parcelable {

	public Audio(final int start, final int end, final CacheFile file) {
		this.start = start;
		this.end = end;
		this.file = file;
	}

	/**
	 * Restores an audio written by writeToParcel.
	 */
	public Audio(final Parcel in) {
		// Fields are read in the same order writeToParcel writes them: start, end, then the path.
		this.start = in.readInt();
		this.end = in.readInt();
		this.file = CacheFile.fromPath(in.readString());
	}

	public final int start;
	public final int end;
	public final CacheFile file;
	/**
	 * This field is not parcelled, so a restored Audio has no span until one is attached again.
	 */
	private AudioSpan span;

	public static final Parcelable.Creator CREATOR = new AudioCreator();

	/**
	 * Returns the span this audio is attached to.
	 */
	public final AudioSpan getSpan() {
		return span;
	}

	/**
	 * Attaches this audio to a span.
	 */
	public final void setSpan(final AudioSpan span) {
		this.span = span;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(final Parcel out, final int flags) {
		out.writeInt(start);
		out.writeInt(end);
		out.writeString(file.getPath());
	}
}
