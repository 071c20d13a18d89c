package tc.tangcha.library.android.click;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

public abstract class CursorBinder {

	/**
	 * Dates are stored as epoch milliseconds; a NULL column gives null.
	 */
	public static Date getDate(Cursor cursor, int c) {
		return cursor.isNull(c) ? null : new Date(cursor.getLong(c));
	}

	// saving
	public static void bindString(SQLiteStatement sqlitestatement, int i,
			String s) {
		if (s != null)
			sqlitestatement.bindString(i, s);
		else
			sqlitestatement.bindNull(i);
	}

	public static void bindDate(SQLiteStatement sqlitestatement, int i,
			Date date) {
		if (date != null)
			sqlitestatement.bindLong(i, date.getTime());
		else
			sqlitestatement.bindNull(i);
	}
}
