/*
 * Loads a board list over the network and turns each entry into HTML-styled text rows for a list
 * adapter. doInBackground fills either listResultMap or errMsg. onPostExecute then runs on the UI
 * thread. It picks a branch by checking errMsg, and each branch closes the progress dialog. Before
 * execute, the caller must supply the context, adapter, adapterData list and ListView through the
 * setters, because the UI-thread code dereferences them.
 */
package com.veltanix.android.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.veltanix.android.adapter.BroadListAdapter;
import com.veltanix.android.createUrl.bodyUrl.E;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.network.NetTool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoardAsyncTask extends AsyncTask<String, String, Void>{
	
	/**
	 * Holds the "data" part of a successful response, keyed by "head" and "body". It stays null
	 * when errMsg is set.
	 */
	private Map<String, Map<String, Object>> listResultMap = null;
	private String errMsg = null;
	private String dataMsg = null;
	private Context context = null;//上下文参数
	private BroadListAdapter broadListAdapter = null;
	private List<HashMap<String,String>> adapterData;
	private ListView lvBoard=null;
	@Override
	protected Void doInBackground(String... params) {
		
		//请求地址
		String getListURL = E.E003();
		
		NetTool netTool = new NetTool();
		// The address comes from E.E003(). The task's String parameters are not read.
		Map<String, Object> listResultData = netTool.getPrivateMap(getListURL);
	
		// Unboxes isOK: 0 takes the data path and any other value builds errMsg. The cast requires
		// the key to be present and Integer-typed.
		if(0 == (Integer) listResultData.get("isOK")){
			listResultMap = (Map<String, Map<String, Object>>) listResultData.get("data");
		}else{
			errMsg = (String)listResultData.get("Error")+listResultData.get("Error");
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {

		// A null errMsg means listResultMap was filled, so regroupBoradData can read it.
		if(null == errMsg){
			dataMsg = regroupBoradData();
			// The two Chinese marker strings returned by regroupBoradData select the outcome. The
			// first means rows were added, so the adapter is notified. The second means there was
			// no list, so the ListView is hidden.
			if(null != dataMsg && "有数据".equals(dataMsg)){
				broadListAdapter.notifyDataSetChanged();
				DialogManage.closeProgressDialog();
			}else if(null != dataMsg && "没有数据".equals(dataMsg)){
				lvBoard.setVisibility(View.GONE);
				DialogManage.closeProgressDialog();
			}else {
				DialogManage.closeProgressDialog();
			}
		}else{
			DialogManage.closeProgressDialog();
			ToastUtil.showToast(context, errMsg, Toast.LENGTH_LONG);
		}
		super.onPostExecute(result);
	}
	
	
	/**
	 * Reads head.succflag, and only when it is "0" reads body.list and appends one display map per
	 * entry to adapterData. It returns the "no data" marker only when the list is null. A succflag
	 * other than "0" still returns the "has data" marker with nothing appended.
	 */
	private String regroupBoradData(){
		
		// 获得返回正确标识
		Object succFlag = listResultMap.get("head").get("succflag");
		if(succFlag.toString().equals("0")){ //返回正确
			List<HashMap<String,String>> resultList = (List<HashMap<String,String>>) listResultMap.get("body").get("list");
			
			if(null==resultList){
				return "没有数据";
			}else if(resultList.equals("")){
				return "没有数据";
			}
			
			// Rows are appended, so entries already in adapterData are kept. Each entry gets a
			// fresh map, so the source maps are never changed.
			for(HashMap<String,String> tempHashMap : resultList){
				HashMap<String,String> data = new HashMap<String, String>();
				
				data.put("yydm", tempHashMap.get("yydm"));
				data.put("ksdm", tempHashMap.get("ksdm"));
	
				data.put("JZYY", tempHashMap.get("yymc"));
				

				//当前数据
				//科室
				String 	temp = "就诊科室:";
				String  value= tempHashMap.get("ksmc");		
				// The label is drawn in one colour and the value in another. A missing "ksmc" is
				// concatenated as the text "null".
				String textString = "<font color='#8FACB7'>"+temp+"</font>"+"<font color= '#656565'>"+value+"</font>";
				data.put("JZKS", textString);
				
				//医生
				temp = "就诊医生:";
				value= tempHashMap.get("ys");		
				textString = "<font color='#8FACB7'>"+temp+"</font>"+"<font color= '#656565'>"+value+"</font>";
				data.put("JZYS", textString);
				
				//序号
				temp = "就诊序号:";
				// Appends 号 to the queue number, so "xh" = "12" shows as 12号.
				value= (String)tempHashMap.get("xh")+"号";		
				textString = "<font color='#8FACB7'>"+temp+"</font>"+"<font color= '#FE7701'>"+value+"</font>";
				data.put("JZXH", textString);
				
				
				// "rs" and "rs2" must be numeric strings. Otherwise parseInt throws on the UI
				// thread. With rs "3" and rs2 "2", PDRS reports 5 people ahead.
				int pth = Integer.parseInt(tempHashMap.get("rs"));
				int vip = Integer.parseInt(tempHashMap.get("rs2"));
				// 普通号数、vip号数
				data.put("pth",""+pth);
				data.put("vip",""+vip);
				//最新排队人数
				temp = "<font color='#FFFFFF'>前面还有:【 "+(pth+vip)+" 】个就诊病人在等待</font>";
				data.put("PDRS",temp);

				// 下次分钟
				String timenum ="<font color='#FE7701'>【 "+(tempHashMap.get("yjsj")!=null?tempHashMap.get("yjsj"):0)+" 】</font>";
				textString = "<font color='#656565'>大概还有</font>"+timenum+"<font color= '#656565'>分钟</font>";
				data.put("DDSJ", textString);
				
				// 挂号时间
				value= tempHashMap.get("ghsj");		
				textString = "<font color='#8FACB7'>挂号时间:</font>"+"<font color='#656565'>"+value+"</font>";
				data.put("GHSJ", textString);
				
				//签到时间	
				textString ="<font color='#8FACB7'>签到时间:</font>"+"<font color='#2979BE'>2014-4-12 10:21:10</font>";
				data.put("QDSJ", textString);				
				adapterData.add(data);		
			}
			
		}
		return "有数据";
	}
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public BoardAsyncTask() {
		super();
	}
	public BroadListAdapter getBroadListAdapter() {
		return broadListAdapter;
	}
	public void setBroadListAdapter(BroadListAdapter broadListAdapter) {
		this.broadListAdapter = broadListAdapter;
	}
	public List<HashMap<String, String>> getAdapterData() {
		return adapterData;
	}
	public void setAdapterData(List<HashMap<String, String>> adapterData) {
		this.adapterData = adapterData;
	}
	public ListView getLvBoard() {
		return lvBoard;
	}
	public void setLvBoard(ListView lvBoard) {
		this.lvBoard = lvBoard;
	}
	
}
