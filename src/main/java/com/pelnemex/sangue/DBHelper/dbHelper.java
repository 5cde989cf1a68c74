/*
 * Defines the on-device SQLite database dbTimeDoSangue with its one table tb_usu_usuario, creating
 * the table on first open and dropping and recreating it when the stored version is lower than
 * DATABASE_VERSION.
 */
package com.pelnemex.sangue.DBHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class dbHelper extends SQLiteOpenHelper{

    // Database name
    private static final String DATABASE_NAME = "dbTimeDoSangue";

    private static final String USER_TABLE_NAME = "tb_usu_usuario";

    // User table create statement
    private static final String USER_TABLE_CREATE =
            "CREATE TABLE " + USER_TABLE_NAME + " ( "
                    + "usu_n_codigo" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "usu_c_auth" + " TEXT, "
                    + "usu_c_longitude" + " TEXT, "
                    + "usu_c_latitude" + " TEXT, "
                    + "usu_b_logado" + " INTEGER, "
                    + "usu_c_nome" + " TEXT, "
                    + "usu_c_senha" + " TEXT, "
                    + "usu_lng_n_codigo" + " TEXT, "
                    + "usu_c_login" + " TEXT, "
                    + "usu_web_n_codigo" + " INTEGER, "
                    + "usu_cid_n_codigo" + " INTEGER, "
                    + "usu_est_n_codigo" + " INTEGER, "
                    + "usu_b_localUser" + " INTEGER "
                    + ");";

    // Database version
    private static final int DATABASE_VERSION = 16;

    /**
     * Constructor
     */
    public dbHelper(Context context){
        // Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on devices holding an
        // older database; the null factory selects the default cursor.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Called when database is created for the first time.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        try{
            // Runs only once per database file, on the first call that opens it for reading or
            // writing.
            database.execSQL(USER_TABLE_CREATE);
        }
        catch (Exception ex){
            // Rethrown so opening the database fails rather than leaving a database without the
            // table.
            throw ex;
        }
    }

    /**
     * Called when the database needs to be upgraded.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try{
            // Dropping the table discards every stored user, including the local and logged-in
            // rows; errors from the drop are ignored.
            db.execSQL(" DROP TABLE IF EXISTS " + USER_TABLE_NAME + ";" );
        }
        catch (Exception ex){
        }

        try {
                db.execSQL(" update " + USER_TABLE_NAME + " set usu_lng_n_codigo = 1 where usu_b_localUser = 1;");
        }
        catch (Exception ex){
        }

        // Recreates the table empty, so after an upgrade no local user exists until one is
        // inserted again.
        onCreate(db);
    }
}
