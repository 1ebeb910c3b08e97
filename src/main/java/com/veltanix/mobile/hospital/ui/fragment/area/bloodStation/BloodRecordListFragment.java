/*
 * Lists a card holder's blood donation records grouped by organization. onCreateView reads the
 * card number and type from the arguments, binds RecordAdapter to bloodsAdapterDatas and starts
 * CardNum2List, which fetches the records in the background. On success the task adds display
 * fields to each record and copies the records into bloodsDatas. setData then regroups them by
 * org_name into bloodsAdapterDatas, and the adapter is notified. Each group row shows the
 * organization title plus one inflated sub-view per record, and tapping a sub-view, or a group row
 * that holds exactly one record, opens BloodRecordActivity with that record as the RecordData
 * extra.
 */
package com.veltanix.mobile.hospital.ui.fragment.area.bloodStation;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanix.android.createUrl.bodyUrl.BS;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.menu.area.bloodStation.BloodRecordActivity;
import com.veltanix.utils.baseutil.ApplicationUtil;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 现实献血记录列表的fragment
 */
public class BloodRecordListFragment extends Fragment {

	private View _view;
	private Context context;
	private ListView lvUserBloods;
	private RecordAdapter recordAdapter;
	/**
	 * Flat list of the records from the last successful load; setData reads it to build the
	 * groups.
	 */
	private List<HashMap<String, String>> bloodsDatas = new ArrayList<HashMap<String, String>>();
	/**
	 * One map per organization, with the keys title and data. The adapter holds this same list
	 * object, so it is changed in place and never replaced.
	 */
	private List<HashMap<String, Object>> bloodsAdapterDatas = new ArrayList<HashMap<String, Object>>();
	private String _cardNum;
	private String _cardType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		_view = View.inflate(getActivity(), R.layout.fragment_blood_recordlist,	null);
		context = getActivity();

		// 获取参数
		Bundle arguments = getArguments();
		_cardNum = arguments.getString( BloodInfoFragment.cardNum );
		_cardType = arguments.getString( BloodInfoFragment.cardType );

		lvUserBloods = (ListView) _view.findViewById(android.R.id.list);
        recordAdapter = new RecordAdapter(bloodsAdapterDatas);
        lvUserBloods.setAdapter(recordAdapter);
        lvUserBloods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns a group map, so a click on the title opens a record
                // only when the group holds exactly one.
                HashMap<String, Object> group = (HashMap<String, Object>) parent.getItemAtPosition(position);
                List<HashMap<String, String>> records = (List<HashMap<String, String>>) group.get("data");
                // Groups with more than one record rely on the per-record listeners set in
                // getView.
                if (records == null || records.size() != 1) {
                    return;
                }
                HashMap<String, String> bloodRecord = records.get(0);

