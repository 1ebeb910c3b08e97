/*
 * Saves or removes a health-wiki article in the local table TBL_JKBK, depending on doWhat. Saving
 * copies the article fields into TBL_JKBK. If the article image can be downloaded, the image is
 * also stored as PNG bytes. Removal deletes by KNOWLEDGE_ID. doInBackground catches every
 * exception. So the returned message is non-null only when the insert completed, and onPostExecute
 * uses that to decide whether to toast in save mode.
 */
package com.veltanix.android.asyncTask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.core.ConfigsParam;
import com.veltanix.android.domain.HealthWiki;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.dao.DbValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class CollectTask extends AsyncTask<String, String, String> {
    private File htmlDir;
    private File cache;
    /**
     * true saves the article and false removes it.
     */
    private boolean doWhat;
    private boolean hasFile = false;
    private Context context;
    private HealthWiki healthWiki;

    public CollectTask(Context context, HealthWiki healthWiki, boolean doWhat) {
        this.context = context;
        this.healthWiki = healthWiki;
        this.doWhat = doWhat;
    }

    @Override
    protected String doInBackground(String... params) {
        String msg = null;
        try {
            if (doWhat) {// 收藏
                DbValue values = new DbValue();
                values.put("TITLE", healthWiki.getTitle());
                values.put("CONTENT", healthWiki.getContent());
                values.put("TIME",healthWiki.getPublishTime());
                // getHealthid must parse as an int. Otherwise the outer catch swallows the error,
                // nothing is inserted and no toast appears.
                values.put("KNOWLEDGE_ID", Integer.parseInt(healthWiki.getHealthid()));
                values.put("COLLECT", "1");
                // In save mode, execute must receive at least one argument, which becomes
                // FILENAME.
                values.put("FILENAME", params[0]);
                values.put("READSTATE", "1");
                values.put("COLLECT", "1");

                URL url;
                InputStream isImg = null;
                Bitmap bitImg = null;
                // Image failures are caught here, so the article is still saved, just without
                // WIKI_PHOTO.
                try {
                    // 加载图片
                    url = new URL(ConfigsParam.healthWikiImageUrlPrefix + healthWiki.getImageUrl());
                    isImg = url.openStream();
                    bitImg = BitmapFactory.decodeStream(isImg);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (bitImg != null) {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    // The bitmap is re-encoded as PNG so the database receives a byte array
                    // instead of the decoded Bitmap.
                    bitImg.compress(Bitmap.CompressFormat.PNG,
                            100, os);
                    byte[] photo = os.toByteArray();

                    values.put("WIKI_PHOTO", photo);
                }

                AppContext.baseDAO.insert("TBL_JKBK",
                        values);

                msg = "收藏成功";
            } else {// 取消收藏
                // The id passes through parseInt before being joined into the where clause, so
                // only an integer value reaches the SQL text.
                AppContext.baseDAO.delete("TBL_JKBK", "KNOWLEDGE_ID" + " = " + Integer.parseInt(healthWiki.getHealthid()), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    @Override
    protected void onPostExecute(String result) {
        if (doWhat) {
            // A null result means the insert path threw, so no success message is shown.
            if (result != null && !result.isEmpty())
                ToastUtil.showToast(context, result, Toast.LENGTH_LONG);
        } else {
            // The cancel toast is shown unconditionally, even if the delete threw inside
            // doInBackground.
            ToastUtil.showToast(context, "成功取消收藏", Toast.LENGTH_LONG);
        }
        super.onPostExecute(result);
    }

    /**
     * 方法：将指定的 inputstream 写入到指定的文件
     *
     * @param input
     * @param file
     */
    private void inputStreamToFile(InputStream input, File file) {
        try {
            OutputStream os = new FileOutputStream(file);
            int bytesRead = 0;
            byte[] buffer = new byte[8192];
            // Copies in 8192-byte chunks until read returns -1, writing only the bytesRead count
            // each time so the last partial chunk is not padded.
            while ((bytesRead = input.read(buffer, 0, 8192)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            os.close();
            input.close();

        } catch (Exception e) {
            // Errors are only printed, so a caller gets no signal that the copy failed.
            e.printStackTrace();
        }
    }

}
