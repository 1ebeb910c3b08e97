/*
 * Reads an XML resource with a pull parser and collects every <area> element whose shape is "poly"
 * into a list of PolyArea objects. Parse and IO errors are logged, and whatever was collected up
 * to that point is returned.
 */
package com.veltanix.utils.baseutil;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.veltanix.android.domain.PolyArea;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 地图解析工具类
 */
public class ParseMapUtil {
    /** 初始化数据 */
    public static List<PolyArea> parseMap(Context context, int mapRid) {
        List<PolyArea> mapAreas = new ArrayList<>();
        try {
            // mapRid must name a compiled XML resource under res/xml.
            XmlResourceParser xmlParser = context.getResources().getXml(mapRid);
            while(true){
                int eventCode = xmlParser.next(); // 获得当前事件

                if(eventCode == XmlResourceParser.END_DOCUMENT)
                    break; // 文档解析结束

                switch(eventCode){ // 识别事件

                    case XmlResourceParser.START_DOCUMENT : // 解析到文档开始位置

                        break;

                    case XmlResourceParser.START_TAG : // 判断开始标记是否是area

                        if(xmlParser.getName().equals("area")){

                        	// An area with no numeric id attribute gets -1.
                        	int id = xmlParser.getAttributeIntValue(null, "id", -1); 
                        	String name = xmlParser.getAttributeValue(null, "name");//地图部位名称正式
                            String alisaName = xmlParser.getAttributeValue(null, "aliasname");//地图部位别名
                            String shape = xmlParser.getAttributeValue(null, "shape");
                            String coords = xmlParser.getAttributeValue(null, "coords");
                            // The shape check ignores case, and areas of any other shape are
                            // skipped. Coordinates are split on commas, so "10,20,30,40" becomes
                            // four strings. A poly area without coords throws
                            // NullPointerException, which neither catch below handles.
                            if("poly".equalsIgnoreCase(shape)){
                            	mapAreas.add(new PolyArea(id, name, coords.split(",")));
                            }
                        }

                        break;

                    case XmlResourceParser.END_TAG : // 解析到结束标记
                        break;

                }
            }
        } catch (XmlPullParserException e) {
            // After an error the loop is abandoned, and the areas already added are still
            // returned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mapAreas;
    }
}
