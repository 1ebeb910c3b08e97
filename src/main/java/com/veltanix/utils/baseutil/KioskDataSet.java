/*
 * Holds a set of named tables of rows and converts them to and from a DATASET/TABLE/ROW XML format
 * with an optional MD5 check. The XML constructor parses each TABLE into a KioskTable keyed by its
 * ID in insertion order, and sets a VALIDATE table aside as the expected hash that md5Vaildate
 * later checks against the input. The other constructors and putTable build tables from row maps.
 * getXmlString writes the tables back out and can append a VALIDATE table whose hash matches what
 * md5Vaildate recomputes. Lookups go either by ID or by position in kioskMaps.
 */
package com.veltanix.utils.baseutil;

import com.veltanix.utils.dao.DbUtil;
import com.veltanix.utils.security.Md5;

import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.LinkedMap;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class KioskDataSet {
	/**
	 * Turns false when the XML constructor fails to parse; the other constructors leave it true.
	 */
	private boolean isValidata = true; // 验证是否有效
	private String inXmlString = "";
	/**
	 * MD5 taken from the VALIDATE table of the parsed input; it stays empty when there is none,
	 * which makes md5Vaildate return false.
	 */
	private String inXmlMd5Code = "";

	/**
	 * LinkedMap keeps insertion order, which getXmlString and getKioskTableByIndex rely on.
	 */
	public Map<String, KioskTable> kioskMaps; // 存放数据 ID为键值

	/**
	 * Leaves kioskMaps null, so setKioskMaps must be called before putTable or any lookup.
	 */
	public KioskDataSet() {

	}

	public KioskDataSet(String xml) {
		inXmlString = xml;
		kioskMaps = new LinkedMap();
		SAXReader reader = new SAXReader();
		// 禁止解析外部实体；解析器不支持时照常解析
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringReader read = new StringReader(xml);
		try {
			Document doc = reader.read(read);
			Element root = doc.getRootElement();
			// index counts every TABLE, VALIDATE included, and names tables without an ID by
			// position: untitled first and third tables become "0" and "2".
			int index = 0;
			for (Iterator it1 = root.elementIterator("TABLE"); it1.hasNext();) {
				Element foo = (Element) it1.next();
				KioskTable table = new KioskTable();
				String id = foo.attributeValue("ID");
				if (id == null || id.equals("")) {
					id = index + "";
				}
				List<Map> list = new LinkedList<Map>();
				for (Iterator it2 = foo.elementIterator("ROW"); it2.hasNext();) {
					Element foo2 = (Element) it2.next();
					Map row = new LinkedMap();
					for (Iterator it3 = foo2.elementIterator(); it3.hasNext();) {
						Element foo3 = (Element) it3.next();
						// Keys are upper-cased tag names, so <name> and <NAME> in one row share a
						// key and the later one wins.
						row.put(foo3.getName().toUpperCase(), replaceXmlSign(foo3.getText()));
					}
					list.add(row);
				}
				table.setID(id);
				table.setRows(list);
				if (id.equals("VALIDATE")) {
					// The VALIDATE table is kept out of kioskMaps; it needs at least one row, or
					// list.get(0) throws and the whole parse is marked invalid.
					inXmlMd5Code = DbUtil.readDbString(list.get(0).get("MD5"));
				} else {
					kioskMaps.put(id, table);
				}
				index++;
			}

		} catch (Exception e) {
			// Tables parsed before the failure stay in kioskMaps.
			isValidata = false;
			e.printStackTrace();
		}
	}

	public KioskDataSet(List<Map> rows, String id) {
		kioskMaps = new LinkedMap();
		KioskTable table = new KioskTable();
		table.setID(id);
		table.setRows(rows);
		kioskMaps.put(id, table);
	}

	/**
	 * Single-row dataset: the map becomes row 0 of table "0".
	 */
	public KioskDataSet(Map orderMap) {
		kioskMaps = new LinkedMap();
		KioskTable table = new KioskTable();
		List<Map> list = new LinkedList<Map>();
		list.add(orderMap);
		table.setID("0");
		table.setRows(list);
		kioskMaps.put("0", table);
	}

	public Map<String, KioskTable> getKioskMaps() {
		return kioskMaps;
	}

	public void setKioskMaps(Map<String, KioskTable> kioskMaps) {
		this.kioskMaps = kioskMaps;
	}

	public KioskDataSet(List<Map> rows) {
		this(rows, "0");
	}

	public void putTable(List<Map> rows, String id) {
		KioskTable table = new KioskTable();
		table.setID(id);
		table.setRows(rows);
		kioskMaps.put(id, table);
	}

	/**
	 * Writes tables in kioskMaps order, each row as one element per map entry, in the map's key
	 * order.
	 */
	public String getXmlString(boolean md5) {
		String strXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		strXml += "<DATASET>";
		for (Iterator<String> it1 = kioskMaps.keySet().iterator(); it1.hasNext();) {
			String id = it1.next();
			KioskTable table = kioskMaps.get(id);
			strXml += "<TABLE ID=\"" + id + "\">";
			List<Map> rows = table.getRows();
			for (int i = 0; i < rows.size(); i++) {
				strXml += "<ROW>";
				Map map = rows.get(i);
				for (Iterator it2 = map.keySet().iterator(); it2.hasNext();) {
					String name = (String) it2.next();
					String value = DbUtil.readDbString(map.get(name));
					strXml += "<" + name + ">" + replaceHtml(value) + "</" + name + ">";
				}
				strXml += "</ROW>";
			}
			strXml += "</TABLE>";
		}
		if (md5) {
			// The hash covers the full document without this table, ending in </DATASET>; removing
			// the table again, as md5Vaildate does, gives back exactly the hashed string.
			String md5Temp = "<TABLE ID=\"VALIDATE\"><ROW><MD5>{md5Code}</MD5></ROW></TABLE>";
			String temp = strXml + "</DATASET>";
			strXml += md5Temp.replace("{md5Code}", Md5.getMd5(temp));
		}

		return strXml + "</DATASET>";
	}

	// 如果验证有效返回true (删除那部分和其他部分比较)
	public boolean md5Vaildate() {
		boolean z = false;
		if (!inXmlMd5Code.equals("")) {
			// The VALIDATE element must appear in exactly the compact form getXmlString writes;
			// any other spacing or attribute form stays in the string and the hashes differ.
			String xmlString = inXmlString.replace("<TABLE ID=\"VALIDATE\"><ROW><MD5>" + inXmlMd5Code + "</MD5></ROW></TABLE>", "");
			String nowMd5 = Md5.getMd5(xmlString);
			if (inXmlMd5Code.equals(nowMd5)) {
				z = true;
			}
		}
		return z;
	}

	/**
	 * Returns null when index is negative or not below the table count. Positions count only
	 * tables in kioskMaps, so after a leading VALIDATE table an untitled table with id "1" sits at
	 * position 0.
	 */
	public KioskTable getKioskTableByIndex(int index) {
		int i = 0;
		KioskTable table = null;
		for (Iterator<String> it1 = kioskMaps.keySet().iterator(); it1.hasNext();) {
			String id = it1.next();
			if (i == index) {
				table = kioskMaps.get(id);
				break;
			}
			i++;
		}
		return table;
	}

	public KioskTable getKioskTableById(String id) {
		return kioskMaps.get(id);
	}

	/**
	 * Throws NullPointerException when no table has this id.
	 */
	public Map getKioskTableMap(String id, int index) {
		return kioskMaps.get(id).getMap(index);
	}

	public String getKioskTableMapValue(String id, int index, String key) {
		return kioskMaps.get(id).getFieldValue(index, key);
	}

	public boolean isValidata() {
		return isValidata;
	}

	/**
	 * getXmlString applies this to every field value.
	 */
	public String replaceHtml(String value) {
		String str= value.replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("&", "&amp;");
		return str;
	}
	
	/**
	 * The patterns contain no regex metacharacters, so replaceAll acts as a plain replace on each
	 * parsed field text.
	 */
	public String replaceXmlSign(String value) {
		String str=  value.replaceAll("&lt;","<").replaceAll("&gt;",">").replaceAll("&amp;", "&");
		return str;
	}
}
