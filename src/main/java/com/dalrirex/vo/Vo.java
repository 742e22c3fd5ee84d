/*
 * Converts between JSON text, HashMap records and plain objects. JSON input is parsed with
 * org.json and flattened into a HashMap by MyJson.JsonToHashMap. toBean then fills an object by
 * calling the public setter named "set" plus the capitalized key, with the setter's parameter type
 * taken from the declared field of the same name. Output goes the other way through fastjson's
 * JSON.toJSON and toJSONString. Parse and reflection failures are printed and swallowed, so
 * callers get null, a partly filled object, or an empty or partial collection instead of an
 * exception.
 */
package com.dalrirex.vo;

import android.annotation.SuppressLint;

import com.alibaba.fastjson.JSON;
import com.dalrirex.tools.MyJson;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于数据操作的工具
 */
public class Vo {

    /**
     * list+hashmap组成的json串
     * @param listHashmap
     * @return
     */
    public static String listHashmap2str(List<HashMap<String,Object>> listHashmap){
        String re="";
        for (HashMap<String, Object> map : listHashmap) {
            re+=",{";
            Iterator iter = map.entrySet().iterator();
            int i=0;
            while (iter.hasNext()) {

                if(i>0)re+=",";
                Map.Entry entry = (Map.Entry) iter.next();
                String key=entry.getKey().toString();
                Object val=entry.getValue();
                // The key is quoted by hand without escaping, while fastjson serializes the value,
                // so string values come out quoted.
                re+="\""+key+"\":"+JSON.toJSONString(val);
                i++;
            }
            re+="}";
        }
        // For example, maps {a=1} and {b=x} build ",{"a":1},{"b":"x"}", which becomes
        // [{"a":1},{"b":"x"}]. An empty input list returns "" rather than "[]".
        if(!re.equals(""))re=("["+re.substring(1)+"]");
        return re;
    }

    /**
     * json串转vo
     * @param data
     * @param beanClass
     * @return
     */
    public static Object str2vo(String data,Class<?> beanClass){
        JSONObject jas = null;
        Object re = null;
        try {
            jas = new JSONObject(data);
            HashMap<String,Object> map = new HashMap<String,Object>();
            MyJson.JsonToHashMap(jas, map,"");
            // With a null vo, toBean creates the instance through the class's no-argument
            // constructor.
            re = toBean(map, beanClass,null);
        } catch (JSONException e) {
            // On a parse failure the method returns null.
            e.printStackTrace();
        }
        return re;
    }

