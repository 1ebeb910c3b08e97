/*
 * parseXml walks a compiled XML resource event by event. Each area start tag whose shape is
 * "poly", in any letter case, becomes a PolyArea built from its id, its name and its comma-split
 * coords. All other tags and shapes are skipped.
 */
package com.veltanix.android.domain;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 预约部位
 * 
 *
 */
public final class ParseMap {
	// 解析xml文件到List集合中。
	public static List<PolyArea> parseXml(Context context, int id) {
		List<PolyArea> arealist = new ArrayList<PolyArea>();
		try {
			// 获取包含xml文件的res/xml目录对应的资源
			// 获取id参数对应的xml文件，并将其转换为XmlResourceParser对象
			XmlResourceParser parser = context.getResources().getXml(id);
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				// 当解析到开始标签时
				if (parser.getEventType() == XmlPullParser.START_TAG
						&& parser.getName().equals("area")) {
					// 获取area元素的id属性
					int idvalue = parser.getAttributeIntValue(null, "id", -1);
					// 获取area元素的name属性
					String name = parser.getAttributeValue(null, "name");
					// 获取area元素的coords属性，封装成二维坐标
					String coords = parser.getAttributeValue(null, "coords");
					// 获取area元素的shape属性
					String shape = parser.getAttributeValue(null, "shape");
					// 如果shape属性为"poly"
					if ("poly".equalsIgnoreCase(shape)) {
						// The id is -1 when the attribute is absent, and coords such as
						// "10,20,30,40" become four strings.
						PolyArea area = new PolyArea(idvalue, name, coords
								.split(","));
						arealist.add(area);
					}
				}
			}
		} catch (XmlPullParserException e) {
			// Parse and IO errors are only printed, so the caller receives the areas collected
			// before the failure, possibly an empty list, but not null.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return arealist;
	}

}
