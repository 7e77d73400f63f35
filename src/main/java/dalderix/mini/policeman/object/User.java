/*
 * Holds one user account and moves it between three forms: a single local database row written
 * through DBAdapter, that row read back into the fields, and a JSON string. saveToDB replaces the
 * stored row by deleting before inserting, so this path keeps at most one user. ConvertToJson
 * serializes its argument, not the instance it is called on.
 */
package dalderix.mini.policeman.object;

import android.content.Context;
import android.database.Cursor;

import dalderix.mini.policeman.DBAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	
	/** ID */
	public String UserId;
	
	/** 用户类型 0、市民，1、民警  */
	public int UserType;
	
	/**  用户名称 */
	public String UserName;
	
	/** 密码 */
	public String Password;
	
	/** 真实姓名 */
	public String TrueName;
	
	/** 昵称 */
	public String NickName;
	
	/**  手机号 */
	public String Phone;
	
	/** 头像 */
	public String Photo;
	
	/** 办公电话 */
	public String OfficePhone;
	
	/** 邮箱 */
	public String Mail;
	
	/** 操作系统 */
	public String System;
	
	/** IMEI */
	public String Imei;
	
	/** 绑定新浪微博帐号 */
	public String SinaWeibo;
	
	/** 绑定腾讯微博帐号 */
	public String TencentWeibo;
	
	/** 警号 */
	public String PoliceNumber;
	
	/** 是否修改密码 */
	public String IsChangePwd = "0";
	
	/** 是否自动登录 */
	public int AutoLogin = 0;
	
	/**
	 * 保存用户信息到数据库
	 */
	public void saveToDB(Context context){
		
		DBAdapter db = new DBAdapter(context);
		db.open();
		// Clearing first keeps a single stored user. Password, Photo, IsChangePwd and AutoLogin
		// are not passed to insertUserInfo.
		db.deleteUserInfo();
		db.insertUserInfo(
			this.UserId
			,this.UserType
			,this.UserName
			,this.TrueName
			,this.NickName
			,this.Phone
			,this.OfficePhone
			,this.Mail
			,this.System
			,this.Imei
			,this.SinaWeibo
			,this.TencentWeibo
			,this.PoliceNumber);
		db.close();
		
	}
	
	/**
	 * 从数据库获取用户信息到对象
	 */
	public void getFromDB(Context context){
		
		DBAdapter db = new DBAdapter(context);
		db.open();
		Cursor c = db.getUserInfo();
		// Column indexes 0 to 11 must follow the column order of getUserInfo. NickName, Photo and
		// Password are not read back, and the fields stay unchanged when the cursor has no rows.
		if(c != null && c.getCount() > 0){
			this.UserId = c.getString(0);
			this.UserType = c.getInt(1);
			this.UserName = c.getString(2);
			this.TrueName = c.getString(3);
			this.Phone = c.getString(4);
			this.OfficePhone = c.getString(5);
			this.Mail = c.getString(6);
			this.System = c.getString(7);
			this.Imei = c.getString(8);
			this.SinaWeibo = c.getString(9);
			this.TencentWeibo = c.getString(10);
			this.PoliceNumber = c.getString(11);
		}
		c.close();
		db.close();
		
	}
	
	/**
	 * 对象转json字符串
	 * @param model 用户信息model
	 * @return json字符串
	 */
	public String ConvertToJson(User model) {

		JSONObject modelJsonObject = new JSONObject();
		String jsonStr = "";

		// JSONObject.put with a null value removes the key, so unset string fields are left out of
		// the output; if a put throws, the method returns an empty string.
		try {
			modelJsonObject.put("UserId", model.UserId);
			modelJsonObject.put("UserType", model.UserType);
			modelJsonObject.put("UserName", model.UserName);
			modelJsonObject.put("TrueName", model.TrueName);
			modelJsonObject.put("NickName", model.NickName);
			modelJsonObject.put("Phone", model.Phone);
			modelJsonObject.put("Photo", model.Photo);
			modelJsonObject.put("OfficePhone", model.OfficePhone);
			modelJsonObject.put("Mail", model.Mail);
			modelJsonObject.put("System", model.System);
			modelJsonObject.put("Imei", model.Imei);
			modelJsonObject.put("SinaWeibo", model.SinaWeibo);
			modelJsonObject.put("TencentWeibo", model.TencentWeibo);
			modelJsonObject.put("PoliceNumber", model.PoliceNumber);
			modelJsonObject.put("Password", model.Password);
			modelJsonObject.put("IsChangePwd", model.IsChangePwd);
			jsonStr = modelJsonObject.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonStr;
	}
}
