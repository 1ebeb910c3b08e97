/*
 * Shows a doctor's appointment schedule. onCreateView starts DoctorScheduleTask, which fetches the
 * schedule for arguments HOSPID and YSDM off the main thread. Back on the main thread, a reply
 * with isOK 0 has each entry of body.list turned into a Worktime and handed to the VisitsTimeView,
 * which is then made visible. Any other reply goes to ApplicationUtil.handleExceptions with its
 * Error text. The arguments must also carry YYMC, which is copied into every Worktime.
 */
package com.veltanix.mobile.hospital.ui.fragment.doctor;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltanix.android.createUrl.bodyUrl.B;
import com.veltanix.android.domain.Worktime;
import com.veltanix.android.view.VisitsTimeView;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.utils.baseutil.ApplicationUtil;
import com.veltanix.utils.network.NetTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DoctorTimeFragment extends Fragment {
	private Activity context;
	private Bundle bundle;
	private View _view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_view = View.inflate(getActivity(), R.layout.fragment_doctor_schedule, null);
		context = getActivity();
		bundle = getArguments();
		new DoctorScheduleTask().execute();
		return _view;
	}
	/**
	 * 为listview initConfigs集合添加信息
	 * */
	private void initConfigsListData(List<Worktime> resultList,List map_list) {
		for (Object aMap_list : map_list) {
			/**
			 * 定义访问时间
			 */
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
			Date nowDate = new Date();
			String curTime = df.format(nowDate);
			// jzrq is read here without the null check the later fields get, so each entry must
			// carry it.
			String dayTime = ((Map)aMap_list).get("jzrq").toString();
			
			// The pattern always yields exactly ten characters, so today equals curTime.
			// Formatting and reparsing it gives midnight of the current day, which makes the
			// difference below a count of whole days.
			String today = curTime.substring(0,10);
			long from = 0;
			long to = 0;
			try {
				from = df.parse(today).getTime();
				to = df.parse(dayTime).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// day is 1 for today's date and 3 for a date two days ahead: to-from is two days of
			// milliseconds, which divides down to 2, plus 1.
			int day=(int)((to-from)/(1000*60*60*24)+1);

				// Each optional field below falls back to an empty string when the entry lacks it.
				String yuhao="";
				if(((Map)aMap_list).get("kyrs")!=null){
					yuhao=((Map)aMap_list).get("kyrs").toString();
				}
				String bcmc="";
				if(((Map)aMap_list).get("bcmc")!=null){
					bcmc=((Map)aMap_list).get("bcmc").toString();
				}
				String pbid="";
				if(((Map)aMap_list).get("pbid")!=null){
					pbid=((Map)aMap_list).get("pbid").toString();
				}
				String jzrq="";
				if(((Map)aMap_list).get("jzrq")!=null){
					jzrq=((Map)aMap_list).get("jzrq").toString();
				}
				String bzksdm="";
				if(((Map)aMap_list).get("ghksdm")!=null){
					bzksdm=((Map)aMap_list).get("ghksdm").toString();
				}
				String ysdm="";
				if(((Map)aMap_list).get("ysdm")!=null){
					ysdm=((Map)aMap_list).get("ysdm").toString();
				}
				String ztbz="";
				if(((Map)aMap_list).get("jlzt")!=null){
					ztbz=((Map)aMap_list).get("jlzt").toString();
				}
				String bzksmc="";
				if(((Map)aMap_list).get("ghksmc")!=null){
					bzksmc=((Map)aMap_list).get("ghksmc").toString();
				}
				String ysmc="";
				if(((Map)aMap_list).get("ysxm")!=null){
					ysmc=((Map)aMap_list).get("ysxm").toString();
				}
				String ynbm="";
				if(((Map)aMap_list).get("ynbm")!=null){
					ynbm=((Map)aMap_list).get("ynbm").toString();
				}
				String bcbm="";
				if(((Map)aMap_list).get("bcbm")!=null){
					bcbm=((Map)aMap_list).get("bcbm").toString();
				}
				String ynlsh="";
				if(((Map)aMap_list).get("ynlsh")!=null){
					ynlsh=((Map)aMap_list).get("ynlsh").toString();
				}
				String yymc=bundle.getString("YYMC");
				String hospid=bundle.getString("HOSPID");
				int type;

				// A jlzt of "-1" wins and gives type 2; otherwise a kyrs of "0" gives 1, and
				// anything else, including a missing kyrs, gives 0.
				if(ztbz.equals("-1")){
					type=2;
				}else if(yuhao.equals("0")){
					type=1;
				}else{
					type=0;
				}
				resultList.add(new Worktime(day,type,yuhao,bcmc,pbid,jzrq,bzksdm,ysdm,bzksmc,ysmc,ynbm,yymc,ztbz,hospid,ynlsh,bcbm));
			}
	}
	
	/**
	 * 获取医生排班信息
	 * */
	class DoctorScheduleTask extends AsyncTask<Void, String, Integer> {
		private Map<String, Object>resultData;
		@Override
		protected Integer doInBackground(Void... params) {
			// Runs on a worker thread; the reply map is kept in resultData for onPostExecute,
			// which runs on the main thread.
			String url= B.getURLB008(bundle.getString("HOSPID"),bundle.getString("YSDM"));
			NetTool netTool = new NetTool();
			resultData = netTool.getPublicMap(url);
			return (Integer)resultData.get("isOK");
		}

		@Override
		protected void onPostExecute(Integer isOk) {
			// isOK 0 marks a reply whose data map holds body.list; any other code is passed on
			// with the Error text.
			if (isOk == 0) {
				Map<String, Map<String, Map>> resultMap = (Map<String, Map<String,Map>>) resultData.get("data");
				List<Worktime> worktimes = new ArrayList<Worktime>();
				List resultList = (List) resultMap.get("body").get("list");
				initConfigsListData(worktimes, resultList);
				VisitsTimeView workTimeView = (VisitsTimeView)_view.findViewById(R.id.worktimeview_detaildoctor);
				workTimeView.setWorktimes(worktimes);
				workTimeView.setVisibility(View.VISIBLE);
			} else {
				ApplicationUtil.handleExceptions(context, isOk, resultData.get("Error").toString());
			}
			super.onPostExecute(isOk);
		}
	}
}
