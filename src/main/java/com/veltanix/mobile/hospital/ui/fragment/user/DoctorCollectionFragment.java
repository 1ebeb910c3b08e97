/*
 * Shows the doctors saved in the local TBL_DOCTOR_COLLECTION table as a list and opens a doctor's
 * detail screen on tap. onCreateView builds the list and binds an adapter to map_list_doctor.
 * onResume then refills that same list from getDoctors and notifies the adapter, so the rows are
 * reloaded each time the fragment comes back into view. The click handler reads three keys from a
 * row map to build the detail intent.
 */
package com.veltanix.mobile.hospital.ui.fragment.user;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltanix.android.adapter.DListAdapter;
import com.veltanix.android.core.AppContext;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.reservation.DoctorInfoActivity;
import com.veltanix.utils.baseutil.ApplicationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorCollectionFragment extends Fragment {

    private ListView mListView = null;

    /**
     * Both this fragment and the adapter hold this list. onResume clears and refills it in place,
     * so the adapter keeps reading this same instance.
     */
    private List<Map<String, ?>> map_list_doctor = null;

    private DListAdapter adapter_doctor;
    private View _view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        _view = View.inflate(getActivity(), R.layout.activity_doctor_collection_list, null);
        mListView = (ListView)_view.findViewById(android.R.id.list);
        // Starts empty. The first rows arrive in onResume, which the framework calls after
        // onCreateView.
        map_list_doctor = new ArrayList<Map<String, ?>>();
        adapter_doctor = new DListAdapter(getActivity(), map_list_doctor);
        mListView.setAdapter(adapter_doctor);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // Rows are the HashMaps built in getDoctors, and every value in them comes from
                // cursor.getString, so this cast holds for every position.
                Map<String, String> item = (Map<String, String>) mListView
                        .getItemAtPosition(position);
                String doctor_id = item.get("ysdm");
                String hospital_name = item.get("yymc");
                String hospid = item.get("hospid");

                Intent intent = new Intent(getActivity(), DoctorInfoActivity.class);
                // The extra keys are upper-case while the row keys are lower-case; a null column
                // value is passed on as a null extra.
                intent.putExtra("YSDM", doctor_id);
                intent.putExtra("HOSPID", hospid);
                intent.putExtra("YYMC", hospital_name);
                startActivity(intent);

            }

        });

        return _view;
    }

    /**
     * Reads every saved doctor into maps keyed by the adapter's field names. An empty table shows
     * the nothing layout and returns an empty list; rows hide it. The cursor is closed before
     * returning.
     */
    private List<Map<String, ?>> getDoctors() {
        List<Map<String, ?>> doctors = new ArrayList<Map<String, ?>>();
        Map<String, Object> tmp;
        Cursor cursor = AppContext.baseDAO.query("TBL_DOCTOR_COLLECTION", new String[] {"DOCTOR_CODE", "HOSPITAL_ID", "HOSPITAL_NAME", "DOCTOR_NAME", "DOCTOR_PHOTO", "DOCTOR_TITLE", "DOCTOR_SPECIALTY"});
        // moveToFirst returns false for an empty result, which sends control to the empty-state
        // branch without entering the loop.
        if(cursor.moveToFirst())
        {
            do{
                tmp = new HashMap<String, Object>();
                // Each column is copied under the short key the adapter and click handler expect;
                // ysdm, hospid and yymc are the three the click handler reads.
                tmp.put("ysdm", cursor.getString(cursor.getColumnIndex("DOCTOR_CODE")));
                tmp.put("yszc", cursor.getString(cursor.getColumnIndex("DOCTOR_TITLE")));
                tmp.put("ysmc", cursor.getString(cursor.getColumnIndex("DOCTOR_NAME")));
                tmp.put("yszp", cursor.getString(cursor.getColumnIndex("DOCTOR_PHOTO")));
                tmp.put("scjb", cursor.getString(cursor.getColumnIndex("DOCTOR_SPECIALTY")));
                tmp.put("hospid", cursor.getString(cursor.getColumnIndex("HOSPITAL_ID")));
                tmp.put("yymc", cursor.getString(cursor.getColumnIndex("HOSPITAL_NAME")));
                doctors.add(tmp);
            }while (cursor.moveToNext());
            ApplicationUtil.dismissNothingLayout(_view);
        }
        else
        {
            // Needs _view, so this must only run after onCreateView. A later refresh that finds
            // rows hides the layout again.
            ApplicationUtil.showNothingLayout(_view, R.drawable.no_list, "没有收藏的医生");
        }

        cursor.close();
        return doctors;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clear, refill, then notify: the adapter must be told after the list changes, or it would
        // keep drawing stale rows.
        map_list_doctor.clear();
        map_list_doctor.addAll(getDoctors());
        adapter_doctor.notifyDataSetChanged();
    }
}
