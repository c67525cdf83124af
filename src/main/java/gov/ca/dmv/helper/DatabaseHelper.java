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
   * Raising this triggers onUpgrade, which makes the table again.
   */
  private static final int DATABASE_VERSION= 3;
  /**
   * ID INTEGER PRIMARY KEY is the rowid, so an insert that only supplies Url gets its ID.
   */
  private static final String Table_Images_Create= ""
          + "CREATE TABLE " + Table_Images_Name + " ("
          + "ID INTEGER PRIMARY KEY NOT NULL, "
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
    // Version 2's table took no insert, so it holds no rows to keep.
    db.execSQL("DROP TABLE IF EXISTS " + Table_Images_Name);
    onCreate(db);
  }

  public long insertImageUrl(String imageUrl) {
    SQLiteDatabase db= getWritableDatabase();

    ContentValues values= new ContentValues();
    values.put(Column_ImageUrl, imageUrl);

    // SQLiteDatabase.insert returns -1 on failure rather than throwing.
    return db.insert(Table_Images_Name, null, values);
  }

  public long selectIdFromImageUrl(String imageUrl) {
    SQLiteDatabase db= getReadableDatabase();

    String[] arguments = { imageUrl };

    Cursor c= db.rawQuery("SELECT ID FROM " + Table_Images_Name + " WHERE " + Column_ImageUrl + " = ?", arguments);

    try {
      // The cursor starts before the first row; with no matching row there is no ID (-1)
      return c.moveToFirst() ? c.getInt(0) : -1;
    } finally {
      c.close();
    }
  }

}
