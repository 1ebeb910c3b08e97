/*
 * Shows a notice paragraph, a checkbox and a next button that opens Registration2Activity. The
 * button starts grey and unclickable, and the checkbox listener switches it on or off on each tap,
 * so the next screen can be reached only while the box is checked.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.reproduction.step;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;

public class BirthRegistrationActivity extends BaseActivity
{
	Button btnnext;
	CheckBox checkBox;
	TextView textView;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_birth_registration);
		btnnext=(Button)findViewById(R.id.button_next1);
		btnnext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context,Registration2Activity.class);
				context.startActivity(intent);
			}
		});
		// This must come after setOnClickListener, because Android's setOnClickListener makes the
		// view clickable again; in the reverse order the button would be tappable before the box
		// is checked.
		btnnext.setClickable(false);
		btnnext.setTextColor(getResources().getColor(R.color.base_list_divider_color));
		checkBox=(CheckBox)findViewById(R.id.select_all);
		checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checked state is read after the tap: checked enables the button in white,
				// and unchecked restores the disabled colour.
				if(checkBox.isChecked())
				{
					btnnext.setClickable(true);
					btnnext.setTextColor(Color.WHITE);
				}
				else
				{
					btnnext.setClickable(false);
					btnnext.setTextColor(getResources().getColor(R.color.base_list_divider_color));
				}
			}
		});
		textView=(TextView)findViewById(R.id.textview);
		textView.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;2、网上生育登记需要夫妻双方提供以下资料：<font color=\"#ff0000\">结婚证照片、户口簿照片和手持本人身份证照片</font>。"));
		initTitle("生育登记");
	}
}
