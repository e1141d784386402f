/*
 * Stores the app's local data in SQLite: login choices, print settings and the drug lines to
 * print, device, temperature and alarm records, per-type ignored-event markers, an organisation
 * tree, a key/value table holding the server address, and a searchable list of device names.
 * Callers pass and receive maps keyed by the server's field names (devNum, tempLower, rhHight),
 * which each save method maps to column names and each read method maps back. Most saves delete
 * the row with the same key and then insert through saveValue, so each key keeps at most one row.
 * Read methods drain a cursor into plain lists or maps and close it, except queryDevTb, which
 * hands back a live cursor. printDrugInfoTb and partytable are never made in onCreate and are
 * created on first use after an isExistTable check.
 */
package com.welvolia.temporg.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welvolia.temporg.service.TempmonitorService;
import com.welvolia.temporg.vo.DrugInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TempmonitorSQLiteOpenHelper extends SQLiteOpenHelper{
	/**
	 * Passed to SQLiteOpenHelper. onUpgrade makes no changes, so any table added after a database
	 * file exists has to come from the on-demand creation paths below.
	 */
	private static final int DATABASE_VERSION = 1;
	private Context ct;
	
    /**
     * The caller picks the database file name, so helpers built with different names work on
     * separate files, each given its own tables by onCreate.
     */
    public TempmonitorSQLiteOpenHelper(Context context,String DATABASE_NAME){
    	 super(context, DATABASE_NAME,null, DATABASE_VERSION);
    	 ct = context;
    }
   
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// Runs once, when the database file is first created. Every column here is text, so
    	// thresholds and readings are kept and returned exactly as the strings the caller
    	// supplied.
    	db.execSQL("create table logintable(username varchar(40),password varchar(40),autologin varchar(2),onefield varchar(50),twofield varchar(50))");
    	
    	// printtable and dev_tb are made here, but getPrintOption and initDevTb also recreate them
    	// if they are missing.
    	createPrint_tb(db);
    	
    	createDev_tb(db);
    	
	    // There is no primary key. saveDevice keeps one row per deviceno by deleting before it
	    // inserts.
	    db.execSQL("create table device(deviceno varchar(20),devicename varchar(50),devicegroup varchar(50),devicetype varchar(20),lowtemp varchar(10),hightemp varchar(10),lowhumidity varchar(10),highumidity varchar(10),electhreshold varchar(20),gatherfreq varchar(20),reportcycle varchar(20),status varchar(10),operator varchar(15))");
    	// Rows are identified by id. saveTemperature follows the same delete-then-insert rule to
    	// keep each id unique.
    	db.execSQL("create table temperature(id varchar(40),deviceno varchar(20),devicename varchar(50),devicegroup varchar(50),alarmvalue varchar(10),humidity varchar(10),lowthreshold varchar(100),highthreshold varchar(100),lowhumidity varchar(10),highumidity varchar(10),gatherfreq varchar(30),reportime varchar(30))");
    	// Rows are identified by id and kept unique by saveAlarm's delete-then-insert.
    	db.execSQL("create table alarm(id varchar(40),deviceno varchar(20),devicename varchar(50),devicegroup varchar(50),alarmvalue varchar(10),lowthreshold varchar(10),highthreshold varchar(10),reportime varchar(30),type varchar(10))");
    	//不处理事件表
    	db.execSQL("create table nomanage(mtype varchar(40),newsid varchar(40))");
    	//创建组织机构表
    	db.execSQL("create table orgstruct(id varchar(40),pid varchar(40),orgname varchar(50),level varchar(4))");
    }
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version changes leave the schema as it is. Tables that came later are created lazily by
		// the methods that use them.
		return;
	}
	
	/**
	 * Reads every orgstruct row into an OrgStructModel. No orderBy is given, so list order is
	 * whatever SQLite returns.
	 */
	public List<OrgStructModel> getOrgStructModelList(){
		SQLiteDatabase db=getReadableDatabase();
		Cursor cur = db.query("orgstruct", new String[]{"id","pid","orgname","level"}, null,
	            null, null, null, null);
		List<OrgStructModel> list = new ArrayList<OrgStructModel>();
		while(cur.moveToNext()){
			// getBytes is called on each getString result, so every column must be non-null. The
			// bytes use the platform default charset, which is UTF-8 on Android, so decoding them
			// as UTF-8 gives back the same text.
			byte[] idbyte = cur.getString(cur.getColumnIndex("id")).getBytes();
			byte[] pidbyte = cur.getString(cur.getColumnIndex("pid")).getBytes();
			byte[] orgnamebyte = cur.getString(cur.getColumnIndex("orgname")).getBytes();
			byte[] levelbyte = cur.getString(cur.getColumnIndex("level")).getBytes();
			OrgStructModel osm = new OrgStructModel();
			try {
				String id = new String(idbyte,"utf-8");
				String pid = new String(pidbyte,"utf-8");
				String orgname = new String(orgnamebyte,"utf-8");
				// level must hold a decimal integer, for example "2" becomes 2. A
				// NumberFormatException is not caught by the handler below and leaves the method.
				int level = Integer.parseInt(new String(levelbyte,"utf-8"));
				osm.setId(id);
				osm.setPid(pid);
				osm.setLevel(level);
				osm.setOrgname(orgname);
				list.add(osm);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		cur.close();
	    db.close();
		return list;
	}
	/**
	 * Replaces the whole tree: every row is deleted, then each map is inserted. An empty list
	 * leaves the table empty. Each map needs all four keys, because the reader calls getBytes on
	 * every column.
	 */
	public void saveOrgstruct(List<Map<String,String>> list){
		SQLiteDatabase db = getReadableDatabase();
	 	db.delete("orgstruct",null,null);
	 	for (int i = 0; i < list.size(); i++) {
			Map<String,String> m  = list.get(i);
			ContentValues cv = new ContentValues();
			cv.put("id", m.get("id"));
			cv.put("pid", m.get("pid"));
			cv.put("orgname", m.get("orgname"));
			cv.put("level", m.get("level"));
			// saveValue opens and closes the writable database on every pass, so the delete above
			// must finish before the loop starts.
			saveValue("orgstruct",cv);
		}
	}
	/**
	 * Replaces the stored newsid for one mtype: the old row is deleted and the new one inserted.
	 */
	public void saveNomanage(Map<String,String> m){
		SQLiteDatabase db = getReadableDatabase();
	 	db.delete("nomanage","mtype=?",new String[]{m.get("mtype")});
	 	ContentValues cv = new ContentValues();
		cv.put("mtype", m.get("mtype"));
		cv.put("newsid", m.get("newsid"));
		saveValue("nomanage",cv);
	}
	/**
	 * Returns the newsid saved for mtype. It gives "0" when there is no row or the stored value is
	 * blank, so a value of "  " also comes back as "0".
	 */
	public String getNomanage(String mtype){
		String newsid = "";
		SQLiteDatabase db=getReadableDatabase();
		Cursor cur = db.query("nomanage", new String[]{"newsid"}, "mtype=?",
	            new String[]{mtype}, null, null, null);
		if(cur.moveToNext()){
			byte[] bnewsid = cur.getString(cur.getColumnIndex("newsid")).getBytes();
			try {
				newsid = new String(bnewsid,"utf-8");
				if(newsid==null||newsid.trim().equals("")){
					newsid = "0";
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			newsid = "0";
		}
		cur.close();
		db.close();
		return newsid;
	}
	//保存登陆选项
	public void saveLoginOption(Map<String,String> m){
		SQLiteDatabase db = getReadableDatabase();
	 	db.delete("logintable",null,null);
	 	ContentValues cv = new ContentValues();
		cv.put("username", m.get("username"));
		cv.put("password", m.get("password"));
		cv.put("autologin", m.get("autologin"));
		saveValue("logintable",cv);
	}
	//保存打印选项
	public void savePrintOption(Map<String,Object> m){
		SQLiteDatabase db = getReadableDatabase();
	 	db.delete("printtable",null,null);
	 	ContentValues cv = new ContentValues();
		// Prefixing "" lets an Integer 5 and a String "5" both parse to 5. A missing key becomes
		// "null", which makes Integer.valueOf throw NumberFormatException before anything is
		// inserted, after the table has already been cleared.
		cv.put("printTimeIntval", Integer.valueOf(""+m.get("printTimeIntval")));
		cv.put("printRhFlag", Integer.valueOf(""+m.get("printRhFlag")));
		cv.put("printType", Integer.valueOf(""+m.get("printType")));
		cv.put("printTime", Integer.valueOf(""+m.get("printTime")));
		
		// String concatenation turns a missing or null value into the literal text "null", and
		// that text is what gets stored.
		cv.put("deliveryOrderNo", ""+m.get("deliveryOrderNo"));
		cv.put("deliveryCompany", ""+m.get("deliveryCompany"));
		cv.put("receiveCompany", ""+m.get("receiveCompany"));
		cv.put("carNo", ""+m.get("carNo"));
		cv.put("carNoText", ""+m.get("carNoText"));
		
		saveValue("printtable",cv);
	}
	/**
	 * Returns the first logintable row as username, password and autologin. An empty table gives
	 * "", "" and "0".
	 */
	public Map<String,String> getLoginOption(){
		Map<String,String> m = new HashMap<String, String>();
		SQLiteDatabase db=getReadableDatabase();
		Cursor cur = db.query("logintable", new String[]{"username","password","autologin"}, null,
	            null, null, null, null);
		while(cur.moveToNext()){
			byte[] busername = cur.getString(cur.getColumnIndex("username")).getBytes();
			byte[] bpassword = cur.getString(cur.getColumnIndex("password")).getBytes();
			byte[] bautologin = cur.getString(cur.getColumnIndex("autologin")).getBytes();
			try {
				String username = new String(busername,"utf-8");
				String password = new String(bpassword,"utf-8");
				String autologin = new String(bautologin,"utf-8");
				m.put("username", username);
				m.put("password", password);
				m.put("autologin", autologin);
			} catch (UnsupportedEncodingException e) {
				m.put("username", "");
				m.put("password", "");
				m.put("autologin", "0");
				e.printStackTrace();
			}
			// Only the first row is used, even if the table holds more.
			break;
		}
		
		cur.close();
	    db.close();
	    // The map is only empty when the cursor had no rows. Encoding failures already filled in
	    // the defaults inside the catch.
	    if(m.isEmpty()){
	    	m.put("username", "");
			m.put("password", "");
			m.put("autologin", "0");
	    }
		return m;
	}
	
    /**
     * Holds four smallint option flags followed by five text fields. It is called from onCreate
     * and from getPrintOption when the table is missing.
     */
    private void createPrint_tb(SQLiteDatabase db) {
    	db.execSQL("create table printtable(printTimeIntval smallint, printRhFlag smallint, printType smallint, printTime smallint," +
    			"deliveryOrderNo varchar(200),deliveryCompany varchar(200),receiveCompany varchar(200),carNoText varchar(200),carNo varchar(200))");
	}
    /**获取打印设置信息*/
    public Map<String,Object> getPrintOption(){
    	
    	// Returns the first printtable row with Integer values for the four numeric options and
    	// String values for the rest. It creates the table if it is missing and falls back to
    	// zeros and "" when there are no rows.
    	Map<String,Object> m = new HashMap<String, Object>();
		SQLiteDatabase db=getReadableDatabase();
		
		if(!isExistTable("printtable")){
			createPrint_tb(db);
		}
		String[] columns = {"printTimeIntval", "printRhFlag", "printType", "printTime",
				"deliveryOrderNo","deliveryCompany","receiveCompany",
				"carNo","carNoText"};

		Cursor cur = db.query("printtable",  columns, null,
	            null, null, null, null);
		// getInt and getString read the typed columns directly, so nothing goes through bytes
		// here. The break limits the result to one row.
		while(cur.moveToNext()){
				int printTimeIntval = cur.getInt(cur.getColumnIndex("printTimeIntval"));
				int printRhFlag = cur.getInt(cur.getColumnIndex("printRhFlag"));
				int printType = cur.getInt(cur.getColumnIndex("printType"));
				int printTime = cur.getInt(cur.getColumnIndex("printTime"));
				String deliveryOrderNo = cur.getString(cur.getColumnIndex("deliveryOrderNo"));
				String deliveryCompany = cur.getString(cur.getColumnIndex("deliveryCompany"));
				String receiveCompany = cur.getString(cur.getColumnIndex("receiveCompany"));
				String carNo = cur.getString(cur.getColumnIndex("carNo"));
				String carNoText = cur.getString(cur.getColumnIndex("carNoText"));
				
				m.put("printTimeIntval", printTimeIntval);
				m.put("printRhFlag", printRhFlag);
				m.put("printType", printType);
				m.put("printTime", printTime);
				m.put("deliveryOrderNo", deliveryOrderNo);
				m.put("deliveryCompany", deliveryCompany);
				m.put("receiveCompany", receiveCompany);
				m.put("carNo", carNo);
				m.put("carNoText", carNoText);
				break;
		}
		// getCount is still valid before close. With no rows the result is printTimeIntval 0,
		// printRhFlag 0, printType 0, printTime 0, and "" for every text field.
		if(cur.getCount() < 1){
			m.put("printTimeIntval", 0);
			m.put("printRhFlag", 0);
			m.put("printType", 0);
			m.put("printTime", 0);
			m.put("deliveryOrderNo", "");
			m.put("deliveryCompany", "");
			m.put("receiveCompany", "");
			m.put("carNo", "");
			m.put("carNoText", "");
		}
		
		cur.close();
	    db.close();

		return m;
    }
    
    
    /**获取打印的药物信息的Map*/
    public Map<String,DrugInfo> getPrintDrugInfoMap(){
    	
    	// Each map key is the four fields joined with no separator, for example drugName
    	// "Aspirin", batchNo "B01", drugNum "10" and drugUnit "box" give "AspirinB0110box". Rows
    	// that are fully identical collapse into one entry.
    	Map<String,DrugInfo> drugInfoMap = new HashMap<String, DrugInfo>();
		SQLiteDatabase db=getReadableDatabase();
		
		// This table is not made in onCreate, so the first call on a new database creates it
		// empty.
		if(!isExistTable("printDrugInfoTb")){
			createPrintGrugInfo_tb(db);
		}
		String[] columns = {"drugName", "batchNo", "drugNum", "drugUnit",};
		Cursor cur = db.query("printDrugInfoTb",  columns, null,
	            null, null, null, null);
		while(cur.moveToNext()){
				
				String drugName = cur.getString(cur.getColumnIndex("drugName"));
				String batchNo = cur.getString(cur.getColumnIndex("batchNo"));
				String drugNum = cur.getString(cur.getColumnIndex("drugNum"));
				String drugUnit = cur.getString(cur.getColumnIndex("drugUnit"));
				
				String drugInfoId = drugName+batchNo+drugNum+drugUnit;
				DrugInfo tempDrugInfo = new DrugInfo(drugName, batchNo, drugNum, drugUnit);
				
				drugInfoMap.put(drugInfoId, tempDrugInfo);
		}
		
		cur.close();
	    db.close();

		return drugInfoMap;
    }
    /**
     * This is the only creation path for the table in this class. saveDrugInfo and delDrugInfo do
     * not check for it, so getPrintDrugInfoMap must have run at least once before either is used.
     */
    private void createPrintGrugInfo_tb(SQLiteDatabase db) {
    	db.execSQL("create table printDrugInfoTb(drugName varchar(200),batchNo varchar(200),drugNum varchar(200),drugUnit varchar(200))");
	}
	
	/**
	 * Upserts one device keyed by devNum. The map keys are renamed to columns, for example
	 * tempHight to hightemp, rhLower to lowhumidity and batteryLower to electhreshold.
	 */
	public void saveDevice(Map<String,String> m){
		SQLiteDatabase db = getReadableDatabase();
	 	db.delete("device","deviceno=?",new String[]{m.get("devNum")});
	 	ContentValues cv = new ContentValues();
		cv.put("deviceno", m.get("devNum"));
		cv.put("devicename", m.get("devName"));
		cv.put("devicegroup", m.get("devGroupVoName"));
		cv.put("lowtemp", m.get("tempLower"));
		cv.put("hightemp", m.get("tempHight"));
		cv.put("devicetype", m.get("devType"));
		cv.put("lowhumidity", m.get("rhLower"));
		cv.put("highumidity", m.get("rhHight"));
		cv.put("electhreshold", m.get("batteryLower"));
		cv.put("gatherfreq", m.get("devSendCycle"));
		cv.put("reportcycle", m.get("reportcycle"));
		cv.put("status", m.get("devState"));
		cv.put("operator", m.get("truename"));
		
		saveValue("device",cv);
	}
	/**
	 * Returns every device row with the column names mapped back to the same keys saveDevice
	 * reads, so a saved map round-trips. Every column must be non-null for the getBytes calls.
	 */
	public List<Map<String,String>> getDevice(){
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		SQLiteDatabase db=getReadableDatabase();
		Cursor cur = db.query("device", new String[]{"deviceno","devicename","devicegroup","lowtemp","hightemp",
				"devicetype","lowhumidity","highumidity","electhreshold","gatherfreq","reportcycle","status","operator"}, null,
	            null, null, null, null);
		while(cur.moveToNext()){
			Map<String,String> m = new HashMap<String, String>();
			byte[] bdeviceno = cur.getString(cur.getColumnIndex("deviceno")).getBytes();
			byte[] bdevicename = cur.getString(cur.getColumnIndex("devicename")).getBytes();
			byte[] bdevicegroup = cur.getString(cur.getColumnIndex("devicegroup")).getBytes();
			byte[] blowtemp = cur.getString(cur.getColumnIndex("lowtemp")).getBytes();
			byte[] bhightemp = cur.getString(cur.getColumnIndex("hightemp")).getBytes();
			byte[] bdevicetype = cur.getString(cur.getColumnIndex("devicetype")).getBytes();
			byte[] blowhumidity = cur.getString(cur.getColumnIndex("lowhumidity")).getBytes();
			byte[] bhighumidity = cur.getString(cur.getColumnIndex("highumidity")).getBytes();
			byte[] belecthreshold = cur.getString(cur.getColumnIndex("electhreshold")).getBytes();
			byte[] bgatherfreq = cur.getString(cur.getColumnIndex("gatherfreq")).getBytes();
			byte[] breportcycle = cur.getString(cur.getColumnIndex("reportcycle")).getBytes();
			byte[] bstatus = cur.getString(cur.getColumnIndex("status")).getBytes();
			byte[] boperator = cur.getString(cur.getColumnIndex("operator")).getBytes();
			try {
				String deviceno = new String(bdeviceno,"utf-8");
				String devicename = new String(bdevicename,"utf-8");
				String devicegroup = new String(bdevicegroup,"utf-8");
				String lowtemp = new String(blowtemp,"utf-8");
				String hightemp = new String(bhightemp,"utf-8");
				String devicetype = new String(bdevicetype,"utf-8");
				String lowhumidity = new String(blowhumidity,"utf-8");
				String highumidity = new String(bhighumidity,"utf-8");
				String electhreshold = new String(belecthreshold,"utf-8");
				String gatherfreq = new String(bgatherfreq,"utf-8");
				String reportcycle = new String(breportcycle,"utf-8");
				String status = new String(bstatus,"utf-8");
				String operator = new String(boperator,"utf-8");
				
				m.put("devNum", deviceno);
				m.put("devName", devicename);
				m.put("devGroupVoName", devicegroup);
				m.put("tempLower", lowtemp);
				m.put("tempHight", hightemp);
				m.put("devType", devicetype);
				m.put("rhLower", lowhumidity);
				m.put("rhHight", highumidity);
				m.put("batteryLower", electhreshold);
				m.put("devSendCycle", gatherfreq);
				m.put("reportcycle", reportcycle);
				m.put("devState", status);
				m.put("truename", operator);
				list.add(m);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		cur.close();
	    db.close();
		return list;
	}
	/**
	 * Removes the row whose deviceno equals the map's devNum. A missing devNum binds null as the
	 * argument.
	 */
	public void delDevice(Map<String,String> m){
		SQLiteDatabase db = getReadableDatabase();
	 	db.delete("device","deviceno=?",new String[]{m.get("devNum")});
	}
	/**
	 * Upserts one reading keyed by devTempId. devTempDatetime is written to both gatherfreq and
	 * reportime, and devTempData goes into alarmvalue.
	 */
	public void saveTemperature(Map<String,String> m){
		SQLiteDatabase db = getReadableDatabase();
	 	db.delete("temperature","id=?",new String[]{m.get("devTempId")});
	 	ContentValues cv = new ContentValues();
	 	cv.put("id", m.get("devTempId"));
		cv.put("deviceno", m.get("devNum"));
		cv.put("devicename", m.get("devName"));
		cv.put("devicegroup", m.get("devGroupVoName"));
		cv.put("lowthreshold", m.get("tempLower"));
		cv.put("highthreshold", m.get("tempHight"));
		cv.put("alarmvalue", m.get("devTempData"));
		cv.put("humidity", m.get("rh"));
		cv.put("lowhumidity", m.get("rhLower"));
		cv.put("highumidity", m.get("rhHight"));
		cv.put("gatherfreq", m.get("devTempDatetime"));
		cv.put("reportime", m.get("devTempDatetime"));
		saveValue("temperature",cv);
	}
	/**
	 * Returns every temperature row under the keys that saveTemperature reads. All twelve columns
	 * must be non-null.
	 */
	public List<Map<String,String>> getTemperature(){
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		SQLiteDatabase db=getReadableDatabase();
		Cursor cur = db.query("temperature", new String[]{"id","deviceno","devicename","devicegroup","alarmvalue","humidity",
				"lowhumidity","highumidity","lowthreshold","highthreshold","gatherfreq","reportime"}, null,
	            null, null, null, null);
		while(cur.moveToNext()){
			Map<String,String> m = new HashMap<String, String>();
			byte[] bid = cur.getString(cur.getColumnIndex("id")).getBytes();
			byte[] bdeviceno = cur.getString(cur.getColumnIndex("deviceno")).getBytes();
			byte[] bdevicename = cur.getString(cur.getColumnIndex("devicename")).getBytes();
			byte[] bdevicegroup = cur.getString(cur.getColumnIndex("devicegroup")).getBytes();
			byte[] balarmvalue = cur.getString(cur.getColumnIndex("alarmvalue")).getBytes();
			byte[] bhumidity = cur.getString(cur.getColumnIndex("humidity")).getBytes();
			byte[] blowhumidity = cur.getString(cur.getColumnIndex("lowhumidity")).getBytes();
			byte[] bhighumidity = cur.getString(cur.getColumnIndex("highumidity")).getBytes();
			byte[] blowthreshold = cur.getString(cur.getColumnIndex("lowthreshold")).getBytes();
			byte[] bhighthreshold = cur.getString(cur.getColumnIndex("highthreshold")).getBytes();
			byte[] bgatherfreq = cur.getString(cur.getColumnIndex("gatherfreq")).getBytes();
			byte[] breportime = cur.getString(cur.getColumnIndex("reportime")).getBytes();
			try {
				String id = new String(bid,"utf-8");
				String deviceno = new String(bdeviceno,"utf-8");
				String devicename = new String(bdevicename,"utf-8");
				String devicegroup = new String(bdevicegroup,"utf-8");
				String lowthreshold = new String(blowthreshold,"utf-8");
				String highthreshold = new String(bhighthreshold,"utf-8");
				String alarmvalue = new String(balarmvalue,"utf-8");
				String humidity = new String(bhumidity,"utf-8");
				String lowhumidity = new String(blowhumidity,"utf-8");
				String highumidity = new String(bhighumidity,"utf-8");
				String gatherfreq = new String(bgatherfreq,"utf-8");
				String reportime = new String(breportime,"utf-8");
				
				m.put("devTempId", id);
				m.put("devNum", deviceno);
				m.put("devName", devicename);
				m.put("devGroupVoName", devicegroup);
				m.put("tempLower", lowthreshold);
				m.put("tempHight", highthreshold);
				// The later put from reportime replaces this value. Because saveTemperature writes
				// the same time to both columns, rows saved through it give the same result.
				m.put("devTempDatetime", gatherfreq);
				m.put("devTempData", alarmvalue);
				m.put("rh", humidity);
				m.put("rhLower", lowhumidity);
				m.put("rhHight", highumidity);
				m.put("devTempDatetime", reportime);
				list.add(m);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		cur.close();
	    db.close();
		return list;
	}
	/**
	 * Removes the temperature row whose id equals devTempId.
	 */
	public void delTemperature(Map<String,String> m){
		SQLiteDatabase db = getReadableDatabase();
	 	db.delete("temperature","id=?",new String[]{m.get("devTempId")});
	}
	/**
	 * Upserts one alarm keyed by devalarmId. alamSendDatetime becomes reportime and alamType
	 * becomes type.
	 */
	public void saveAlarm(Map<String,String> m){
		SQLiteDatabase db = getReadableDatabase();
	 	db.delete("alarm","id=?",new String[]{m.get("devalarmId")});
	 	ContentValues cv = new ContentValues();
	 	cv.put("id", m.get("devalarmId"));
		cv.put("deviceno", m.get("devNum"));
		cv.put("devicename", m.get("devName"));
		cv.put("devicegroup", m.get("devGroupVoName"));
		cv.put("alarmvalue", m.get("alarmvalue"));
		cv.put("lowthreshold", m.get("tempLower"));
		cv.put("highthreshold", m.get("tempHight"));
		cv.put("reportime", m.get("alamSendDatetime"));
		cv.put("type", m.get("alamType"));
		saveValue("alarm",cv);
	}
	/**
	 * Returns every alarm row under saveAlarm's keys. It also adds alamSendContent, taken from the
	 * lowthreshold column.
	 */
	public List<Map<String,String>> getAlarm(){
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		SQLiteDatabase db=getReadableDatabase();
		Cursor cur = db.query("alarm", new String[]{"id","deviceno","devicename","devicegroup","alarmvalue","lowthreshold","highthreshold","reportime","type"}, null,
	            null, null, null, null);
		while(cur.moveToNext()){
			Map<String,String> m = new HashMap<String, String>();
			byte[] bid = cur.getString(cur.getColumnIndex("id")).getBytes();
			byte[] bdeviceno = cur.getString(cur.getColumnIndex("deviceno")).getBytes();
			byte[] bdevicename = cur.getString(cur.getColumnIndex("devicename")).getBytes();
			byte[] bdevicegroup = cur.getString(cur.getColumnIndex("devicegroup")).getBytes();
			byte[] balarmvalue = cur.getString(cur.getColumnIndex("alarmvalue")).getBytes();
			byte[] blowthreshold = cur.getString(cur.getColumnIndex("lowthreshold")).getBytes();
			byte[] bhighthreshold = cur.getString(cur.getColumnIndex("highthreshold")).getBytes();
			byte[] breportime = cur.getString(cur.getColumnIndex("reportime")).getBytes();
			byte[] btype = cur.getString(cur.getColumnIndex("type")).getBytes();
			try {
				String id = new String(bid,"utf-8");
				String deviceno = new String(bdeviceno,"utf-8");
				String devicename = new String(bdevicename,"utf-8");
				String devicegroup = new String(bdevicegroup,"utf-8");
				String lowthreshold = new String(blowthreshold,"utf-8");
				String highthreshold = new String(bhighthreshold,"utf-8");
				String alarmvalue = new String(balarmvalue,"utf-8");
				String reportime = new String(breportime,"utf-8");
				String type = new String(btype,"utf-8");
				
				m.put("devalarmId", id);
				m.put("devNum", deviceno);
				m.put("devName", devicename);
				m.put("devGroupVoName", devicegroup);
				m.put("tempLower", lowthreshold);
				m.put("tempHight", highthreshold);
				m.put("alarmvalue", alarmvalue);
				m.put("alamSendDatetime", reportime);
				m.put("alamType", type);
				m.put("alamSendContent", lowthreshold);// 断电、通讯报警的内容如 AlarmService 存于 tempLower
				list.add(m);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		cur.close();
	    db.close();
		return list;
	}
	/**
	 * Removes the alarm row whose id equals devalarmId.
	 */
	public void delAlarm(Map<String,String> m){
		SQLiteDatabase db = getReadableDatabase();
	 	db.delete("alarm","id=?",new String[]{m.get("devalarmId")});
	}
	
	/**
	 * Deletes every row whose bs is none of the three listed keys, so the table given must have a
	 * bs column, as partytable does. Rows whose bs is NULL also stay, because NULL != 'serverip'
	 * does not evaluate to true.
	 */
	public void delDatabase(String tablename){
		SQLiteDatabase db = getWritableDatabase();
		db.delete(tablename, "bs!=? and bs!=? and bs!=?", new String[]{"serverip","userid","versionid"});
		db.close();
	}
	
	/**
	 * Every save in the class ends here. It closes the database after the insert, so a caller must
	 * finish with its own handle before calling it. SQLiteDatabase.insert returns -1 on failure
	 * instead of throwing.
	 */
	public void saveValue(String table,ContentValues value){
		SQLiteDatabase db = getWritableDatabase();
		db.insert(table, null, value);
		db.close();
		return;
	}
	/**
	 * Returns the content stored under bs 'serverip', or "" when there is none. It creates
	 * partytable first if it is missing.
	 */
	public String getIp(){
		String ip="";
		SQLiteDatabase db=getReadableDatabase();
		if(!isExistTable("partytable")){
			createParty_tb(db);
		}
		Cursor cur = db.query("partytable", new String[]{"content"}, "bs=?",new String[]{"serverip"}, null, null, null);
		if(cur.moveToNext())
		{
			byte[] b=cur.getString(cur.getColumnIndex("content")).getBytes();
			try {
				ip = new String(b,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		cur.close();
	    db.close();
		return ip;
	}
	/**
	 * Keeps one 'serverip' row by deleting the old one before inserting. partytable is created
	 * first if it does not exist yet.
	 */
	public void saveIp(String ip){
		SQLiteDatabase db = getReadableDatabase();
		if(!isExistTable("partytable")){
			createParty_tb(db);
		}
	 	db.delete("partytable","bs=?",new String[]{"serverip"});
	 	ContentValues cv = new ContentValues();
		cv.put("bs", "serverip");
		cv.put("content", ip);
		saveValue("partytable",cv);
	}
	/**
	 * A two-column key/value table: bs names the entry and content holds its value.
	 */
	private void createParty_tb(SQLiteDatabase db) {
		db.execSQL("create table partytable(bs varchar(20),content varchar(200))");
	}
	/**
	 * 建立设备表
	 * */
	private void createDev_tb(SQLiteDatabase db){
    	// Each row holds one display string for a device, matched by queryDevTb.
    	db.execSQL("create table dev_tb(devNum_name varchar(120))");
	}
	/**
	 * 初始化设备表
	 * */
	public void initDevTb(){
		// Rebuilds dev_tb from the server: all rows are cleared, the devs array is fetched, and
		// one display string is inserted for each entry. If the request fails or returns null, the
		// table stays empty.
		SQLiteDatabase sqlite = getReadableDatabase();
		if(!isExistTable("dev_tb")){
			createDev_tb(sqlite);
		}
    	sqlite.delete("dev_tb", null,null);
    	
    	try{
    	JSONObject jo = TempmonitorService.sendRequestStatic("http://api.monitor.example/mobile/queryDevNumNames.action");
    	if(jo != null){
    		JSONArray ja = jo.optJSONArray("devs");
        	// A missing or empty devs array leaves the table cleared and inserts nothing.
        	if(ja != null && ja.length()!= 0){
        		for(int i =0 ;i< ja.length() ; i++){
        			JSONObject jm = ja.optJSONObject(i);
        			if(jm!=null){
        				ContentValues cv = new ContentValues();
        				// optString returns "" for a missing key, so devNum "T01" with no devName
        				// gives "T01 ".
        				String devNum_name = jm.optString("devNum")+" "+jm.optString("devName");
        				//如果有imei号码则将其加入显示的内容
        				String devImei = jm.optString("devImei");
        				// Android's optString returns the text "null" for a JSON null, so that
        				// value is excluded along with blank ones. Devices with an IMEI come out
        				// as, for example, "T01 Cold room X1".
        				if(!StringUtils.isBlank(devImei) && !"null".equals(devImei)){
        					devNum_name += " "+devImei;
        				}
        				cv.put("devNum_name", devNum_name);
        				sqlite.insert("dev_tb", null, cv);
        				
        			}
        		}
        	}
    	}
    	} catch(Exception e){
    		e.printStackTrace();
    	}
	}
	/**
	 * The same column is also returned under the alias _id, because Android's CursorAdapter
	 * requires an _id column.
	 */
	private String[] devTbColumns = {
    		"devNum_name",
    		"devNum_name as _id"
    	};
	/**
	 * Returns up to 100 rows whose text contains the constraint anywhere, so "T0" matches "T01
	 * Cold room". The cursor is left open for the caller to close. constraint must be non-null,
	 * and any % or _ in it act as LIKE wildcards.
	 */
	public Cursor queryDevTb(CharSequence constraint){
    	SQLiteDatabase sqlite = getReadableDatabase();
    	String selection=" devNum_name like ? ";
    	Log.i("info"," selection: "+selection);
    	return	sqlite.query("dev_tb", 
    			 devTbColumns , 
    			selection,
    			new String[]{"%"+constraint.toString()+"%"},
    			null,
    			null,
    			null,
    			"100");
    }
	/**
	 * 判断数据表是否存在
	 * */
	public  boolean isExistTable(String TableName) {
		// Counts sqlite_master entries of type table with the trimmed name. It returns true only
		// when the count is above zero, and returns false for a null name or any exception.
		boolean result = false;
		if (TableName == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
			cursor = db.rawQuery(sql, new String[]{TableName.trim()});
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
			// do nothing
		} finally {
			// Only the cursor is closed. The database handle stays open, so the caller can keep
			// using its own handle afterwards.
			closeCursor(cursor);
		}
		return result;
	}
    
    /**
     * Null-safe and closes only an open cursor, so the finally block above can call it even when
     * rawQuery failed.
     */
    private void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
	/**保存药物信息
	 * */
	public void saveDrugInfo(DrugInfo drugInfo){
		// Appends a row without deleting first, so the same drug can be stored more than once.
		// getPrintDrugInfoMap later collapses identical rows into one entry.
		ContentValues cv = new ContentValues();
		cv.put("drugName", drugInfo.getDrugName());
		cv.put("batchNo", drugInfo.getBatchNo());
		cv.put("drugNum", drugInfo.getDrugNum());
		cv.put("drugUnit", drugInfo.getDrugUnit());
		saveValue("printDrugInfoTb", cv);
	}
	/**删除打印药物信息记录*/
	public void delDrugInfo(){
		// Clears every drug row, then reads the map back and logs it at verbose level. The
		// read-back recreates printDrugInfoTb if it is missing.
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("delete from printDrugInfoTb");
		db.close();
		Map<String, DrugInfo> drugInfoMap = getPrintDrugInfoMap();
		Log.v("drugInfoMap", ""+drugInfoMap);
	}
	
}
