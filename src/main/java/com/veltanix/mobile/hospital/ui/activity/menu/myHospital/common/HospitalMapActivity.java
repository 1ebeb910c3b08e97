/*
 * Shows the hospital's guide map image with zoom and offers a location button for the first entry
 * of AppContext.locations. The image name uses the hospital number from AppContext.userSession or,
 * when that is null, from tourist. A copy already in the external cache dir is decoded at once.
 * Otherwise the file is downloaded there through OkHttpClientManager, with a placeholder layout
 * shown until it arrives. onDestroy recycles whichever bitmap was decoded.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.core.ConfigsParam;
import com.veltanix.android.domain.HospitalInfo;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.AndroidUtils;
import com.veltanix.utils.baseutil.ApplicationUtil;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.network.OkHttpClientManager;
import com.veltanix.utils.photoView.PhotoViewAttacher;
import com.squareup.okhttp.Request;

import java.io.File;
import java.net.URISyntaxException;

public class HospitalMapActivity extends BaseActivity {
    private ImageView guideMapView;
    private Bitmap bitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_map);
        initTitle(R.string.title_hospital_map, R.id.map_imageButton);
        guideMapView = (ImageView) findViewById(R.id.guideMapIV);
        ImageView ivLocation = (ImageView) findViewById(R.id.map_imageButton);
        final WebView wvMap = (WebView) findViewById(R.id.map_webView);
        ivLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Nothing happens if AppContext.locations is empty; only URISyntaxException is
                    // caught.
                    if (AppContext.locations.isEmpty()) return;
                    HospitalInfo hospitalInfo = AppContext.locations.get(0);
                    if (AndroidUtils.isAvilible(context, AndroidUtils.BaiduMap))//传入指定应用包名
                    {
                        // Intent.parseUri throws URISyntaxException for a malformed string, and
                        // the catch below only prints the stack trace.
                        startActivity(Intent.parseUri(//此Uri为：intent的打开方式

                                "intent://map/marker?location=" + hospitalInfo.getLatitude() + "," + hospitalInfo.getLongitude() + "&title=" + hospitalInfo.getHospitalName() + "&content=" + hospitalInfo.getHospitalName()

                                        + "&src=yourCompanyName|yourAppName#Intent;"

                                        + "scheme=bdapp;package=com.baidu.BaiduMap;end"

                                ,

                                0));

                    } else {
                        wvMap.loadUrl("http://api.map.baidu.com/marker?" +
                                "location=" + hospitalInfo.getLatitude() + "," + hospitalInfo.getLongitude() + "&title=" + hospitalInfo.getHospitalName() + "&content=" + hospitalInfo.getHospitalName() +
                                "&output=html "
                        );
                    }


                } catch (URISyntaxException e) {

                    e.printStackTrace();
                }
            }
        });
        // The dialog cannot be cancelled. It closes only through the paths below, including when
        // there is no external cache dir.
        DialogManage.showProgressDialog(context, "正在加载图片...").setCancelable(false);
        String url;
        if (AppContext.userSession != null) {
            // Example: hospital number 12 gives the prefix plus "hospital_map_12.jpg", and the
            // cached file checked below is hospital_map_12.jpg in the cache dir.
            url = ConfigsParam.hospitalMapUrlPrefix + "hospital_map_" + AppContext.userSession.getHospitalallinfo().getHospitalNo() + ".jpg";
        } else {
            url = ConfigsParam.hospitalMapUrlPrefix + "hospital_map_" + tourist.getHospitalallinfo().getHospitalNo() + ".jpg";
        }
        // getExternalCacheDir returns null when shared storage is unavailable; then no image is
        // shown and only the dialog is closed.
        File cache = getExternalCacheDir();
        if (cache != null) {
            File targetImage;
            if (AppContext.userSession != null)
                targetImage = new File(cache.getPath() + "/hospital_map_" + AppContext.userSession.getHospitalallinfo().getHospitalNo() + ".jpg");
            else
                targetImage = new File(cache.getPath() + "/hospital_map_" + tourist.getHospitalallinfo().getHospitalNo() + ".jpg");
            if (!targetImage.exists()) {
                // The placeholder is shown before the download starts and is dismissed only in
                // onResponse; onError shows it again.
                ApplicationUtil.showNothingLayout(getWindow(), R.drawable.no_list, "没有找到医院地图");
                OkHttpClientManager.downloadAsyn(url, cache.getPath(), new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.showToast(context, "图片下载失败");
                        DialogManage.closeProgressDialog();
                        ApplicationUtil.showNothingLayout(getWindow(), R.drawable.no_list, "没有找到医院地图");
                    }

                    @Override
                    public void onResponse(String response) {
                        // response is decoded as the path of the downloaded file, and the result
                        // is kept in the bitmap field so onDestroy can recycle it.
                        bitmap = BitmapFactory.decodeFile(response);
                        guideMapView.setImageBitmap(bitmap);
                        // Attaching PhotoViewAttacher after the bitmap is set adds zoom and pan to
                        // guideMapView.
                        new PhotoViewAttacher(guideMapView);
                        DialogManage.closeProgressDialog();
                        ApplicationUtil.dismissNothingLayout(getWindow());
                    }
                });
            } else {
                bitmap = BitmapFactory.decodeFile(targetImage.getPath());
                guideMapView.setImageBitmap(bitmap);
                new PhotoViewAttacher(guideMapView);
                DialogManage.closeProgressDialog();
            }
        } else {
            DialogManage.closeProgressDialog();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // bitmap stays null when no image was decoded, such as with no cache dir or a failed
        // download, so this check skips recycling in that case.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
    }

}
