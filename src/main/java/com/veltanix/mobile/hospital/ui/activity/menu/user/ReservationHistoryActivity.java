/*
 * Shows the logged-in user's reservation history, filtered by a status chosen from a popup menu.
 * RegisterListTask loads the full list once into reservationList, and selectReservatons copies the
 * matching entries into reservationShowList, the list the adapter was built with. Picking a menu
 * entry sets yyzt and refilters without a new request. A cancel request from
 * CancelReservationDialog runs CancelRegisterTask, which on success reloads the list through
 * initRegisterList.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.veltanix.android.adapter.ReservationAdapter;
import com.veltanix.android.core.AppContext;
import com.veltanix.android.createUrl.bodyUrl.C;
import com.veltanix.android.domain.Reservation;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.LoginActivity;
import com.veltanix.mobile.hospital.ui.activity.MainActivity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.mobile.hospital.ui.fragment.dialogFragment.CancelReservationDialog;
import com.veltanix.utils.baseutil.ApplicationUtil;
import com.veltanix.utils.baseutil.JsonParser;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ReservationHistoryActivity extends BaseActivity implements CancelReservationDialog.CancelResvationListener {
    /**
     * Complete list from the server; it is replaced on each load and only ever read by the filter.
     */
    private List<Reservation> reservationList = new ArrayList<Reservation>();
    /**
     * The same instance is held by the adapter, so it is cleared and refilled in place, never
     * reassigned, or the ListView would stop seeing changes.
     */
    private List<Reservation> reservationShowList = new ArrayList<Reservation>();
    private ListView mListView = null;
    private ReservationAdapter adapterReservation;

    private ImageButton ibMore;
    /**
     * Selected filter: 0 current, 1 visited, -2 missed, -1 cancelled; starting at 0 means the
     * first load shows current reservations.
     */
    public int yyzt = 0;
    private PopupWindow popupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_reservationhistory);
        initTitle(R.string.title_registered_history, R.id.more_imageButton);

        mListView = (ListView) findViewById(android.R.id.list);
        ibMore = (ImageButton) findViewById(R.id.more_imageButton);

        findViewById(R.id.tback_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title back button returns to MainActivity, which clears the screens above it.
                startActivity(new Intent(context, MainActivity.class));
            }
        });
        ibMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The labels here must match the strings compared in PopupWindowClick, which maps
                // them to yyzt values.
                popupWindow = ApplicationUtil.makePopupWindow(context, new String[]{"预约列表", "就诊列表", "失约列表", "预约取消列表"}, new PopupWindowClick());
                popupWindow.showAsDropDown(ibMore, 0, 10);
            }
        });

        adapterReservation = new ReservationAdapter(context, reservationShowList);
        mListView.setAdapter(adapterReservation);

        initRegisterList();
    }

    /**
     * 获取预约挂号列表
     */
    public void initRegisterList() {
        // With no session the user is sent to login, with this class passed as "nextactivity", and
        // this screen is finished instead of loading.
        if (AppContext.userSession == null) {
            ToastUtil.showToast(context, R.string.user_error_nologin, Toast.LENGTH_SHORT);
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("nextactivity", ReservationHistoryActivity.this.getClass());
            startActivity(intent);
            finish();
        } else {
            // The old list is dropped before the request, so if parsing then fails the filter runs
            // on an empty list and the empty-state layout is shown.
            reservationList = new ArrayList<Reservation>();
            new RegisterListTask().execute();
        }
    }

    /**
     * 点击选取相关预约
     */
    private void selectReservatons() {
        reservationShowList.clear();
        // Status 0 entries are split by isReservationing: those still pending go here, the rest go
        // to the missed list, so one entry never appears in both.
        if (yyzt == 0) {
            for (Reservation reservation : reservationList) {
                if (reservation.isReservationing()) {
                    reservationShowList.add(reservation);
                }
            }
        } else if (yyzt == 1) {
            for (Reservation reservation : reservationList) {
                if (reservation.getYyzt() == 1) {
                    reservationShowList.add(reservation);
                }
            }
        } else if (yyzt == -2) {
            for (Reservation reservation : reservationList) {
                // For example, an entry with status 0 whose isReservationing is false is listed as
                // missed, along with all entries of status -2.
                if (reservation.getYyzt() == -2 || (reservation.getYyzt() == 0 && !reservation.isReservationing())) {
                    reservationShowList.add(reservation);
                }
            }
        } else {
            // Any yyzt value not handled above, in practice -1, selects cancelled entries.
            for (Reservation reservation : reservationList) {
                if (reservation.getYyzt() == -1) {
                    reservationShowList.add(reservation);
                }
            }
        }
        // An empty result shows a placeholder layout; a non-empty one removes it, so switching
        // filters keeps the placeholder in step.
        if(reservationShowList.size()==0){
            ApplicationUtil.showNothingLayout(getWindow(),R.drawable.no_list,"没有数据列表");
        }else{
            ApplicationUtil.dismissNothingLayout(getWindow());
        }
        // Needed because reservationShowList was changed in place under the adapter.
        adapterReservation.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // MainActivity is started before the default back handling finishes this screen, so back
        // always lands on the main screen.
        startActivity(new Intent(context, MainActivity.class));
        super.onBackPressed();
    }

    class RegisterListTask extends AsyncTask<Void, String, Integer> {
        private Map<String, Object> resultData;

        @Override
        protected void onPreExecute() {
            // The task itself is passed to the dialog helper alongside the context.
            DialogManage.showProgressDialog(context, this);
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            String url = C.getURLC002();
            NetTool netTool = new NetTool();
            resultData = netTool.getPrivateMap(url);
            return (Integer) resultData.get("isOK");
        }

        @Override
        protected void onPostExecute(Integer isOk) {
            if (isOk == 0) {
                // The list sits at data.body.list; it is turned back into JSON text so JsonParser
                // can build Reservation objects from it.
                Map<String, Object> map = (Map<String, Object>) resultData.get("data");
                try {
                    String jsonString = JsonParser.map2Json(((Map<?, ?>) map.get("body")).get("list"));
                    reservationList = JsonParser.fromJson2Reservation(jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(context, "解析预约信息失败", Toast.LENGTH_SHORT);
                }
                // Runs even after a parse error, so the screen is refreshed with whatever
                // reservationList holds.
                selectReservatons();
            } else {
                handleExceptions(isOk, resultData.get("Error").toString());
            }
            DialogManage.closeProgressDialog();
            super.onPostExecute(isOk);
        }
    }

    /**
     * Takes the reservation's serial number as its first parameter and has no progress dialog of
     * its own.
     */
    class CancelRegisterTask extends AsyncTask<Object, String, Integer> {
        private Map<String, Object> resultData;

        @Override
        protected Integer doInBackground(Object... params) {
            String url = C.getURLC005(params[0].toString());
            NetTool netTool = new NetTool();
            resultData = netTool.getPrivateMap(url);
            return (Integer) resultData.get("isOK");
        }

        @Override
        protected void onPostExecute(Integer isOk) {
            if (isOk == 0) {
                ToastUtil.showToast(ReservationHistoryActivity.this, "预约已成功取消", Toast.LENGTH_SHORT);
                // A reload fetches the list again and reapplies the current yyzt filter, so the
                // cancelled entry moves to its new list.
                initRegisterList();
            } else {
                handleExceptions(isOk, resultData.get("Error").toString());
            }
            super.onPostExecute(isOk);
        }
    }

    private class PopupWindowClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            String type = (String) parent.getItemAtPosition(position);
            // The title shows the chosen label even before the list is refiltered.
            initTitle(type, R.id.more_imageButton);
            // A label matching none of these leaves yyzt unchanged, so the previous filter is
            // applied again.
            if (type.equals("预约列表")) {
                yyzt = 0;
            } else if (type.equals("就诊列表")) {
                yyzt = 1;
            } else if (type.equals("失约列表")) {
                yyzt = -2;
            } else if (type.equals("预约取消列表")) {
                yyzt = -1;
            }
            selectReservatons();
            popupWindow.dismiss();
        }
    }

    @Override
    public void cancelResvation(String yylsh) {
        // Callback from CancelReservationDialog; the serial number becomes params[0] in
        // doInBackground.
        new CancelRegisterTask().execute(yylsh);
    }
}
