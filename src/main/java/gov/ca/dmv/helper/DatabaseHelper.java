package gov.ca.dmv.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
  public static final String Column_ImageUrl= "Url";
  public static final String Table_Images_Name= "Images";
  public static final String Database_Name= "DMVNow";

  /**
   * Raising this triggers onUpgrade, which does nothing, so schema changes would not reach
   * existing installs.
   */
  private static final int DATABASE_VERSION= 2;
  /**
   * ID is INT, not INTEGER, so it is not a rowid alias and gets no automatic value; with NOT NULL,
   * an insert that only supplies Url fails.
   */
  private static final String Table_Images_Create= ""
          + "CREATE TABLE " + Table_Images_Name + " ("
          + "ID INT PRIMARY KEY NOT NULL, "
          + Column_ImageUrl + " TEXT NOT NULL);";


  public DatabaseHelper(Context context) {
    super(context, Database_Name, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(Table_Images_Create);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }

  public long insertImageUrl(String imageUrl) {
    SQLiteDatabase db= getWritableDatabase();

    ContentValues values= new ContentValues();
    values.put(Column_ImageUrl, imageUrl);

    // SQLiteDatabase.insert returns -1 on failure rather than throwing.
    final long newId= db.insert(Table_Images_Name, null, values);

    return newId;
  }

  public long selectIdFromImageUrl(String imageUrl) {
    SQLiteDatabase db= getReadableDatabase();

    String[] arguments = { imageUrl };

    Cursor c= db.rawQuery("SELECT ID FROM " + Table_Images_Name + " WHERE " + Column_ImageUrl + " = ?", arguments);

    // The cursor starts before the first row
    c.moveToFirst();
    // When no row matches, moveToFirst returns false and getInt throws. The cursor is never
    // closed.
    return c.getInt(0);
  }

}
