/*
 * Finds a RadioButton among a RadioGroup's direct children: either the checked one, or one matched
 * by its text, which it then checks.
 */
package com.veltanix.utils.baseutil;

import android.widget.RadioButton;
import android.widget.RadioGroup;

public class ComponentsUtil {

    public static RadioButton getRadioItem(RadioGroup radioGroup) {
        RadioButton rb = null;
        // -1 means nothing is checked, and the method returns null without scanning; every child
        // is cast to RadioButton.
        if (radioGroup.getCheckedRadioButtonId() != -1) {
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                rb = (RadioButton) radioGroup.getChildAt(i);
                if (rb.getId() == radioGroup.getCheckedRadioButtonId())
                    return rb;
            }
        }
        return null;
    }

    public static RadioButton getRadioItem(RadioGroup radioGroup, String item) {
        RadioButton rb = null;
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            rb = (RadioButton) radioGroup.getChildAt(i);
            // The first child whose text equals item wins; if none match, nothing is checked and
            // null is returned.
            if (rb.getText().equals(item)) {
                rb.setChecked(true);
                return rb;
            }
        }
        return null;
    }

}
