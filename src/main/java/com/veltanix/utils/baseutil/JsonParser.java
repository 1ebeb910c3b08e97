/*
 * Converts between JSON text and Java objects in two styles. parserToMap and parserToArray walk a
 * JSON document with org.json and call each other recursively, so nested objects become Map values
 * and arrays become ArrayList values. map2Json serialises any object with Gson. The fromJson2*
 * methods all share one pattern: a blank input returns null, and any other input is handed to Gson
 * with a TypeToken that describes a List of one domain type. The class holds no state, so every
 * method is static and independent.
 */
package com.veltanix.utils.baseutil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltanix.android.domain.AdvDepartment;
import com.veltanix.android.domain.BirthPicture;
import com.veltanix.android.domain.BodyPart;
import com.veltanix.android.domain.BrithBase;
import com.veltanix.android.domain.BrithStation;
import com.veltanix.android.domain.CountyLocation;
import com.veltanix.android.domain.DiesaesDepartment;
import com.veltanix.android.domain.LineUp;
import com.veltanix.android.domain.LittleBodyPart;
import com.veltanix.android.domain.OtherSymptom;
import com.veltanix.android.domain.PatientCardInfo;
import com.veltanix.android.domain.Reservation;
import com.veltanix.android.domain.Symptom;
import com.veltanix.android.domain.area.BrithRecords;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * 将json字符串转换成map,如果有嵌套的格式,则将其也转成map,如果是数组,则将其转换成list...
     */
    public static Map parserToMap(String jsonString) throws JSONException{
        // Returns null, not an empty map, when the input is blank. Malformed JSON throws
        // JSONException. Every scalar is stored as its toString() form, so the number 5 is stored
        // as "5", true as "true", and a JSON null as "null".
        Map map = null;
        if(!StringUtil.isBlank(jsonString)){
            map = new HashMap();
            JSONObject json = new JSONObject(jsonString);
            Iterator<String> keys = json.keys();
            while(keys.hasNext()){
                String key = keys.next();
                // Each value is rendered back to text and classified by its first and last
                // characters. A nested object or array therefore reaches the recursive calls as a
                // string and is parsed again.
                String value = json.get(key).toString();
                if(value.startsWith("{") && value.endsWith("}")){
                    //如果是map类型..递归调用本方法解析
                    map.put(key, parserToMap(value));
                }else if(value.startsWith("[") && value.endsWith("]")){
                    //如果是集合类型,则递归调用本方法
                    map.put(key, parserToArray(value));
                }else{
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    /**
     * json->list
     */
    public static ArrayList parserToArray(String jsonString) throws JSONException{
        // Unlike parserToMap, there is no blank check here, so an empty string throws
        // JSONException.
        ArrayList list = new ArrayList();
        JSONArray jlist = new JSONArray(jsonString);
        for(int i=0;i<jlist.length();i++){
            Object tmp = jlist.get(i);
            // Only object elements are converted into Maps. Nested arrays stay as org.json
            // JSONArray instances, and scalars keep their own Java type (Integer, String,
            // Boolean), so "[1,{\"a\":2}]" yields [1, {a="2"}].
            if(tmp instanceof JSONObject){
                JSONObject tmpObj = (JSONObject) jlist.get(i);
                Map tmpMap = parserToMap(tmpObj.toString());
                list.add(tmpMap);
            }else{
                list.add(tmp);
            }
        }
        return list;
    }

    /**
     * 将map对象转换成json字符串
     * @param obj
     * @return
     * @throws JSONException
     */
    public static String map2Json(Object obj)throws JSONException{
    	// Returns null for a null object, or for one whose toString() is blank or "null".
    	// Otherwise Gson does the serialising, so an empty HashMap, whose toString is "{}", still
    	// produces "{}".
    	String json = null;
    	if(obj != null){
    		String text = obj.toString();
    		if(!StringUtil.isBlank(text) && !"null".equals(text)){
    			Gson gson = new Gson();
    			json = gson.toJson(obj);
    		}
    	}
        return json;
    }
    
    /**
     * 将Json对象转成卡号对象集合
     * @param jsonString
     * @return
     */
    public static List<PatientCardInfo> fromJson2Card(String jsonString){
    	// The anonymous TypeToken subclass keeps the generic List<PatientCardInfo> type at
    	// runtime; without it, erasure would make Gson build plain maps instead of PatientCardInfo
    	// objects. A blank string yields null, while "[]" yields an empty list.
    	List<PatientCardInfo> list = null;
    	if(!StringUtil.isBlank(jsonString)){
    		Gson gson = new Gson();
			Type type = new TypeToken<List<PatientCardInfo>>(){}.getType();
			list = gson.fromJson(jsonString, type);
    	}
    	return list;
    }
    
    /**
     * 将Json转成部位
     * @param jsonString
     * @return
     */
    public static List<BodyPart> fromJson2BodyPart(String jsonString){
    	// Gson fills BodyPart fields whose names match the JSON keys. Keys with no matching field
    	// are ignored, and fields with no key keep their defaults.
    	List<BodyPart> list = null;
    	if(!StringUtil.isBlank(jsonString)){
    		Gson gson = new Gson();
			Type type = new TypeToken<List<BodyPart>>(){}.getType();
			list = gson.fromJson(jsonString, type);
    	}
    	return list;
    }
    /**
     * 将Json转成部位细化对象
     * @param jsonString
     * @return
     */
    public static List<LittleBodyPart> fromJson2LittleBodyPart(String jsonString){
    	// Input that is a single JSON object instead of an array makes Gson throw
    	// JsonSyntaxException, which is not caught here.
    	List<LittleBodyPart> list = null;
    	if(!StringUtil.isBlank(jsonString)){
    		Gson gson = new Gson();
			Type type = new TypeToken<List<LittleBodyPart>>(){}.getType();
			list = gson.fromJson(jsonString, type);
    	}
    	return list;
    }
    
    /**
     * 将Json转成症状列表
     * @param jsonString
     * @return
     */
    public static List<Symptom> fromJson2Symptom(String jsonString){
    	// The literal JSON text null also returns null from Gson, just like a blank string.
    	List<Symptom> list = null;
    	if(!StringUtil.isBlank(jsonString)){
    		Gson gson = new Gson();
			Type type = new TypeToken<List<Symptom>>(){}.getType();
			list = gson.fromJson(jsonString, type);
    	}
    	return list;
    }
    /**
     * 将Json转成其他症状列表
     * @param jsonString
     * @return
     */
    public static List<OtherSymptom> fromJson2OtherSymptom(String jsonString){
    	// A new Gson instance is built on every call, so nothing is shared between calls or
    	// threads.
    	List<OtherSymptom> list = null;
    	if(!StringUtil.isBlank(jsonString)){
    		Gson gson = new Gson();
			Type type = new TypeToken<List<OtherSymptom>>(){}.getType();
			list = gson.fromJson(jsonString, type);
    	}
    	return list;
    }
    /**
     * 将Json转成疾病列表
     * @param jsonString
     * @return
     */
    public static List<DiesaesDepartment> fromJson2Diesaes(String jsonString){
    	// Input must be a JSON array of DiesaesDepartment objects.
    	List<DiesaesDepartment> list = null;
    	if(!StringUtil.isBlank(jsonString)){
    		Gson gson = new Gson();
			Type type = new TypeToken<List<DiesaesDepartment>>(){}.getType();
			list = gson.fromJson(jsonString, type);
    	}
    	return list;
    }
    /**
     * 将Json转成科室列表
     * @param jsonString
     * @return
     */
    public static List<AdvDepartment> fromJson2Department(String jsonString){
    	// Input must be a JSON array of AdvDepartment objects.
    	List<AdvDepartment> list = null;
    	if(!StringUtil.isBlank(jsonString)){
    		Gson gson = new Gson();
			Type type = new TypeToken<List<AdvDepartment>>(){}.getType();
			list = gson.fromJson(jsonString, type);
    	}
    	return list;
    }
    /**
     * 将Json转成区县列表
     * @param jsonString
     * @return
     */
    public static List<CountyLocation> fromJson2CountyLocation(String jsonString){
    	// Input must be a JSON array of CountyLocation objects.
    	List<CountyLocation> list = null;
    	if(!StringUtil.isBlank(jsonString)){
    		Gson gson = new Gson();
			Type type = new TypeToken<List<CountyLocation>>(){}.getType();
			list = gson.fromJson(jsonString, type);
    	}
    	return list;
    }
    /**
     * 将Json转成站点列表主要用于构造出生纪念页面
     * @param jsonString
     * @return
     */
    public static List<BrithStation> fromJson2Station(String jsonString){
    	// Input must be a JSON array of BrithStation objects.
    	List<BrithStation> list = null;
    	if(!StringUtil.isBlank(jsonString)){
    		Gson gson = new Gson();
			Type type = new TypeToken<List<BrithStation>>(){}.getType();
			list = gson.fromJson(jsonString, type);
    	}
    	return list;
    }
    /**
     * 将Json转成出生登记记录列表
     * @param jsonString
     * @return
     */
    public static List<BrithRecords> fromJson2BrithRecords(String jsonString){
    	// BrithRecords is the type from the area subpackage, and the list elements are built as
    	// that type.
    	List<BrithRecords> list = null;
    	if(!StringUtil.isBlank(jsonString)){
    		Gson gson = new Gson();
			Type type = new TypeToken<List<BrithRecords>>(){}.getType();
			list = gson.fromJson(jsonString, type);
    	}
    	return list;
    }
    /**
     * 将Json转成出生宝宝列表
     * @param jsonString
     * @return
     */
    public static List<BirthPicture> fromJson2BrithPictureList(String jsonString){
    	// Input must be a JSON array of BirthPicture objects.
    	List<BirthPicture> list = null;
    	if(!StringUtil.isBlank(jsonString)){
    		Gson gson = new Gson();
			Type type = new TypeToken<List<BirthPicture>>(){}.getType();
			list = gson.fromJson(jsonString, type);
    	}
    	return list;
    }
    
    /**
     * 将Json转换成基本出生
     * @param jsonString
     * @return
     */
    public static List<BrithBase> fromJson2BrithBase(String jsonString){
    	// Input must be a JSON array of BrithBase objects.
    	List<BrithBase> list = null;
    	if(!StringUtil.isBlank(jsonString)){
    		Gson gson = new Gson();
			Type type = new TypeToken<List<BrithBase>>(){}.getType();
			list = gson.fromJson(jsonString, type);
    	}
    	return list;
    }
    /**
     * 排队预约json转换
     * @param jsonString
     * @return
     */
    public static List<LineUp> fromJson2Lineup(String jsonString){
    	// Input must be a JSON array of LineUp objects.
    	List<LineUp> list = null;
    	if(!StringUtil.isBlank(jsonString)){
    		Gson gson = new Gson();
			Type type = new TypeToken<List<LineUp>>(){}.getType();
			list = gson.fromJson(jsonString, type);
    	}
    	return list;
    }
    /**预约就诊*/
    public static List<Reservation> fromJson2Reservation(String jsonString){
    	// A blank string returns null, so callers must check for null before iterating.
    	List<Reservation> list = null;
    	if(!StringUtil.isBlank(jsonString)){
    		Gson gson = new Gson();
			Type type = new TypeToken<List<Reservation>>(){}.getType();
			list = gson.fromJson(jsonString, type);
    	}
    	return list;
    }
    
}
