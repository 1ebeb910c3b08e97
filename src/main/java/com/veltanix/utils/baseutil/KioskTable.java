/*
 * Holds a result table: an ID plus rows, each row a map from field name to string value, read by
 * row index and field name.
 */
package com.veltanix.utils.baseutil;

import java.util.List;
import java.util.Map;

public class KioskTable {
	public String ID;
	public List<Map<String,String>> rows;
	
	public KioskTable(){}
	
	public String getID() {
        return ID;
    }
    public void setID(String id) {
        ID = id;
    }
    public List getRows() {
        return rows;
    }
    public void setRows(List rows) {
        this.rows = rows;
    }
    
	public Map getMap(int index){
		return rows.get(index);
	}
	/**
	 * 注意字段会被转换为大写后查找
	 * @param index
	 * @param key
	 * @return
	 */
	public String getFieldValue(int index,String key){
		// Throws NullPointerException if rows was never set, and IndexOutOfBoundsException for a
		// bad index. Keys stored in lowercase are never found.
		return rows.get(index).get(key.toUpperCase());
	}
	
	
}
