/*
 * Builds the guided-triage settings dialog by inflating a sex spinner and an age field into the
 * generic MyDialog frame. The caller keeps the Builder after create() and reads the user's input
 * back through its getters once the dialog has been used.
 */
package com.veltanix.android.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.veltanix.mobile.hospital.ui.R;

/**
 * 智能导诊设置对话框：性别（男/女）和年龄
 */
public class DialogAdvancedSetting extends MyDialog {

    public DialogAdvancedSetting(Context context) {
        super(context);
    }

    public static class Builder extends MyDialog.Builder {
        private String age;
        private Spinner spinSex;
        private EditText etAge;

        public Builder(Context context) {
            super(context);
            // The title is fixed in the constructor, so a later setTitle call on this builder
            // replaces it.
            setTitle("设置");
        }

        public Builder setAge(String age) {
            this.age = age;
            return this;
        }

        /** 对话框创建后读取输入的年龄 */
        public String getAge() {
            // Read this only after create(), because etAge is assigned there and is null before
            // it.
            return etAge.getText().toString();
        }

        /** true 为男 */
        public boolean getSpinSex() {
            // Only the spinner position is checked: position 0 counts as male and any other
            // position counts as female.
            return spinSex.getSelectedItemPosition() == 0;
        }

        @Override
        public DialogAdvancedSetting create() {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_advanced_setting, null);
            spinSex = (Spinner) view.findViewById(R.id.advanced_sex_spinner);
            etAge = (EditText) view.findViewById(R.id.advanced_age_editText);
            // The age from setAge prefills the field. If setAge was never called, the field starts
            // empty.
            etAge.setText(age);
            // No message is set on this builder, so build() places this view in the dialog's
            // content area.
            setContentView(view);
            return build(new DialogAdvancedSetting(context));
        }
    }
}
