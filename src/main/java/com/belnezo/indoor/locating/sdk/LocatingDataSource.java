/*
 * Declares the local storage operations LocatingData relies on. Implementations save and load
 * building version records and per-MAC records, list the MACs to request from the server and clear
 * a building.
 */
package com.belnezo.indoor.locating.sdk;

import java.util.ArrayList;

interface LocatingDataSource{
	  String getPath();
  
      void setPath(String path);

      void save(LocatingData.LocatingBuildingData buildingData, ArrayList<LocatingData.LocatingMacData> infolist);
	  
      void save(LocatingData.LocatingBuildingData buildingData, LocatingData.LocatingBuildingData infolist);
	  
      LocatingData.LocatingBuildingData loadBuilding(String building);
	  
      int getMacCount(String building); 
	  
	  void loadData(LocatingData.LocatingBuildingData bdata);
	  
	// 判断缓存中是否有数据
	void loadData(LocatingData.LocatingBuildingData bdata, ArrayList<LocatingInfo.ScanInfo> infolist);

	/**
	 * downloadData passes this list straight to the server and sends a progress message only when
	 * it is non-null and non-empty.
	 */
	ArrayList<LocatingInfo.ScanInfo> loadMacs(LocatingData.LocatingBuildingData buildingData);
	
	void cleanBuilding(String building);
	
}
