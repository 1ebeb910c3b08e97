/*
 * An empty DialogFragment subclass that adds no behaviour of its own.
 */
package com.veltanix.mobile.hospital.ui.fragment.dialogFragment;

import android.app.DialogFragment;

public class AppUpdateDialog extends DialogFragment {
}
