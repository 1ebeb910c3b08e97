/*
 * Collects an identity document number and type, and on submit opens BloodUserMeunActivity with
 * both as string extras under its cardNum and cardType keys, which that screen hands on to its
 * three fragments. A blank number shows a toast and opens nothing.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.bloodStation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.StringUtil;
import com.veltanix.utils.baseutil.ToastUtil;

public class UserInfo2BloodActivity extends BaseActivity{
    public static final String RECORDDATA="RecordData";
    private EditText etCardNum;
    private Spinner sCardType;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_blood_inputnum);
        etCardNum = (EditText)findViewById(R.id.card_text_edittext);
        sCardType= (Spinner) findViewById(R.id.card_type_spinner);
        findViewById(R.id.submit_pregnant_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(StringUtil.isBlank(etCardNum.getText().toString())){
                    ToastUtil.showToast(context,"请输入证件号");
                }else {
                    Intent intent=new Intent(context,BloodUserMeunActivity.class);
                    // The card number sent is the typed text, with the selected spinner position as the type.
                    intent.putExtra(BloodUserMeunActivity.cardNum, etCardNum.getText().toString());
                    // The position is zero-based, so the first spinner entry is sent as "0" and
                    // the third as "2".
                    intent.putExtra(BloodUserMeunActivity.cardType,String.valueOf(sCardType.getSelectedItemPosition()));
                    startActivity(intent);
                }
            }
        });

    }
}
