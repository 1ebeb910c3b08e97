/*
 * Finds the manifest-declared activities of the running app whose classes carry a given
 * annotation.
 */
package com.veltanix.utils.baseutil;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 注解寻址工具类
 */
public class SearchAnnotationUtil {
	/**
	 * 根据注解寻找类
	 * @param context
	 * @param annotation
	 * @return
	 */
    public static List<Class<?>> classList(Context context, Class annotation) {
    	PackageManager pkg = context.getPackageManager();
        // Stays null only when there is no PackageManager. Once the try is entered, the result is
        // at least an empty list, even after NameNotFoundException.
        List<Class<?>> classList = null;
        if(pkg != null){
            try {
                classList = new ArrayList<>();
                PackageInfo pi = pkg.getPackageInfo(context.getPackageName(),
                        PackageManager.GET_ACTIVITIES);
                // Only activities registered in the manifest are examined, not every class in the
                // app.
                ActivityInfo[] ais = pi.activities;
                for (int i = 0; i < ais.length; i++) {
                    ActivityInfo ai = ais[i];
                    Class<?> classObj = null;
                    try {
                        // Activities whose class cannot be loaded are logged and skipped.
                        classObj = Class.forName(ai.name);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    // getAnnotation sees only annotations with RUNTIME retention, so a
                    // class-retained annotation never matches.
                    if(classObj != null && classObj.getAnnotation(annotation) != null){
                        classList.add(classObj);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return classList;
    }
}
