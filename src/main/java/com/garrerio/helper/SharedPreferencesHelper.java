/*
 * Stores collected book ids as one comma-separated string under a single preferences key.
 * getCollectList splits and parses that string, addCollect appends to it, and delCollect rewrites
 * it from the parsed ids.
 */
package com.garrerio.helper;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesHelper {

	public static final String HIPPO_SHARE="hippo_share";
	public static final String COLLECT_SHARE_KEY="collect_share_key";
	private static SharedPreferences sharedPreferences;

	public static List<Integer> getCollectList(Activity activity){
		String c=getCollect(activity);
		String[] cls=c.split(",");
		List<Integer> list =new ArrayList<Integer>();
		for(int i=0;i<cls.length;i++){
			// Blank pieces and pieces that are not numbers are skipped, so "null,5,,12" yields 5
			// and 12.
			if(cls[i]!=null && !cls[i].trim().equals("")){
				try{
					int id=Integer.valueOf(cls[i]);
					list.add(id);
				}catch(Exception e){
					
				}
			}

		}
		return list;
	}
	
	public static void addCollect(Activity activity,Integer id){
		String currentCollect=getCollect(activity);
		// There is no duplicate check; a repeated id is harmless because callers only test
		// membership.
		setCollect(activity, currentCollect+","+id);
	}
	
	public static void delCollect(Activity activity,Integer id){
		// 按完整id重建列表，避免误删包含该数字的其他id
		StringBuilder currentCollect=new StringBuilder();
		for(Integer collectId:getCollectList(activity)){
			if(!collectId.equals(id)){
				currentCollect.append(",").append(collectId);
			}
		}
		// The rebuilt string starts with a comma, such as ",5", and is empty once every id is
		// removed.
		setCollect(activity, currentCollect.toString());
	}
	
	private static String getCollect(Activity activity){
		sharedPreferences = activity.getSharedPreferences(HIPPO_SHARE, Activity.MODE_PRIVATE);
		// An absent value becomes the text "null", which the parser skips.
		return sharedPreferences.getString(COLLECT_SHARE_KEY, null)+"";
	}
	public static boolean setCollect(Activity activity,String collect){
		sharedPreferences = activity.getSharedPreferences(HIPPO_SHARE, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(COLLECT_SHARE_KEY, collect);
		return editor.commit();
	} 
	
	
}
