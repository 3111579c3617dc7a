/*
 * Gives read-only access to a word table of synonyms that ships as an asset database. On open, the
 * helper checks whether a database file can be opened in a Database folder under the app files
 * directory. If it cannot, the helper copies the file byte for byte from the app assets, then
 * opens it read-only. The opened handle is kept in the static field db, so every query method
 * needs open to have run first, and all instances share one connection. The constructor must run
 * before open because it sets the static DB_PATH that the helper reads.
 */
package com.midatro.sinonimos2;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DBAdapter {
	
	public static final String KEY_STATUS = "status";
	public static final int STATUS_COLUMN = 0;
	public static final String KEY_WORD = "word";
	public static final int WORD_COLUMN = 1;
	public static final String KEY_SYNONYMS = "synonyms";
	public static final int SYNONYMS_COLUMN = 3;
	public static final String KEY_CM = "cm";
	public static final int CM_COLUMN = 4;
	
	private static final String DB_NAME = "sinonimos.db";
	private static final String DB_WORDS_TABLE = "words";
	/**
	 * Filled in by the constructor and empty until then, so no helper path is usable before a
	 * DBAdapter has been constructed.
	 */
	private static String DB_PATH = "";
	private static final int DB_VERSION = 1;
       
    private static final String DROP_WORDS_TABLE =
    		"DROP TABLE IF EXISTS " + DB_WORDS_TABLE;
     
    private DatabaseHelper dbHelper;
    /**
     * Static and shared by every DBAdapter; openDataBase sets it and DatabaseHelper.close closes
     * it.
     */
    static SQLiteDatabase db;
    private Context context = null;
    
    public DBAdapter (Context context) {
    	this.context = context;
    	ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
    	// Resolves to the files directory plus "/Database/" with a trailing slash, so DB_NAME can
    	// be appended directly. The field is static, so the most recently constructed adapter's
    	// path applies to all of them.
    	DB_PATH = cw.getFilesDir().getAbsolutePath() + "/" + "Database/";
	}
    
    /**
     * Two helpers are created: the first only makes sure the file exists, copying it if needed,
     * and the second opens it and is kept in dbHelper for close. An IOException from the copy
     * becomes an Error, which a caller catching Exception does not catch.
     */
    public DBAdapter open() {
    	try {
	    	DatabaseHelper myDbHelper = new DatabaseHelper(this.context);
	    	myDbHelper.createDataBase();
    	} catch (IOException ioe) {
    		throw new Error("Unable to create database");
    	}
    	try {
	    	dbHelper = new DatabaseHelper(this.context);
	    	dbHelper.openDataBase();
	    	return this;
    	} catch(SQLException sqle) {
    		throw sqle;
    	}
    }
    
    /**
     * Must follow open, since dbHelper is null before that; it also closes the shared static db.
     */
    public void close() {
    	dbHelper.close();
    }
    
    public ArrayList<String> getWordList(String word) {
    	// Obtiene palabras de la tabla
    	ArrayList<String> lista = new ArrayList<String>();
    	// This guard is needed because substring(0,1) below throws on an empty string; empty input
    	// returns an empty list without a query.
    	if (word.equals("")) return lista;
		String sub = word.substring(0,1);
    	if (sub.equals("0") || sub.equals("1") 
    			|| sub.equals("2") || sub.equals("3")
    			|| sub.equals("4") || sub.equals("5")
    			|| sub.equals("6") || sub.equals("7")
    			|| sub.equals("8") || sub.equals("9")
    			|| sub.equals("a") || sub.equals("A")
    			|| sub.equals("b") || sub.equals("B")
    			|| sub.equals("c") || sub.equals("C")
    			|| sub.equals("d") || sub.equals("D")
    			|| sub.equals("e") || sub.equals("E")
    			|| sub.equals("f") || sub.equals("F")
    			|| sub.equals("g") || sub.equals("G")
    			|| sub.equals("h") || sub.equals("H")
    			|| sub.equals("i") || sub.equals("I")
    			|| sub.equals("j") || sub.equals("J")
    			|| sub.equals("k") || sub.equals("K")
    			|| sub.equals("l") || sub.equals("L")
    			|| sub.equals("m") || sub.equals("M")
    			|| sub.equals("n") || sub.equals("N")
    			|| sub.equals("o") || sub.equals("O")
    			|| sub.equals("p") || sub.equals("P")
    			|| sub.equals("q") || sub.equals("Q")
    			|| sub.equals("r") || sub.equals("R")
    			|| sub.equals("s") || sub.equals("S")
    			|| sub.equals("t") || sub.equals("T")
    			|| sub.equals("u") || sub.equals("U")
    			|| sub.equals("v") || sub.equals("V")
    			|| sub.equals("w") || sub.equals("W")
    			|| sub.equals("x") || sub.equals("X")
    			|| sub.equals("y") || sub.equals("Y")
    			|| sub.equals("z") || sub.equals("Z")  ) {
    		// La comprobación no filtra: la consulta se hace siempre
    	}
		String query = "SELECT DISTINCT " + KEY_WORD + " FROM " 
				+ DB_WORDS_TABLE + " WHERE " 
				+ KEY_WORD + " LIKE ? ORDER BY " + KEY_WORD;
    	// The input is lowercased and suffixed with %, so "Ca" becomes the pattern "ca%" and
    	// matches "casa" or "cama". The value is passed as a bound argument, not spliced into the
    	// SQL text.
    	Cursor cursor = db.rawQuery(query, new String[] { word.toLowerCase() + "%" });
    	cursor.moveToFirst();
    	// moveToFirst comes before the count check; with zero rows the loop is skipped and the
    	// list stays empty.
    	if(cursor.getCount() > 0) { 
        	while (cursor.isAfterLast() == false) {
    			lista.add(cursor.getString(0));
        		cursor.moveToNext();
        	}
        }
    	cursor.close();
    	return lista;
    }

    /**
     * Each matching row becomes one string "(cm)|synonyms"; for cm "adj" and synonyms "a,b" the
     * entry is "(adj)|a,b". The match is exact on the lowercased word, and several rows for one
     * word each add an entry.
     */
    public ArrayList<String> getSynList(String word) {
    	// Obtiene sinonimos de la tabla
		String query = "SELECT " + KEY_SYNONYMS + "," + KEY_CM + " FROM " 
				+ DB_WORDS_TABLE + " WHERE " 
				+ KEY_WORD + " = ?";
    	Cursor cursor = db.rawQuery(query, new String[] { word.toLowerCase() });
    	cursor.moveToFirst();
    	ArrayList<String> lista = new ArrayList<String>();
    	if(cursor.getCount() > 0) {
        	while (cursor.isAfterLast() == false) {
        		lista.add("(" + cursor.getString(1) + ")|" + cursor.getString(0));
        		cursor.moveToNext();
        	}
        }
    	cursor.close();
    	
    	return lista;
    }

    /**
     * True when at least one row holds exactly the lowercased word. The word must be non-empty,
     * because there is no empty check before substring(0,1).
     */
    public boolean isWordExists(String word) {
    	// Comprueba si la palabra existe en la tabla
    	
    	boolean exists = false;
    	String sub = word.substring(0,1);
    	if (sub.equals("0") || sub.equals("1") 
    			|| sub.equals("2") || sub.equals("3")
    			|| sub.equals("4") || sub.equals("5")
    			|| sub.equals("6") || sub.equals("7")
    			|| sub.equals("8") || sub.equals("9")
    			|| sub.equals("a") || sub.equals("A")
    			|| sub.equals("b") || sub.equals("B")
    			|| sub.equals("c") || sub.equals("C")
    			|| sub.equals("d") || sub.equals("D")
    			|| sub.equals("e") || sub.equals("E")
    			|| sub.equals("f") || sub.equals("F")
    			|| sub.equals("g") || sub.equals("G")
    			|| sub.equals("h") || sub.equals("H")
    			|| sub.equals("i") || sub.equals("I")
    			|| sub.equals("j") || sub.equals("J")
    			|| sub.equals("k") || sub.equals("K")
    			|| sub.equals("l") || sub.equals("L")
    			|| sub.equals("m") || sub.equals("M")
    			|| sub.equals("n") || sub.equals("N")
    			|| sub.equals("o") || sub.equals("O")
    			|| sub.equals("p") || sub.equals("P")
    			|| sub.equals("q") || sub.equals("Q")
    			|| sub.equals("r") || sub.equals("R")
    			|| sub.equals("s") || sub.equals("S")
    			|| sub.equals("t") || sub.equals("T")
    			|| sub.equals("u") || sub.equals("U")
    			|| sub.equals("v") || sub.equals("V")
    			|| sub.equals("w") || sub.equals("W")
    			|| sub.equals("x") || sub.equals("X")
    			|| sub.equals("y") || sub.equals("Y")
    			|| sub.equals("z") || sub.equals("Z")  ) {
    		// La comprobación no filtra: la consulta se hace siempre
    	}
		String query = "SELECT DISTINCT " + KEY_WORD + " FROM " 
				+ DB_WORDS_TABLE + " WHERE " 
				+ KEY_WORD + " = ?"; 
    	Cursor cursor = db.rawQuery(query, new String[] { word.toLowerCase() });
    	cursor.moveToFirst();
    	if(cursor.getCount() > 0) {
    		exists = true;
    	}
    	cursor.close();
    	return exists;
    }

    /**
     * Pattern search where each * becomes SQL's single-character wildcard _, so "c*sa" matches
     * "casa" and "cosa". The input is not lowercased here, and a % or _ typed by the caller also
     * acts as a wildcard. Without DISTINCT, a word appears once per row.
     */
    public ArrayList<String> getHelperList(String word) {
    	// Obtiene palabras de la tabla que encajan con el patrón
		String query = "SELECT " + KEY_WORD + " FROM " 
				+ DB_WORDS_TABLE + " WHERE " 
				+ KEY_WORD + " LIKE ? ORDER BY " + KEY_WORD;

    	Cursor cursor = db.rawQuery(query, new String[] { word.replace("*", "_") });
    	cursor.moveToFirst();
    	ArrayList<String> lista = new ArrayList<String>();
    	if(cursor.getCount() > 0) {
        	while (cursor.isAfterLast() == false) {
        		lista.add(cursor.getString(0));
        		cursor.moveToNext();
        	}
        }
    	cursor.close();
    	
    	return lista;
    }
    
    /**
     * The file at DB_PATH is opened directly by path rather than through this helper's
     * getReadableDatabase, which serves only the step before the copy.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
		private String DEBUG_TAG = "DBHelper";
		private Context myContext;
    	
    	public DatabaseHelper(Context context) {
    		super(context, DB_NAME, null, DB_VERSION);
    		this.myContext = context;
    	}
    	
    	/**
    	 * Copies the asset only when checkDataBase cannot open the file, so an existing file is
    	 * never overwritten by the asset.
    	 */
    	public void createDataBase() throws IOException {
    		boolean dbExist = checkDataBase();
     
        	if(!dbExist){
        		// Opens and closes the helper's own database named DB_NAME before copying.
        		// SQLiteOpenHelper keeps that database in the default database location, not at
        		// DB_PATH.
        		getReadableDatabase().close();
            	try {
        			copyDataBase();
        		} catch (IOException e) {
            		throw new Error("Error copying database");
            	}
        	}
    	}
    	
    	/**
    	 * Streams the asset DB_NAME to DB_PATH + DB_NAME in 1024-byte chunks until read reports
    	 * end of stream.
    	 */
    	private void copyDataBase() throws IOException {

    		//Open your local db as the input stream
    		InputStream myInput = myContext.getAssets().open(DB_NAME);
    		// Path of the destination db
    		String outFileName = DB_PATH + DB_NAME;
     
    		// Creates the Database directory when it is absent.
    		File file = new File(DB_PATH);
    		// mkdir creates only the last folder, which works because the files directory above it
    		// already exists.
    		if (file.exists() != true) {
    			file.mkdir();
    		}
    		//Open the destination db as the output stream
    		OutputStream myOutput = new FileOutputStream(outFileName);
     
    		//transfer bytes from the inputfile to the outputfile
    		byte[] buffer = new byte[1024];
    		int length;
    		while ((length = myInput.read(buffer))>0){
    			myOutput.write(buffer, 0, length);
    		}
     
    		//Close the streams
    		myOutput.flush();
    		myOutput.close();
    		myInput.close();
    		 
    	}
    	
        /**
         * Any SQLiteException, such as a missing file, is swallowed and reported as false. A
         * successful open is closed at once, so this only probes.
         */
        private boolean checkDataBase() {
     
        	SQLiteDatabase checkDB = null;
    		try {
    	    	String myPath = DB_PATH + DB_NAME;
    	    	checkDB = SQLiteDatabase.openDatabase(myPath, null,
    	    			SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    		} catch (SQLiteException e) {
    		}
    		if(checkDB != null) {
    	    	checkDB.close();
    		}
    		return checkDB != null;
        }
     
        public void openDataBase() throws SQLException {
            //Open the database
            String myPath = DB_PATH + DB_NAME;
        	// Opens read-only and skips localized collator setup; the handle goes into the outer
        	// static db that every query method uses.
        	db = SQLiteDatabase.openDatabase(myPath, null,
    			   SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
 
        }
    
        /**
         * Closes the shared static db before the helper itself, so closing any one adapter ends
         * queries for all adapters.
         */
        @Override
        public synchronized void close() {
 
    	    if(db != null) { db.close(); }
    	    super.close();
 
        }
    
    	/**
    	 * Left empty: the queried table comes from the copied file, and DB_VERSION stays 1.
    	 */
    	@Override
    	public void onCreate(SQLiteDatabase _db) {
    	}

    	@Override
    	public void onUpgrade(SQLiteDatabase _db, 
    	int _oldVersion, int _newVersion) {
    	}
    }

}