                Intent intent = new Intent(getActivity() , BloodRecordActivity.class );
                intent.putExtra( "RecordData" , bloodRecord);
                startActivity(intent);
            }
        });

		task = new CardNum2List();
		task.execute();
		return _view;
	}

	/**
	 * 设置展示的数据
	 */
	public void setData(){
        // Clearing first stops a repeated load from adding the same groups a second time.
        bloodsAdapterDatas.clear();
		// The HashSet keeps one entry per distinct org_name, so group order follows hash
		// iteration, not server order. For example, records from organizations A, B and A give two
		// groups: A with two records and B with one.
		Set<String> departname = new HashSet<>();
		for( HashMap<String,String> map : bloodsDatas ){
			departname.add( map.get("org_name") );
		}

		for( String depart : departname ){
			HashMap<String,Object> tempMap = new HashMap<>();
			tempMap.put( "title" , depart );

			List<HashMap<String,String>> dataMap = new ArrayList<>();
			for( HashMap<String,String> hashMap : bloodsDatas ){
				// Every record needs an org_name value; a null value throws here, because equals
				// is called on it.
				if( hashMap.get("org_name").equals(depart) ){
					dataMap.add( hashMap );
				}
			}

			tempMap.put( "data" , dataMap );

			bloodsAdapterDatas.add( tempMap );
		}

	}


	/**
	 * 根据证号加载献血记录
	 */
	class CardNum2List extends AsyncTask<String , String , Integer>{

		private Dialog dialog ;
		private Map<String , Object> resultData ;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = DialogManage.showProgressDialog(context, R.string.progress_loading_return );
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(task != null && task.getStatus() != Status.FINISHED){
						task.cancel(true);
						Log.e("dialog", "is cancel And cancel task");
					}
				}
			});
		}

		@SuppressWarnings({ "unchecked"})
		@Override
		protected Integer doInBackground(String... uris) {
			String url = BS.getURLBS002( _cardType , _cardNum);
			NetTool netTool = new NetTool();
			resultData = netTool.getPublicMap(url);
			return (Integer) resultData.get("isOK");
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Integer isOK) {

			if( isOK.intValue() == 0 ){
				bloodsDatas.clear();

				// The records sit under data, then body, then list.
				List<HashMap<String, String>> data = (List<HashMap<String, String>>) ((Map<String, Object>)((Map<String, Object>)resultData.get("data")).get("body")).get("list");

				for( HashMap<String,String> tempMap : data ){
					// blood_amount_text joins don_what with the unit text from getAmounUnit, and
					// blood_time_text keeps don_date up to its first space. Both are written into
					// the server maps in place.
					tempMap.put("blood_amount_text" , tempMap.get("don_what") + " " + BloodRecordActivity.getAmounUnit(tempMap.get("blood_amount").toString() , tempMap.get("don_what").toString()));
					tempMap.put("blood_time_text" , tempMap.get("don_date").toString().split(" ")[0] );
				}

				// A successful request that returns an empty list shows the same empty-state
				// layout as a failed request.
				if( data.size() > 0 ){
					bloodsDatas.addAll( data );
					setData();
                    // The adapter reads bloodsAdapterDatas directly, so it has to be notified
                    // after setData has regrouped the list.
                    recordAdapter.notifyDataSetChanged();
                    lvUserBloods.setVisibility(View.VISIBLE);
				}else{
					ApplicationUtil.showNothingLayout( _view , R.drawable.no_list ,	"没有献血记录");
				}
			}else{
				ApplicationUtil.showNothingLayout( _view , R.drawable.no_list ,	"没有献血记录");
			}
			DialogManage.closeProgressDialog();
			super.onPostExecute(isOK);
		}
	}

    /**
     * Each position is one organization group; its record maps are drawn as sub-views inside the
     * row.
     */
    class RecordAdapter extends BaseAdapter{

        private List<HashMap<String, Object>> datas ;

        public RecordAdapter( List<HashMap<String, Object>> bloodsAdapterDatas ){
            this.datas = bloodsAdapterDatas;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View conVertView, ViewGroup parent) {
            ViewHolder holder ;
            // A recycled row keeps its holder in the view tag, so the findViewById lookups run
            // once per row view.
            if(conVertView == null){
                holder = new ViewHolder();
                conVertView = LayoutInflater.from(context).inflate(R.layout.list_blood_record, null);
                holder.tvBloodDepartment = (TextView) conVertView.findViewById(R.id.blood_department_textview);
                holder.itemLayout = (LinearLayout) conVertView.findViewById(R.id.item_blood_record_layout);
                conVertView.setTag(holder);
            }else{
                holder = (ViewHolder) conVertView.getTag();
            }

            holder.tvBloodDepartment.setText( datas.get(position).get("title").toString() );
            // A recycled row still holds the sub-views of its previous group, so they are removed
            // before this group's records are added.
            holder.itemLayout.removeAllViews();

            List<HashMap<String,String>> listCard = (List<HashMap<String, String>>) datas.get(position).get("data") ;
            for( int i = 0 ; listCard.size() >  i ; i++ ){
                HashMap<String,String> tempMap = listCard.get(i);
                // A new sub-view is inflated for every record on each bind; only the outer row
                // view is reused.
                View itemview = LayoutInflater.from(context).inflate(R.layout.list_blood_record_item, null);
                holder.itemLayout.addView( itemview );

                TextView tvBloodAmount = (TextView) itemview.findViewById(R.id.blood_amount_textView);
                TextView tvAmountNum = (TextView) itemview.findViewById(R.id.num_textView);
                TextView tvTime = (TextView) itemview.findViewById(R.id.time_textView);

                // This view shows the amount with its unit, while tvBloodAmount shows the raw
                // don_what value.
                tvAmountNum.setText(BloodRecordActivity.getAmounUnit(tempMap.get("blood_amount") , tempMap.get("don_what")));
                tvBloodAmount.setText(tempMap.get("don_what"));
                tvTime.setText(tempMap.get("don_date").split(" ")[0]);

                // Each listener keeps its own record map, so a tap opens the record behind that
                // sub-view.
                itemview.setOnClickListener(new DitalOnClickListener(tempMap));
            }

            return conVertView;
        }

        /**
         * Opens BloodRecordActivity for the record bound at construction, passing it as the
         * RecordData extra.
         */
        class DitalOnClickListener implements View.OnClickListener {
            private HashMap<String,String> bloodRecord;

            public DitalOnClickListener( HashMap<String,String> bloodRecord ){
                this.bloodRecord = bloodRecord;
            }
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity() , BloodRecordActivity.class );
                intent.putExtra( "RecordData" , bloodRecord);
                startActivity(intent);
            }
        }

        /**
         * Caches the title view and the container for the record sub-views of one row.
         */
        class ViewHolder{
            public TextView tvBloodDepartment;
            public LinearLayout itemLayout;
        }
    }
	/**
	 * Referenced by the dialog's cancel listener so it can stop an unfinished load.
	 */
	private CardNum2List task;
}
