/*
 * Maps nullable Strings and Dates between SQLite rows and statements, storing a Date as its
 * epoch-millisecond long and a null value as SQL NULL, so getDate reads back what bindDate writes.
 */
package tc.tangcha.library.android.click;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

public abstract class CursorBinder {

	public static Date getDate(Cursor cursor, int column) {
		return cursor.isNull(column) ? null : new Date(cursor.getLong(column));
	}

	// saving
	public static void bindString(SQLiteStatement statement, int index,
			String value) {
		if (value != null)
			statement.bindString(index, value);
		else
			statement.bindNull(index);
	}

	public static void bindDate(SQLiteStatement statement, int index,
			Date date) {
		if (date != null)
			statement.bindLong(index, date.getTime());
		else
			statement.bindNull(index);
	}
}
