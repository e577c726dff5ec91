/*
 * Persists DownloadInfo records in one SQLite table, matched by ad type, through loadAll,
 * findByAdType, existsByAdType, insert, update and the save upsert. Every public method builds a
 * fresh DownloadDbHelper, opens a database through openDatabase, runs one query or statement, then
 * closes cursor, database and helper in a finally block, so no connection outlives a call. The
 * externalStorage flag chooses between a database file under StorageUtil's path and the helper's
 * own database. Errors are printed and swallowed rather than thrown, so callers see null, false or
 * no effect instead of an exception.
 */
package com.tencent.exmobwin.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.exmobwin.util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DownloadDao
{
    private static final String serviceName = "DownloadDbService";
    /**
     * Used only to construct the DownloadDbHelper that each call creates.
     */
    private Context context;
    /**
     * Set once in the constructor; true routes every open to the file under
     * StorageUtil.getStoragePath(), false to DownloadDbHelper.getWritableDatabase().
     */
    private boolean externalStorage = true;
    
    public DownloadDao(Context context, boolean externalStorage)
    {
        this.context = context;
        this.externalStorage = externalStorage; 
    }
    /**
     * Opens a database for a single call, and the caller must close it. A missing external file
     * gets its directories and an empty file created, then CREATE_TABLE_SQL runs so the table
     * exists; an existing file is opened as is, with no table creation. An IOException from
     * creating the file propagates to the caller's catch block.
     */
    private SQLiteDatabase openDatabase(DownloadDbHelper dbHelper) throws IOException{
        SQLiteDatabase sqLiteDatabase = null;
        
        if(externalStorage){
            String dir = StorageUtil.getStoragePath();
            
            File file = new File(dir,DownloadDbHelper.DATABASE_NAME);
            
            if(!file.exists()){
                file = new File(dir);
                if(!file.exists()){
                    // The result of mkdirs is not checked, so a directory that still cannot be
                    // made surfaces as a failure when the file is created below.
                    file.mkdirs();
                }
                
                file = new File(dir,DownloadDbHelper.DATABASE_NAME);
                
                file.createNewFile();
                
                sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(file, null);
                if(sqLiteDatabase != null){
                    sqLiteDatabase.execSQL(DownloadDbHelper.CREATE_TABLE_SQL);
                }
            }else{
                sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(file, null);
            }
        }else{
            // On this path the helper decides where the database lives and how its schema is made.
            sqLiteDatabase = dbHelper.getWritableDatabase();
        }
        
        return sqLiteDatabase;
    }
    /**
     *  加载所有下载的数据
     */
    public ArrayList loadAll(){
        
        // Returns one DownloadInfo per row, sorted by _adtype ascending. An empty table gives an
        // empty list, while a failed open or any exception gives null, so callers must tell the
        // two apart.
        ArrayList list = new ArrayList();
        
        SQLiteDatabase db = null;
        DownloadDbHelper dbHelper = null;
        
        Cursor cursor = null;
        try{

            dbHelper = new DownloadDbHelper(context);
            
            db = openDatabase(dbHelper);
            
            if(db == null){
                return null;
            }
            
            String sql = "select * from " + DownloadDbHelper.TABLE_NAME + " order by _adtype asc";
            cursor = db.rawQuery(sql, null);
            
            while( cursor.moveToNext()){
                DownloadInfo info = new DownloadInfo();
                // Columns are looked up by name on each row; _modifytime is written by insert and
                // update but is never read back here, so loaded objects get no modify time from
                // the table.
                info.setAdType(cursor.getInt(cursor.getColumnIndex("_adtype")));
                info.setName(cursor.getString(cursor.getColumnIndex("_name")));
                info.setUrl(cursor.getString(cursor.getColumnIndex("_url")));
                info.setMd5(cursor.getString(cursor.getColumnIndex("_md5")));
                info.setLength(cursor.getInt(cursor.getColumnIndex("_len")));
                info.setStorePath(cursor.getString(cursor.getColumnIndex("_storepath")));
                info.setVersion(cursor.getString(cursor.getColumnIndex("_version")));
                info.setOffset(cursor.getInt(cursor.getColumnIndex("_offset")));
                info.setPluginStatus(cursor.getInt(cursor.getColumnIndex("_pluginStatus")));
                list.add(info);
            }
        }catch(Exception e){
            e.printStackTrace();
            // Drops the partly filled list so a half-read result is never returned.
            list = null;
        }finally{
            // Closes cursor, then database, then helper; any failure while closing is swallowed so
            // it cannot replace the return value.
            try{
                if(cursor != null)
                cursor.close();
                if(db != null)
                db.close();
                if(dbHelper != null)
                dbHelper.close();
            }catch(Exception e){
                
            }
        }
        return list;
    }
    /**
     *  添加下载记录
     */
    public void insert(DownloadInfo downloadInfo){
        SQLiteDatabase db = null;
        DownloadDbHelper dbHelper = null;
        try{
            dbHelper = new DownloadDbHelper(context);
            
            db = openDatabase(dbHelper);
            
            if(db == null){
                return;
            }
            
            // The ten placeholders are bound in the same column order as the array below, with
            // values passed as bind arguments.
            String sql = "insert into " + DownloadDbHelper.TABLE_NAME + "(_adtype, _name, _url, _md5, _len, _storepath, _version, _offset, _pluginStatus, _modifytime)"
                + "values(?,?,?,?,?,?,?,?,?,?)";
            // The modify time is stamped on the caller's object before the write, so the object
            // changes even if the insert then fails; update does the same.
            String time = String.valueOf(System.currentTimeMillis());
            downloadInfo.setModifyTime(time);
            // The single statement runs inside a transaction; endTransaction in the finally block
            // commits only if setTransactionSuccessful was reached, and otherwise rolls back.
            db.beginTransaction();
            db.execSQL(sql,new Object[]{
                downloadInfo.getAdType(), 
                downloadInfo.getName(), 
                downloadInfo.getUrl(), 
                downloadInfo.getMd5(), 
                downloadInfo.getLength(), 
                downloadInfo.getStorePath(), 
                downloadInfo.getVersion(), 
                downloadInfo.getOffset(), 
                downloadInfo.getPluginStatus(),
                time
            });
            db.setTransactionSuccessful();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try{
                if(db != null){
                    db.endTransaction();
                    db.close();
                }
                if(dbHelper != null)
                    dbHelper.close();
            }catch(Exception e){
                
            }
        }
    }
    /**
     *  根据adtype判断是否已经存在
     */
    public boolean existsByAdType(int adType){
        // Any failure leaves count at 0, so errors report false, and save then falls through to
        // insert.
        SQLiteDatabase db = null;
        DownloadDbHelper dbHelper = null;    
        
        Cursor cursor = null;
        
        int count = 0;
        try{
            dbHelper = new DownloadDbHelper(context);
            
            db = this.openDatabase(dbHelper);
            
            if(db == null){
                return false;
            }
            
            String sql = "select * from " + DownloadDbHelper.TABLE_NAME + " where _adtype=?";
            cursor = db.rawQuery(sql, new String[]{
                String.valueOf(adType)
            });
            
            // getCount counts every matching row, so two rows with the same ad type still give
            // true.
            count = cursor.getCount();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try{
                if(cursor != null)
                    cursor.close();
                if(db != null)
                    db.close();
                if(dbHelper != null)
                    dbHelper.close();
            }catch(Exception e){
                
            }
        }        
        
        return count == 0?false:true;
    }
    
    /**
     * Returns the first row the cursor yields for adType, filled the same way loadAll fills its
     * rows, or null when no row matches, the database cannot be opened, or any exception occurs.
     */
    public DownloadInfo findByAdType(int adType){
        
        SQLiteDatabase db = null;
        DownloadDbHelper dbHelper = null;    
        
        Cursor cursor = null;
        
        DownloadInfo downloadInfo = null;
        try{
            dbHelper = new DownloadDbHelper(context);
            
            db = this.openDatabase(dbHelper);
            
            if(db == null){
                return downloadInfo;
            }
            
            String sql = "select * from " + DownloadDbHelper.TABLE_NAME + " where _adtype=?";
            
            cursor = db.rawQuery(sql, new String[]{
                String.valueOf(adType)
            });
            
            if( cursor.getCount() != 0 ){
                // A non-zero count guarantees that this move lands on a row.
                cursor.moveToNext();
                downloadInfo = new DownloadInfo();
                
                downloadInfo.setAdType(cursor.getInt(cursor.getColumnIndex("_adtype")));
                downloadInfo.setName(cursor.getString(cursor.getColumnIndex("_name")));
                downloadInfo.setUrl(cursor.getString(cursor.getColumnIndex("_url")));
                downloadInfo.setMd5(cursor.getString(cursor.getColumnIndex("_md5")));
                downloadInfo.setLength(cursor.getInt(cursor.getColumnIndex("_len")));
                downloadInfo.setStorePath(cursor.getString(cursor.getColumnIndex("_storepath")));
                downloadInfo.setVersion(cursor.getString(cursor.getColumnIndex("_version")));
                downloadInfo.setOffset(cursor.getInt(cursor.getColumnIndex("_offset")));
                downloadInfo.setPluginStatus(cursor.getInt(cursor.getColumnIndex("_pluginStatus")));
                
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try{
                if(cursor != null)
                    cursor.close();
                if(db != null)
                    db.close();
                if(dbHelper != null)
                    dbHelper.close();
            }catch(Exception e){
                
            }
        }
                
        return downloadInfo;
    }
    
    /**
     * Rewrites every column except _adtype on rows whose ad type matches downloadInfo's. When none
     * match, nothing is written and no error is raised, so a new record must go through insert or
     * save.
     */
    public void update(DownloadInfo downloadInfo){
        SQLiteDatabase db = null;
        DownloadDbHelper dbHelper = null;    
        
        try{
            dbHelper = new DownloadDbHelper(context);
            
            db = this.openDatabase(dbHelper);
            
            if(db == null){
                return;
            }
            
            String sql = "update " + DownloadDbHelper.TABLE_NAME + " set _name=?, _url=?, _md5=?, _len=?, _storepath=?, _version=?, _offset=?, _pluginStatus=?, _modifytime=? where _adtype=? ";
            String time = String.valueOf(System.currentTimeMillis());
            downloadInfo.setModifyTime(time);
            db.beginTransaction();
            
            // The bind order follows the SET list and then the WHERE clause, which puts the ad
            // type last.
            db.execSQL(sql,new Object[]{
                downloadInfo.getName(),
                downloadInfo.getUrl(),
                downloadInfo.getMd5(),
    	        downloadInfo.getLength(),
    	        downloadInfo.getStorePath(),
    	        downloadInfo.getVersion(),
    	        downloadInfo.getOffset(),
    	        downloadInfo.getPluginStatus(),
                time,
    	        downloadInfo.getAdType()
            });
            
            db.setTransactionSuccessful();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try{
                if(db != null){
                    db.endTransaction();
                    db.close();
                }
                if(dbHelper != null)
                    dbHelper.close();
            }catch(Exception e){
                
            }
        }
    }
    
    /**
     * Upserts by ad type: a matching row is updated, otherwise a new row is inserted. The
     * existence check and the write each open and close their own connection, so every save opens
     * the database twice.
     */
    public void save(DownloadInfo downloadInfo){
        if(this.existsByAdType(downloadInfo.getAdType())){
            this.update(downloadInfo);
        }else{
            this.insert(downloadInfo);
        }
    }
    
   
}
