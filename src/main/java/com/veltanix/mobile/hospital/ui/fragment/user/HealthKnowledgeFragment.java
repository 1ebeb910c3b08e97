/*
 * Lists the health wiki articles stored in the local TBL_JKBK table, opening one on tap and
 * deleting one after a confirm dialog on long press. onCreateView binds a KnowledgeAdapter to
 * adapterData. Every onResume calls initKnowledgeList, which clears that list, refills it from the
 * table with a decoded photo per row, toggles the empty-state layout and then attaches both item
 * listeners again. A delete changes the table and adapterData together, so the list stays in step
 * without a reload.
 */
package com.veltanix.mobile.hospital.ui.fragment.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.veltanix.android.adapter.KnowledgeAdapter;
import com.veltanix.android.core.AppContext;
import com.veltanix.android.domain.HealthWiki;
import com.veltanix.android.view.dialog.MyDialog;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.menu.service.HealthInfoActivity;
import com.veltanix.utils.baseutil.ApplicationUtil;
import com.veltanix.utils.baseutil.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthKnowledgeFragment extends Fragment {

    private View _view;

    private ListView lvKnowledge;
    private KnowledgeAdapter knowledgeAdapter;
    /**
     * Created with the fragment so the adapter and every reload share one list; initKnowledgeList
     * clears it instead of replacing it.
     */
    private List<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = View.inflate(getActivity(), R.layout.activity_health_knowledge_bak, null);
        lvKnowledge = (ListView)_view.findViewById(android.R.id.list);
        knowledgeAdapter = new KnowledgeAdapter(getActivity(), adapterData);
        lvKnowledge.setAdapter(knowledgeAdapter);
        return _view;
    }

    @Override
    public void onResume() {
        super.onResume();
        initKnowledgeList();
    }

    public void initKnowledgeList(){
        // Emptied before the query so rows from the previous load are not shown twice.
        adapterData.clear();
        Cursor cursor = AppContext.baseDAO.query("TBL_JKBK", new String[]{"KNOWLEDGE_ID", "TITLE", "CONTENT", "TIME", "FILENAME", "WIKI_PHOTO"});
        if(cursor.moveToFirst()){
            do{
                HashMap<String, Object> lineDataMap = new HashMap<String, Object>();
                lineDataMap.put("hid", cursor.getString(cursor.getColumnIndex("KNOWLEDGE_ID")));
                lineDataMap.put("title", cursor.getString(cursor.getColumnIndex("TITLE")));
                lineDataMap.put("content", cursor.getString(cursor.getColumnIndex("CONTENT")));
                lineDataMap.put("dt", cursor.getString(cursor.getColumnIndex("TIME")));
                lineDataMap.put("fileName", cursor.getString(cursor.getColumnIndex("FILENAME")));
                // Every row gets the fixed value "1" for both readstate and collect, whatever the
                // table holds.
                lineDataMap.put("readstate", "1");
                lineDataMap.put("collect", "1");
                byte[] photo = cursor.getBlob(cursor.getColumnIndex("WIKI_PHOTO"));
                Bitmap bmp;
                // A null or zero-length blob falls back to the bundled doctor_logo drawable, so
                // every row gets a bitmap under wikiBmp.
                if(photo!=null && photo.length>0){
                    bmp= BitmapFactory.decodeByteArray(photo,0,photo.length);
                }else{
                    bmp=BitmapFactory.decodeResource(getResources(), R.drawable.doctor_logo);
                }
                lineDataMap.put("wikiBmp",bmp);
                adapterData.add(lineDataMap);
            }while (cursor.moveToNext());
            lvKnowledge.setVisibility(View.VISIBLE);
            ApplicationUtil.dismissNothingLayout(_view);
            knowledgeAdapter.notifyDataSetChanged();
        }else {
            // An empty table hides the list and shows the empty-state message instead.
            if(adapterData.size() == 0){
                lvKnowledge.setVisibility(View.GONE);
                ApplicationUtil.showNothingLayout(_view, R.drawable.no_list, "您还没有收藏健康百科的文章");
            }
            knowledgeAdapter.notifyDataSetChanged();
        }
        cursor.close();

        // Set on every reload; each call replaces the listener from the previous resume.
        lvKnowledge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's map supplies the file name passed as html and the fields of the
                // HealthWiki; hid is given as both its first and fourth argument.
                Map<String, String> data = (Map<String, String>)parent.getItemAtPosition(position);
                adapterData.get(position).put("readstate", "1");
                String html = data.get("fileName");
                Intent intent = new Intent(getActivity(), HealthInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("html", html);
                bundle.putSerializable("healthWiki", new HealthWiki(data.get("hid"), data.get("title"), data.get("content"), data.get("hid"), data.get("dt")));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        lvKnowledge.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Captured as final together with position so the dialog callback, which runs
                // later, can still use them.
                final HashMap<String, String> itemData = (HashMap<String, String>) parent.getItemAtPosition(position);
                MyDialog.Builder builder = new MyDialog.Builder(getActivity());
                builder.setTitle("删除");
                builder.setMessage("是否删除改百科");
                // The positive button only closes the dialog; the delete runs from the negative
                // button.
                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            // The table row is deleted first; if that throws, the list entry is
                            // kept and a toast reports the failure.
                            AppContext.baseDAO.delete("TBL_JKBK", "KNOWLEDGE_ID = ?", new String[]{itemData.get("hid")});
                            adapterData.remove(position);
                            knowledgeAdapter.notifyDataSetChanged();
                        }catch (Exception e){
                            ToastUtil.showToast(getActivity(), "删除失败", Toast.LENGTH_LONG);
                        }
                        // Runs after either outcome, so the dialog closes even when the delete
                        // fails.
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                // Consumed, so the long press does not also open the article.
                return true;
            }
        });

    }
}
