/*
 * Keeps saved sanctions as key and value text in one SQLite table in history.db, which the helper
 * opens on first use. addEntry inserts rows, deleteEntry removes them by key, and getAllEntries
 * reads them back in insertion order through the autoincrement id.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** The saved sanctions, in an SQLite table, in the order they were saved. */
public class HistoryStore extends SQLiteOpenHelper {

    public HistoryStore(Context context) {
        super(context, "history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement id gives each row its save order, and getAllEntries sorts on it.
        db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, entry_key TEXT, entry_value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addEntry(HistoryEntry entry) {
        ContentValues values = new ContentValues();
        values.put("entry_key", entry.getKey());
        values.put("entry_value", entry.getValue());
        getWritableDatabase().insert("history", null, values);
    }

    public void deleteEntry(String key) {
        // Removes every row with this key, so entries with duplicate keys all go at once.
        getWritableDatabase().delete("history", "entry_key = ?", new String[]{key});
    }

    public List<HistoryEntry> getAllEntries() {
        List<HistoryEntry> entries = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("history",
                new String[]{"entry_key", "entry_value"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                // Columns 0 and 1 follow the projection order: the key, then the value.
                entries.add(new HistoryEntry(cursor.getString(0), cursor.getString(1)));
            }
        }
        return entries;
    }
}
