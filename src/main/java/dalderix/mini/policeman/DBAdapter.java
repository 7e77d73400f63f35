/*
 * Keeps the app's local data in one SQLite database. A nested SQLiteOpenHelper creates seven
 * tables, and the outer class offers insert, update, delete and query calls for each of them.
 * Callers construct the adapter, call open() to fill db with the writable database, use the table
 * methods, then call close(). Every table method dereferences db, so calling one before open()
 * throws a NullPointerException. Methods that return a Cursor leave it open for the caller to read
 * and close. No table declares a key or constraint, so repeated inserts add duplicate rows.
 */
package dalderix.mini.policeman;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter 
{ 
      /**
       * SQLiteOpenHelper uses the name as the database file name and compares the version with the
       * one stored in that file. A higher number makes it run onUpgrade instead of onCreate.
       */
      private static final String DATABASE_NAME = "police"; 
      private static final int DATABASE_VERSION = 1; 
      /**
       * The create statements run only from onCreate, when the database file does not yet exist.
       * Editing them changes nothing for a database that was already created.
       */
      private static final String TABLE_USER_LOGIN = "create table user_login (user_id text,user_no text,user_pwd text,user_type integer,auto_login integer);";
      private static final String TABLE_USER_INFO="create table User (UserId text,UserType integer,UserName text,TrueName txt,NickName text,Phone text,OfficePhone text,Mail text,System text,Imei text,SinaWeibo text,TencentWeibo text,PoliceNumber text);";
      private static final String TABLE_WORK_HINT ="create table work_hint (work_id integer,work_content text);" ;
      private static final String TABLE_WORK_MAN = "create table work_man (name text,no text,phone text,memo text);";
      private static final String TABLE_COMMNUNITY = "create table community (community text,police text);";
      private static final String TABLE_HELP = "create table help(hasHelp text);";
      private static final String TABLE_HINT = "create table hint_info (service_id integer,policeId text,type integer,hint_title text,imageUrl text,create_time text,isRead integer)";
      private static final String TAG = "DBAdapter"; 
      /**
       * Built once in the constructor; db stays null until open() assigns it.
       */
      private DatabaseHelper DBHelper; 
      private SQLiteDatabase db; 
 
      private final Context context;  
    /**
     * Being static, the helper holds no reference to the adapter, yet it can still use the outer
     * class's private constants.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper  
      { 
          DatabaseHelper(Context context)  
          { 
              super(context, DATABASE_NAME, null, DATABASE_VERSION); 
          } 
           
          @Override 
          public void onCreate(SQLiteDatabase db)  
          { 
            // SQLiteOpenHelper runs onCreate inside a transaction, so if any of these statements
            // throws, none of the seven tables is kept.
            db.execSQL(TABLE_USER_LOGIN);
            db.execSQL(TABLE_USER_INFO);
            db.execSQL(TABLE_WORK_HINT);
            db.execSQL(TABLE_WORK_MAN);
            db.execSQL(TABLE_COMMNUNITY);
            db.execSQL(TABLE_HELP);
            db.execSQL(TABLE_HINT);
          } 
   
          @Override 
          public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)  
          { 
              Log.w(TAG, "Upgrading database from version " + oldVersion  
                      + " to "+ newVersion + ", which will destroy all old data"); 
              // Only a table named titles is dropped. The seven tables above keep their existing
              // schema and rows after a version bump.
              db.execSQL("DROP TABLE IF EXISTS titles"); 
          } 
          
          /**
           * SQLiteOpenHelper never calls this method, so it runs only when code calls it directly.
           * compareTo()==0 is an exact, case-sensitive match. For "sms_info" the statement that
           * follows the drop creates user_login. For the other two names, or any other name, the
           * table is dropped and nothing is recreated.
           */
          public void onUpgradeTable(SQLiteDatabase db, String tableName, int oldVersion, int newVersion)  
          { 
              Log.w(TAG, "Upgrading database from version " + oldVersion  
                      + " to "+ newVersion + ", which will destroy all old data"); 
              db.execSQL("DROP TABLE IF EXISTS "+tableName); 
              
              if(tableName.compareTo("sms_info")==0){
                  db.execSQL("create table user_login (user_id text,user_no text,user_pwd text,user_type integer,auto_login integer);");
              }else if(tableName.compareTo("s_illness")==0){
                  
              }else if(tableName.compareTo("phone_number")==0){
                  
              }
          } 
      }     
       
      public DBAdapter(Context ctx)  
      { 
          this.context = ctx;  
          DBHelper = new DatabaseHelper(context); 
      } 
       
      //---opens the database--- 
      public DBAdapter open() throws SQLException  
      { 
          // The first call creates or upgrades the file through the helper. It throws if the
          // database cannot be opened. Returning this allows new DBAdapter(ctx).open().
          db = DBHelper.getWritableDatabase(); 
          return this; 
      } 
      
      //---closes the database--- 
      public void close()  
      { 
          // Closes the helper's database. The db field still points at it, and any later table
          // call throws IllegalStateException until open() runs again.
          DBHelper.close(); 
      }       
      
      public long insertHintInfo(int service_id,String policeId,int type,String hint_title,String imageUrl,String time,int isread){
    	  ContentValues initialValues = new ContentValues(); 
          initialValues.put("service_id",service_id); 
          initialValues.put("policeId", policeId); 
          initialValues.put("type", type); 
          initialValues.put("hint_title", hint_title);
          initialValues.put("imageUrl", imageUrl);
          initialValues.put("create_time", time);
          initialValues.put("isRead", isread);//1 read  0 not read
          // SQLiteDatabase.insert returns the new row ID, or -1 if the insert failed.
          long value = db.insert("hint_info", null, initialValues);
          Log.e(">>>>>>>>>>>>>>>>","hint_title==="+hint_title+"policeId=="+policeId);
          return value;
      }
      
      /**
       * Only type, imageUrl and isRead are written; service_id, hint_title and time are accepted
       * but ignored. Every row with the given policeId is changed, and the result is true when at
       * least one row matched.
       */
      public boolean updateHintInfo(int service_id,String policeId,int type,String hint_title,String imageUrl,String time,int isread){
    	  ContentValues initialValues = new ContentValues(); 
          initialValues.put("type", type); 
          initialValues.put("imageUrl", imageUrl);
          initialValues.put("isRead", isread);//1 read  0 not read
          String WHERE="policeId=?";
          String[] WHERE_VALUE={policeId};
          return 0 < db.update("hint_info", initialValues, WHERE, WHERE_VALUE);
      }

      public boolean deleteHintInfo(String  bpid) 
	  { 
	      // String.valueOf on a null String returns "null", so a null bpid deletes only rows whose
	      // policeId is the literal text null.
	      return db.delete("hint_info", "policeId=?", new String[] { String.valueOf(bpid) }) > 0;
	  } 
      
      public boolean deleteHintInfoByService(int  serviceid) 
	  { 
	      // The id is concatenated into the where clause, for example 7 gives service_id=7. The
	      // result is true only if some row was removed.
	      return db.delete("hint_info", "service_id=" + serviceid, null) > 0;
	  } 
	  
	  public Cursor getHintInfo(String bpid){
		  // With distinct set to true, rows that are identical in the four selected columns come
		  // back once.
		  Cursor mCursor = db.query(true, "hint_info", new String[] { "service_id", "policeId","hint_title", "imageUrl"}, "policeId=?", new String[] { String.valueOf(bpid) }, null, null, null, null); 
          return mCursor;
	  }
	  public Cursor getHintInfoByService(int serviceId){
		  // The clause is built with quotes, for example service_id='7'. Because the column has
		  // INTEGER affinity, SQLite converts the text literal before comparing, so it still
		  // matches the stored integer 7.
		  Cursor mCursor = db.query(true, "hint_info", new String[] { "service_id", "policeId","type","hint_title", "imageUrl","create_time","isRead"}, "service_id" + "='" + serviceId+"'", null, null, null, null, null); 
		  Log.e("","\u67e5\u8be2\u51fa\u7684\u6570\u91cf==="+mCursor.getCount());
          return mCursor;
	  }
	  
	  /**
	   * Yields true as soon as any hint_info row has the given policeId. Only the row count is
	   * used; the titles are never read.
	   */
	  public boolean hasHintInfo(String bpid){
		  Cursor mCursor = db.query(true, "hint_info", new String[] { "hint_title"}, "policeId=?", new String[] { String.valueOf(bpid) }, null, null, null, null); 
          if(mCursor==null){
        	  return false;
          }
          if(mCursor.getCount()==0){
        	  return false;
          }
		  return true;
	  }
	  
      /**
       * Reads every login row, collapsing exact duplicates.
       */
      public Cursor getUserLogin(){
          Cursor mCursor = db.query(true, "user_login", new String[] { "user_id", "user_no", "user_pwd", "user_type", 
                  "auto_login"}, null, null, null, null, null, null); 
          return mCursor;
      }
      public boolean deleteUserLogin()
      {
          // A null where clause removes every row. The result is false when the table was already
          // empty.
          return db.delete("user_login", null, null) > 0;
      }

      public boolean updateUserLogin(String strUserID, 
              String strUserNO, String strUserPwd, int intUserType, int intAutoLogin)
      {
          ContentValues initialValues = new ContentValues(); 
          initialValues.put("user_id", strUserID);
          initialValues.put("user_no", strUserNO); 
          initialValues.put("user_pwd", strUserPwd);
          initialValues.put("user_type", intUserType);
          initialValues.put("auto_login", intAutoLogin);
          // A null where clause overwrites every row with the same values. On an empty table
          // nothing changes and the result is false; only insertUserLogin adds the first row.
          return 0 < db.update("user_login", initialValues, null,null);
      }
      
      public long insertUserLogin(String strUserID,String strUserNO,String strUserPwd,int intUserType,int intAutoLogin)
      {
          ContentValues initialValues = new ContentValues(); 
          initialValues.put("user_id", strUserID);
          initialValues.put("user_no", strUserNO); 
          initialValues.put("user_pwd", strUserPwd);
          initialValues.put("user_type", intUserType);
          initialValues.put("auto_login", intAutoLogin);
          return db.insert("user_login", null, initialValues); 
      }
      public Cursor getWorkMan(){
          Cursor mCursor = db.query(true, "work_man", new String[] { "name", "no","phone", "memo"}, null, null, null, null, null, null); 
          return mCursor;
      }
      public boolean deleteWorkMan(){
          return db.delete("work_man", null, null) > 0;
      }
      /**
       * Like updateUserLogin, this rewrites every work_man row and does nothing on an empty table.
       */
      public boolean updateWorkMan(String name,String no,String phone,String memo){
          ContentValues initialValues = new ContentValues(); 
          initialValues.put("name", name);
          initialValues.put("no", no); 
          initialValues.put("phone", phone);
          initialValues.put("memo", memo);
          return 0 < db.update("work_man", initialValues, null,null);
      }
      public long insertWorkMan(String name,String no,String phone,String memo){
          ContentValues initialValues = new ContentValues(); 
          initialValues.put("name", name);
          initialValues.put("no", no); 
          initialValues.put("phone", phone);
          initialValues.put("memo", memo);
          return db.insert("work_man", null, initialValues);
      }
      public Cursor getUserInfo(){
          // The cursor's column indexes follow this array's order, not the order of the create
          // statement.
          String[] cols={"UserId","UserType","UserName","TrueName","NickName","Phone","OfficePhone","Mail","System","Imei","SinaWeibo","TencentWeibo","PoliceNumber"};
          Cursor mCursor = db.query(true, "User", cols, null, null, null, null, null, null); 
          return mCursor;
      }
      public boolean deleteUserInfo(){
          return db.delete("User", null, null) > 0;
      }
      public long insertUserInfo(String UserId,int UserType,String UserName,String TrueName,String 
              NickName,String Phone,String OfficePhone,String Mail,String System,String Imei,String SinaWeibo,String 
              TencentWeibo,String PoliceNumber){
          ContentValues initialValues = new ContentValues(); 
          initialValues.put("UserId", UserId);
          initialValues.put("UserType", UserType); 
          initialValues.put("UserName", UserName);
          initialValues.put("TrueName", TrueName); 
          initialValues.put("NickName", NickName);
          initialValues.put("Phone", Phone); 
          initialValues.put("OfficePhone", OfficePhone); 
          initialValues.put("Mail", Mail);
          initialValues.put("System", System);
          initialValues.put("Imei", Imei); 
          initialValues.put("SinaWeibo", SinaWeibo); 
          initialValues.put("TencentWeibo", TencentWeibo);
          initialValues.put("PoliceNumber", PoliceNumber);
          return db.insert("User", null, initialValues);
      }
      public Cursor getWorkInfo(int workId){
          // The trailing comma is legal Java and adds no element, so only work_content is
          // returned, filtered on the concatenated integer id.
          Cursor mCursor = db.query(true, "work_hint", new String[] { "work_content",}, "work_id=" + workId, null, null, null, null, null);
          return mCursor;
      }
      public long insertWorkInfo(int workId,String work_content){
          ContentValues initialValues = new ContentValues(); 
          initialValues.put("work_id", workId);
          initialValues.put("work_content", work_content);
          return db.insert("work_hint", null, initialValues);
      }
      public boolean deleteWorkInfo(int workId){
          return db.delete("work_hint", "work_id=" + workId, null) > 0;
      }
      public Cursor getAllCommunity(){
    	  Cursor mCursor = db.query(true, "community", new String[] { "community","police"}, null, null, null, null, null, null); 
          return mCursor;
      }
      public long insertCommnunity(String community,String police){
    	  ContentValues initialValues = new ContentValues(); 
    	  initialValues.put("community", community);
    	  initialValues.put("police", police);
          return db.insert("community", null, initialValues);
      }
      public boolean deleteCommnunity(String comName)
	  { 
		  // Removes every row whose community text equals comName exactly.
		  return db.delete("community", "community=?", new String[] { String.valueOf(comName) }) > 0;
	  } 
      public boolean hasCommnunity(String comName){
		  // Selects both columns, but only whether at least one row matches decides the result.
		  Cursor mCursor = db.query(true, "community", new String[] { "community","police"}, "community=?", new String[] { String.valueOf(comName) }, null, null, null, null); 
          if(mCursor==null){
        	  return false;
          }
          if(mCursor.getCount()==0){
        	  return false;
          }
		  return true;
	  }
      // On the first call records that help was shown and reports false; afterwards reports true.
      public boolean hasHelped(){
		  // SQLite ignores the spaces around the column name, so this reads the hasHelp column.
		  Cursor mCursor = db.query(true, "help", new String[] { " hasHelp "}, null, null, null, null, null, null); 
          if(mCursor==null){
        	  return false;
          }
          if(mCursor.getCount()==0){
              // The stored text is never read back. Only the presence of a row makes later calls
              // return true, so deleting the help rows would make the next call return false
              // again.
              ContentValues initialValues = new ContentValues(); 
              initialValues.put("hasHelp", "YES");
              db.insert("help", null, initialValues);
              return false;
          }
		  return true;
      }
}
