package com.jalvirex.entertainment.stopthebomb.components;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a SQLite file kept under the app's folder on external storage instead of the helper's own
 * database path, copying it from the assets folder when it cannot be opened.
 */
public class RemoteDbOpenHelper extends SQLiteOpenHelper {
    //Database folder of the application on external storage.
    private static String DB_PATH;
 
    private static String DB_NAME;
 
    private SQLiteDatabase database;
 
    private final Context context;
 
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public RemoteDbOpenHelper(Context context, String dbName) {
    	super(context, dbName, null, 1);
        this.context = context;
        // DB_NAME and DB_PATH are static, so every instance uses the file names set by the most
        // recently constructed helper. The asset must carry the same ".sqlite3" name.
        DB_NAME = dbName + ".sqlite3";
        DB_PATH = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/databases/";
    }   
    
    /**
     * Tries read-write first, then read-only, then copies the asset and tries again. Returns null
     * if the copy throws an IOException.
     */
    public SQLiteDatabase openDatabase() throws SQLException {
    	SQLiteDatabase result = null;
    	try { //Open in RW mode
    		database = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    		result = database;
		} catch (SQLException e ) {
    		try { //If that fails, open it in Readonly mode
        		database = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
        		result = database;
			} catch(SQLException ex) { //If not existed, copy the database from assets, then try to open it again
				try {
					copyDatabase(); // Copy the external database to the location of application database   			
	    			result = openDatabase();
				} catch (IOException exc) {}
    		}
		}
        return result;
    }
    
    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * database folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     * */
    public void copyDatabase() throws IOException{
    	InputStream myInput = null;
    	OutputStream myOutput = null;
    	try {
    		//Open your local db as the input stream
        	myInput = context.getAssets().open(DB_NAME);
     
        	// Path to the just created empty db
        	myOutput = new FileOutputStream(createDatabaseFile());
     
        	//transfer bytes from the inputfile to the outputfile
        	byte[] buffer = new byte[1024];
        	int length;
        	// Stops when read() returns -1 at end of stream. It also stops on a zero-length read.
        	while ((length = myInput.read(buffer))>0){
        		myOutput.write(buffer, 0, length);
        	}
     
 		} finally {
			// The output is closed before the input. An exception from either close propagates to
			// the caller.
			if (myOutput != null) {
				myOutput.close();
			}
			if (myInput != null) {
				myInput.close();	
			}
 		}
     }
 
    public boolean checkDatabase() {
        return getDatabasePath().exists();
    }
    
    public void deleteDatabase() {
        getDatabasePath().delete();
    }
    
    /**
     * Creates the folder and an empty file if they are missing, and keeps a file that already
     * exists. Returns null if the file cannot be created.
     */
    public File createDatabaseFile() {
    	File result = null;
		try {
			File theDir = new File(DB_PATH);
			theDir.mkdirs();
			result = new File(DB_PATH, DB_NAME);
			result.createNewFile();
		} catch (IOException e) {
			result = null;
		}
		return result;
    }
    
    public File getDatabasePath() {
    	return new File(DB_PATH, DB_NAME);
    }
    
    @Override 
    public synchronized void close() {
    	if(database != null) {
    		database.close();
    	}
 
    	super.close();
 
    }
 
	/**
	 * No schema is built or migrated here; the tables come from the copied asset file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {}
 
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
