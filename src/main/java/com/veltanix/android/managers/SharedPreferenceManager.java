/*
 * Static access to the application's named SharedPreferences files through MyApplication's
 * instance. ShareName maps each constant to its file name, so the same constant always reaches the
 * same file. getEditor opens the file and returns a new editor.
 */
package com.veltanix.android.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltanix.android.application.MyApplication;

public class SharedPreferenceManager {

    /**
     * Private constructor: the class is only used through its static methods.
     */
    private SharedPreferenceManager() {

    }

    public static SharedPreferences getSharePreference(ShareName shareName) {

        return MyApplication.getInstance().getSharedPreferences(shareName.getName(), Context.MODE_APPEND);
    }

    public static SharedPreferences.Editor getEditor(ShareName shareName) {
        SharedPreferences preference = getSharePreference(shareName);
        // Each call returns a new editor; changes are saved only when the caller calls apply or
        // commit on it.
        return preference.edit();
    }

    /**
     * 偏好文件名
     */
    public enum ShareName {
        /**
         * HealthWiki and Hospital map to file names that differ from the constant names.
         */
        System("System"), User("User"), HealthWiki("health_wiki"), Hospital("hospital");

        private String name;

        ShareName(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }

}