    /**
     * json串转vo列表
     * @param data
     * @param beanClass
     * @return
     */
    public static Object str2listVo(String data,Class<?> beanClass){
        JSONArray jas = null;
        @SuppressWarnings("unchecked")
        List<Object> list= new ArrayList();
        try {
            // Text not starting with '[' at index 0 is wrapped, so a single object "{...}" becomes
            // a one-element array. Leading whitespace also causes wrapping.
            if(data.indexOf("[")!=0)data="["+data+"]";
            jas = new JSONArray(data);
            for(int i=0;i<jas.length();i++){
                JSONObject jo = jas.getJSONObject(i);
                HashMap<String,Object> map = new HashMap<String,Object>();
                MyJson.JsonToHashMap(jo, map,"");
                list.add(toBean(map, beanClass,null));
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            // Beans added before the failing element are discarded, so the caller gets an empty
            // list.
            list= new ArrayList();
        }

        return list;
    }

    /**
     * json串转map列表
     * @param data
     * @return
     */
    public static List<HashMap<String, Object>> str2listHashmap(String data){
        JSONArray jas = null;
        List<HashMap<String, Object>> list= new ArrayList<HashMap<String, Object>>();
        try {
            if(data.indexOf("[")!=0)data="["+data+"]";
            jas = new JSONArray(data);
            for(int i=0;i<jas.length();i++){
                JSONObject jo = jas.getJSONObject(i);
                HashMap<String,Object> map = new HashMap<String,Object>();
                MyJson.JsonToHashMap(jo, map,"");
                list.add(map);
            }
            return list;
        } catch (JSONException e) {
            // Unlike str2listVo, the maps added before the failure are kept and returned.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * map转vo
     * @param map
     * @param beanClass
     * @return
     */
    public static Object hashmap2vo(HashMap<String, Object> map,Class<?> beanClass){
        return hashmap2vo(map,beanClass,null);
    }

    /**
     * map转vo
     * @param map
     * @param beanClass
     * @param vo
     * @return
     */
    public static Object hashmap2vo(HashMap<String, Object> map,Class<?> beanClass,Object vo){
        return toBean(map, beanClass,vo);
    }

    public static HashMap<String, Object> str2hashmap(String data){
        JSONObject jas = null;
        HashMap<String, Object> re = null;
        try {
            jas = new JSONObject(data);
            re=new HashMap<String,Object>();
            MyJson.JsonToHashMap(jas, re,"");
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure yields an empty map, not null.
            re=new HashMap<String,Object>();
        }
        return re;
    }

    /**
     * vo转json串
     * @param data
     * @return
     */
    public static String vo2str(Object data){
        return JSON.toJSON(data).toString();
    }

    public static HashMap<String, Object> vo2hashmap(Object data){
        // The object is round-tripped through JSON text, so the map holds MyJson's parsed values
        // rather than the object's own field objects.
        String str=vo2str(data);
        return str2hashmap(str);
    }

    public static String listVo2str(List<?> data){
        String re="[";
        for (Object vo : data) {
            // A comma is added only once something has been appended after "[", so an empty list
            // gives "[]".
            re+=(re.equals("[")?"":",")+JSON.toJSON(vo).toString();
        }
        return re+"]";
    }


    /**
     * map对象转vo
     *
     * @param data
     * @param cls
     * @param vo
     * @return
     */
    public static Object toBean(Map<String, Object> data,Class<?> cls,Object vo) {
        // 获取map中第一层的key
        Iterator<String> it = data.keySet().iterator();
        // An instance is created only when none is supplied, which lets callers fill an existing
        // object.
        if(vo==null)
            try {
                vo = cls.newInstance();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        for (; it.hasNext();) {
            String name = it.next();
            Object value = data.get(name);
            try {
                // Only fields declared directly on cls are found, not inherited ones. Keys with no
                // such field are printed and skipped.
                setter(vo, updateFrist(name), value, cls.getDeclaredField(name).getType()); // 调用setter给成员变量赋值
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

        }
        return vo;
    }

    public static Object toBean(Object vo,Map<String, Object> data) {
        // 获取map中第一层的key
        Iterator<String> it = data.keySet().iterator();
        for (; it.hasNext();) {
            String name = it.next();
            Object value = data.get(name);
            try {
                // Fields are looked up on vo's runtime class, so vo must be non-null.
                setter(vo, updateFrist(name), value, vo.getClass().getDeclaredField(name).getType()); // 调用setter给成员变量赋值
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

        }
        return vo;
    }

    /**
     * 给成员变量赋值
     *
     * @param obj
     *            目标实例的引用
     * @param att
     *            要调用的set方法名称(去掉"set")
     * @param value
     *            属性值
     * @param typeClz
     *            属性类型
     */
    private static void setter(Object obj, String att, Object value,Class<?> typeClz) {
        try {
            // getMethod finds only public methods whose parameter type matches the field type
            // exactly.
            Method setter = obj.getClass().getMethod("set" + att, typeClz);
            // A primitive int field reports "int", so a String value such as "42" is parsed to 42
            // first. Other type mismatches fail inside invoke and are printed.
            if (typeClz.toString().equals("int") && value instanceof String)
                setter.invoke(obj, Integer.valueOf((String) value));
            else
                setter.invoke(obj, value);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    /**
     * 通过getter方法调用属性值
     *
     * @param obj
     * @param att
     */
    private static void getter(Object obj, String att) {
        try {
            Method method = obj.getClass().getMethod("get" + att);
            System.out.println("======" + method.invoke(obj));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 把一个字符串的第一个字母大写
     *
     * @param fldName
     * @return
     */
    @SuppressLint("DefaultLocale")
    private static String updateFrist(String fldName) {
        // For example, "name" becomes "Name", which selects setName. An empty key throws
        // StringIndexOutOfBoundsException.
        String first = fldName.substring(0, 1).toUpperCase();
        String rest = fldName.substring(1, fldName.length());
        return new StringBuffer(first).append(rest).toString();
    }


}
