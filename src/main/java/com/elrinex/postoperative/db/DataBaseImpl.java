/*
 * Owns the app's SQLite database. A single shared helper, created lazily against the application
 * context, builds the user and disease tables on first open and fills the disease table from a
 * JSON asset. Disease data flows from the asset into DiseaseModel objects, then through
 * DiseaseModelBuilder into rows, and back through the same builder when findDiseaseModels reads
 * them. Other classes reach the database through getDatabase().getDb(), which opens it writable
 * and so triggers onCreate if the file is new.
 */
package com.elrinex.postoperative.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.ecg.DiseaseModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataBaseImpl extends SQLiteOpenHelper {
    private static final int VERSION = 1;

    /**
     * Lets callers pick their own file name and schema version; getDatabase uses the private
     * constructor instead.
     */
    public DataBaseImpl(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, version);
    }
    private DataBaseImpl(Context context) {
        super(context, DB_NAME, null, VERSION);
    }
    public static DataBaseImpl _impl;
    private static final String DB_NAME ="dfth_hytechdoctor";
    public static final String TABLE_USER ="user";
    private static final String TABLE_DISEASE ="disease";
    public static DataBaseImpl getDatabase() {
        if (_impl == null) {
            _impl = new DataBaseImpl(PostoperativeApplication.getInstance());
        }
        return _impl;
    }

    /**
     * Runs only when the database file does not exist yet, so the disease seed below loads once;
     * on later opens the tables and rows are left as they are.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_USER
                + " (id integer, post_id integer, account vchar(50), password vchar(50), "
                + "name vchar(50), gender integer, birthday vchar(50), "
                + "birthplace vchar(50), position vchar(30), work_units vchar(50), "
                + "specialty vchar(50), email vchar(50), begin vchar(50), "
                + "end vchar(50), save_time integer, details blob, status vchar(50),"
                + " tel vchar(50), tel_1 vchar(50), tel_2 vchar(50),work_aivision blob,m_head vchar(200),"
                + "salesname vchar(50), last_update_time vchar(50), sale_tel vchar(30))");

        db.execSQL("CREATE TABLE IF NOT EXISTS disease(id integer primary key,"
                +" disease_name_ch varchar(50), explain_content varchar(1024), disease_name_en varchar(50))");
        insertDisease(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    
    public SQLiteDatabase getDb() {
    	return getWritableDatabase();
    }
    
    /**
     * Reads insertdisease.txt from the assets fully into a string. It expects a top-level object
     * whose data array holds objects with id, disease_ch, disease_en and explain, and it inserts
     * one row per object. Any failure is printed and swallowed, so onCreate still completes; a
     * parse error before the insert leaves the disease table empty.
     */
    private void insertDisease(SQLiteDatabase db) {
    	Reader reader = null;
    	try {
    		Vector<DiseaseModel> models = new Vector<DiseaseModel>();
    	    InputStream stream = PostoperativeApplication.getInstance().getAssets().open("insertdisease.txt");
    	    reader = new InputStreamReader(stream);
    	    char[] buffer = new char[1024];
    	    StringBuilder builder = new StringBuilder();
    	    
    	    int read;
    	    // Only the first read chars of each chunk are appended, because the last chunk is
    	    // usually partial.
    	    while ((read = reader.read(buffer)) != -1) {
    	    	builder.append(buffer, 0, read);
    	    }
    	    JSONObject json = new JSONObject(builder.toString());
    	    JSONArray array = json.getJSONArray("data");
    	    for(int i = 0; i<array.length(); i++) {
    	    	DiseaseModel model = new DiseaseModel();
    	    	JSONObject obj = array.getJSONObject(i);
    	    	model.setType(obj.getInt("id"));
    	    	model.setDisease_ch(obj.getString("disease_ch"));
    	    	model.setDisease_en(obj.getString("disease_en"));
    	    	model.setExplain(obj.getString("explain"));
    	    	models.addElement(model);
    	    }
    	    addDiseaseModels(models, db);
    	    
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		if (reader != null) {
    			try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    	}
    }
    
    /**
     * Inserts all rows in one transaction. insert itself returns -1 rather than throwing on a
     * failed row, such as a repeated id, so that row is dropped and the rest still commit. An
     * exception from elsewhere skips setTransactionSuccessful, and endTransaction then rolls
     * everything back.
     */
    private void addDiseaseModels(List<DiseaseModel> models, SQLiteDatabase database) {
    	try {
        	database.beginTransaction();
	        for (DiseaseModel model : models) {
	    	    ContentValues values = new DiseaseModelBuilder().deconstruct(model);
	    	    database.insert(TABLE_DISEASE, null, values);
	        }
	        database.setTransactionSuccessful();
    	} catch(Exception e) {
    		e.printStackTrace();
    	} finally {
    		database.endTransaction();
    	}
    }
    
    /**
     * Replaces the contents of the caller's vector with every disease row. SQLite table names
     * ignore case, so Disease reads the disease table. On an error, the vector keeps whatever rows
     * were added before it.
     */
    public void findDiseaseModels(Vector<DiseaseModel> models) {
    	synchronized (this) {
    		models.clear();
        	Cursor  cursor = null;
        	try {
        		SQLiteDatabase database = getWritableDatabase();
    		    cursor = database.rawQuery("select * from Disease",null);  
    		    while (cursor.moveToNext()) {  
    		    	DiseaseModel  model = new DiseaseModelBuilder().build(cursor);
    		    	models.addElement(model);
    		    }  
        	} catch (Exception e) {
        		e.printStackTrace();
        	} finally {
        		if (cursor != null) {
        			cursor.close();
        		}
        	}
    	}
    }
}
