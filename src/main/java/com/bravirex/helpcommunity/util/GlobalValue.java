/*
 * Keeps the app's shared session state in one lazily created static instance and persists it to a
 * private SharedPreferences file. saveToLocal writes ints directly and lists and objects as JSON
 * strings, and loadFromLocal reads the same keys back, refilling the existing lists in place.
 * Skill categories live in memory as parent/child maps but are stored flat: categoryListFromMap
 * flattens them on save and parseCategoriesList regroups them on load.
 */
package com.bravirex.helpcommunity.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bravirex.helpcommunity.user.model.CityModel;
import com.bravirex.helpcommunity.user.model.CommunityModel;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.PositionModel;
import com.bravirex.helpcommunity.user.model.SHandCategoryModel;
import com.bravirex.helpcommunity.user.model.SkillCategoryModel;
import com.bravirex.helpcommunity.user.model.UserCategory;
import com.bravirex.helpcommunity.user.model.UserModel;
import com.bravirex.helpcommunity.user.model.UserSHandCategory;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GlobalValue implements Serializable{
	private String LOG_TAG = "GlobalValue";
	public static GlobalValue gc;
	/**
	 * Creates the instance on the first call and returns that same one afterwards; gc is public,
	 * so other code may also read or replace it directly.
	 */
	public static GlobalValue getInstance(){
		if(gc==null)
			gc = new GlobalValue();
		return gc;
	}
	private static final long serialVersionUID = 9007375177106982177L;
	public int userId;
	public int positionId;
	public int cityId;
	
	public List<SHandCategoryModel> shandCategories = new ArrayList<SHandCategoryModel>();
	/**
	 * Each entry maps "parent" to a level-0 SkillCategoryModel and "childs" to a List of its
	 * children, the shape parseCategoriesList builds and categoryListFromMap expects.
	 */
	public List<Map<String, Object>> categories = new ArrayList<Map<String, Object>>();
	public List<UserCategory> userConsumerCategories = new ArrayList<UserCategory>();
	public List<UserCategory> userServerCategories = new ArrayList<UserCategory>();
	
	public List<PositionModel> userPositions = new ArrayList<PositionModel>();
	/**
	 * Returns the last entry with isUse 1, or a new empty PositionModel if none matches; for isUse
	 * values 1, 0, 1 it returns the third. It walks GlobalValue.gc rather than this, so
	 * getInstance must have run, and an exception on one entry, such as a null element, just skips
	 * that entry.
	 */
	public PositionModel getMyCurrentPosition(){
		PositionModel pm = new PositionModel();
		for(int i=0;i<GlobalValue.gc.userPositions.size();i++){
			try{
				if(GlobalValue.gc.userPositions.get(i).isUse==1)
					pm = GlobalValue.gc.userPositions.get(i);
			}
			catch(Exception ex){}
		}
		return pm;
	}
	public List<CommunityModel> communities = new ArrayList<CommunityModel>();
	
	public UserModel me = new UserModel();
	public CityModel myCity = new CityModel();
	public List<UserSHandCategory> shNotify = new ArrayList<UserSHandCategory>();
	
	public List<UserModel> chatUser = new ArrayList<UserModel>();
	
	
	
	/**
	 * Serializes this whole object into an in-memory buffer and logs the byte count; every
	 * reachable field must be serializable, otherwise the trace is printed and 0 is logged.
	 */
	public void showObjectSize(){
		int size=0;  
        ByteArrayOutputStream bs=new ByteArrayOutputStream();  
        try{  
            ObjectOutputStream os=new ObjectOutputStream(bs);  
            os.writeObject(this);  
            os.flush();  
            size= bs.size();  
            os.close();  
            bs.close();  
        }catch (Exception e) {  
            e.printStackTrace();  
        }   
        Log.v(LOG_TAG, " size: "+size);
	}
	
	
	
	private final String XmlFile = "GlobalValue";
	private final String k_userId  ="userId";
	private final String k_positionId  = "positionId";
	private final String k_cityId  ="cityId";
	private final String k_shandCategories ="shandCategories";
	private final String k_categories ="categories";
	private final String k_userConsumerCategories ="userConsumerCategories";
	private final String k_userServerCategories ="userServerCategories";
	private final String k_userPositions ="userPositions";
	private final String k_communities ="communities";
	private final String k_district ="district";
	private final String k_me ="me";
	private final String k_myCity ="myCity";                 
	private final String k_shNotify ="shNotify";
	private final String k_chatUser ="chatUser";
	
	
	/**
	 * Each list goes through GsonObject.arrayToJSONStr and me and myCity through toJsonStr;
	 * communities is not written. commit stores synchronously and its boolean result is ignored.
	 */
	public void saveToLocal(Context c){           
	    SharedPreferences settings = c.getSharedPreferences(XmlFile , Context.MODE_PRIVATE);
	    SharedPreferences.Editor localEditor = settings.edit();
	    localEditor.putInt(k_userId, this.userId);
	    localEditor.putInt(k_positionId, this.positionId);
	    localEditor.putInt(k_cityId, this.cityId);
	    localEditor.putString(k_shandCategories, GsonObject.arrayToJSONStr(this.shandCategories));
	    // Categories are flattened first, so this throws if any group lacks a "parent" entry or a
	    // non-null "childs" list.
	    localEditor.putString(k_categories, GsonObject.arrayToJSONStr(categoryListFromMap()));

	    localEditor.putString(k_userConsumerCategories,GsonObject.arrayToJSONStr(this.userConsumerCategories));
	    localEditor.putString(k_userServerCategories,GsonObject.arrayToJSONStr(this.userServerCategories));
	    localEditor.putString(k_userPositions,GsonObject.arrayToJSONStr(this.userPositions));
	    localEditor.putString(k_me,this.me.toJsonStr());
	    localEditor.putString(k_myCity,this.myCity.toJsonStr());
	    localEditor.putString(k_shNotify,GsonObject.arrayToJSONStr(this.shNotify));
	    localEditor.putString(k_chatUser,GsonObject.arrayToJSONStr(this.chatUser));
	    localEditor.commit();
	    Log.v(LOG_TAG, "save to local.");
	}
	
	/**
	 * Missing keys fall back to 0 for the ints, "[]" for lists and "{}" for me and myCity, so a
	 * first run yields zeros and empty lists.
	 */
	public void loadFromLocal(Context c){
		SharedPreferences settings = c.getSharedPreferences(XmlFile , Context.MODE_PRIVATE);
		
		this.userId = settings.getInt(k_userId,0);
		this.positionId = settings.getInt(k_positionId, 0);
		this.cityId = settings.getInt(k_cityId,0);
		
		// Cleared and refilled in place rather than reassigned, so code holding these list
		// references sees the loaded data.
		this.shandCategories.clear();
		this.shandCategories.addAll(listFromJsonStr(settings,k_shandCategories, SHandCategoryModel.class));
		
		
		this.userConsumerCategories.clear();
		this.userConsumerCategories.addAll(listFromJsonStr(settings, k_userConsumerCategories, UserCategory.class));
		
		this.userServerCategories.clear();
		this.userServerCategories.addAll(listFromJsonStr(settings, k_userServerCategories, UserCategory.class));
		
		userPositions.clear();
		userPositions.addAll(listFromJsonStr(settings, k_userPositions, PositionModel.class));
		
		
		
		// Unlike the lists, me and myCity are replaced by new objects, so references taken to the
		// old ones keep their earlier state.
		this.me = GsonObject.fromJsonStr(settings.getString(k_me, "{}"),UserModel.class);
		
		this.myCity = GsonObject.fromJsonStr(settings.getString(k_myCity, "{}"),CityModel.class);
		
		this.shNotify.clear();
		this.shNotify.addAll(listFromJsonStr(settings,k_shNotify,UserSHandCategory.class));
		
		this.chatUser.clear();
		this.chatUser.addAll(listFromJsonStr(settings,k_chatUser,UserModel.class));
		
		List<SkillCategoryModel> cs = listFromJsonStr(settings,k_categories,SkillCategoryModel.class);
		parseCategoriesList(cs);
	}
	
	
	
	
	
	/**
	 * Converts each JSONArray element's string form with GsonObject.fromJsonStr; on any exception
	 * it prints the trace and returns what was parsed so far, e.g. the first three of five
	 * elements when the fourth fails.
	 */
	private <T> List<T> listFromJsonStr(SharedPreferences set, String key, Class<T> classOfT){
		List<T> toDatas = new ArrayList<T>();
			String str = set.getString(key, "[]");
			try {
				JSONArray ja = new JSONArray(str);
				for(int i=0;i<ja.length();i++){
					T o = GsonObject.fromJsonStr(ja.getString(i), classOfT);
					toDatas.add(o);
				}
				return toDatas;
			} catch (Exception e) {
				e.printStackTrace();
			}
		return toDatas;
	}
	
	// Flattens the grouped categories back into a single list (parents followed by their children)
	private List<SkillCategoryModel> categoryListFromMap(){
		List<SkillCategoryModel> sms = new ArrayList<SkillCategoryModel>();
		for(int i=0;i<categories.size();i++){
			SkillCategoryModel sm = (SkillCategoryModel)(categories.get(i).get("parent"));
			sms.add(sm);
			List<SkillCategoryModel> l = (List<SkillCategoryModel>)categories.get(i).get("childs");
			for(int j=0;j<l.size();j++){
				sms.add(l.get(j));
			}
		}
		return sms;
	}
	
	// Groups level-0 categories with copies of their child categories
	private void parseCategoriesList(List<SkillCategoryModel> categoryList){
		Map<String, Object> item;
		// to is the live categories list, not a copy, so the clear empties it for every holder
		// before regrouping.
		List<Map<String, Object>> to = this.categories;
		to.clear();
		// First pass: copy each level-0 entry into a new group with an empty child list, keeping
		// input order.
		for(int i=0;i<categoryList.size();i++){
			SkillCategoryModel sc = new SkillCategoryModel();
			sc.id = categoryList.get(i).id; 
			sc.icon = categoryList.get(i).icon;
			sc.text = categoryList.get(i).text;
			sc.parentId = categoryList.get(i).parentId;
			sc.level = categoryList.get(i).level;
			if(sc.level == 0){
				item = new HashMap<String, Object>();
				List<SkillCategoryModel> l = new ArrayList<SkillCategoryModel>();
				item.put("parent", sc);
				item.put("childs", l);
				to.add(item);
			}
		}
		// Second pass: for each group, scan the whole input and add a copy of every entry with
		// level above 0 whose parentId equals the group id. With A(id 1, level 0), B(id 2, level
		// 1, parent 1) and C(id 3, level 2, parent 2), A gets B and C is dropped, since no level-0
		// group has id 2.
		for(int i=0;i<to.size();i++){
			item = to.get(i);
			SkillCategoryModel sc = (SkillCategoryModel)item.get("parent");
			List<SkillCategoryModel> l =(List<SkillCategoryModel>) item.get("childs");
			for(int j=0;j<categoryList.size();j++){
				SkillCategoryModel childSc = new SkillCategoryModel();
				childSc.id = categoryList.get(j).id;
				childSc.icon = categoryList.get(j).icon;
				childSc.text = categoryList.get(j).text;
				childSc.parentId = categoryList.get(j).parentId;
				childSc.level = categoryList.get(j).level;
				if(childSc.parentId==sc.id && childSc.level>0){
					l.add(childSc);
				}
			}
		}
	}
	
	
}
