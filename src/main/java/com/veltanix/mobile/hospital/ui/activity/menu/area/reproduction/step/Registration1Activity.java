/*
 * Lets the user fill seven photo slots for a registration step, each tied to an ImageView and a
 * "PIC_n" key in the "SP" preferences, by taking a camera shot or picking a gallery image. Each
 * chosen image is shrunk, saved under external storage with a timestamp name, and that name is
 * stored under the slot key. On the next button, every filled slot is decoded, Base64-encoded and
 * sent by imageUploadTask, the slot keys are cleared and Registration7Activity is opened. With
 * Function=modify, imageListTask fetches the existing pictures and starts one imageDownloadTask
 * each, and myHandler places each image into a slot. The fields currountView and tempView carry
 * the chosen slot from the tap, through the picker, to onActivityResult.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.reproduction.step;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.veltanix.android.createUrl.bodyUrl.SY;
import com.veltanix.android.domain.BirthPicture;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.ImageTools;
import com.veltanix.utils.baseutil.JsonParser;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.img.Uri2Path;
import com.veltanix.utils.network.NetTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 照片
 *
 */
public class Registration1Activity extends BaseActivity implements View.OnClickListener {
    /**
     * Slot views one to seven; the trailing "= null" initialises only photo7, and all seven are
     * assigned in init.
     */
    ImageView photo1, photo2, photo3, photo4, photo5, photo6, photo7 = null;
    Button btnnext;
    /**
     * Preference key of the slot being filled, "PIC_1" to "PIC_7". It is set in onClick, used as
     * the key in onActivityResult, and saved in onSaveInstanceState so tempView can be found again
     * after recreation.
     */
    String currountView;
    Map<String, String> photoMap = new HashMap<String, String>();
    private SharedPreferences sp;
    /**
     * View that receives the shrunk picture in onActivityResult; it stays null until a slot is
     * tapped or restored.
     */
    ImageView tempView;
    /**
     * File names read from PIC_1 to PIC_7 in that order at click time, so index i belongs to slot
     * i+1.
     */
    List<String> photo;
    private Intent mintent;
    /**
     * Each side is divided by this, so a 3500x2100 capture becomes 500x300, about 1/49 of the
     * pixels.
     */
    private final static int SCALE = 7;//照片缩小比例
    private static final int TAKE_PICTURE = 0;
    private static final int CHOOSE_PICTURE = 1;
    /**
     * Base names of pictures saved during this visit; onResume empties it.
     */
    List<String> picList;
    String basekey;
    /**
     * Target bounds used by decodeBitmap when choosing a sample size.
     */
    public static final float DISPLAY_WIDTH = 400;//定义用于显示图片的屏幕尺寸－宽
    public static final float DISPLAY_HEIGHT = 800;//定义用于显示图片的屏幕尺寸－高

    /**
     * "RECORDS" preferences whose BASEKEY identifies the record whose pictures are listed and
     * downloaded in modify mode.
     */
    private SharedPreferences records;
    /**
     * Filled by imageListTask; myHandler walks it in order to pick the slot for each downloaded
     * image.
     */
    private List<BirthPicture> pictures;

    Bitmap bitmap;
    /**
     * Slot views in slot order, so slot n sits at index n-1; both the state restore and myHandler
     * index into it.
     */
    List<ImageView> imageViewList;

    String location;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration1);
        photo = new ArrayList<String>();
        mintent = getIntent();
        picList = new ArrayList<String>();
        // Only Function=modify loads the existing pictures; the string "null" is sent when RECORDS
        // has no BASEKEY.
        if (mintent.getStringExtra("Function") != null && "modify".equals(mintent.getStringExtra("Function"))) {

            records = context.getSharedPreferences("RECORDS", 0);
            imageListTask list = new imageListTask();
            list.execute(records.getString("BASEKEY", "null"));
        }

        // init must run before the restore below, because the lookup indexes imageViewList.
        init();
        if (savedInstanceState != null) {
            currountView = savedInstanceState.getString("currountView");
            if (currountView != null) {
                // substring(4) drops "PIC_", so "PIC_3" gives 3 and selects index 2, photo3.
                tempView = imageViewList.get(Integer.parseInt(currountView.substring(4)) - 1);
            }
        }
        //下一步
        btnnext = (Button) this.findViewById(R.id.button_next);
        btnnext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The photo list is cleared and refilled from the stored slots on every click, so a
                // second click without leaving the screen uploads each slot once more.
                sp = getSharedPreferences("SP", MODE_PRIVATE);
                photo.clear();
                photo.add(sp.getString("PIC_1", ""));
                photo.add(sp.getString("PIC_2", ""));
                photo.add(sp.getString("PIC_3", ""));
                photo.add(sp.getString("PIC_4", ""));
                photo.add(sp.getString("PIC_5", ""));
                photo.add(sp.getString("PIC_6", ""));
                photo.add(sp.getString("PIC_7", ""));
                basekey = sp.getString("BASEKEY", "");
                Log.i("test", "basekey" + basekey);

                //传照片数据
                if (basekey != null) {
                    Log.i("test", "photo" + photo.size());
                    // Empty entries are skipped, so only filled slots are uploaded.
                    for (int i = 0; i < photo.size(); i++) {
                        if (!"".equals(photo.get(i))) {
                            // The stored name is resolved against the fixed /sdcard path, while
                            // the log line prints the external storage directory path.
                            Bitmap imageBitmap = BitmapFactory.decodeFile("/sdcard/" + photo.get(i));
                            Log.i("test", "log:" + Environment.getExternalStorageDirectory().getPath() + "/" + photo.get(i));

                            // Each image is re-encoded as JPEG at quality 100 before Base64,
                            // whatever format the saved file has.
                            String test = bitmaptoString(imageBitmap);

                            // Uploads run with no Function or with Function=modify; any other
                            // Function value skips them.
                            if (mintent.getStringExtra("Function") != null) {
                                if ("modify".equals(mintent.getStringExtra("Function"))) {

                                    Log.i("test", "" + pictures.size());
                                    Log.i("basekey", basekey);
                                    imageUploadTask task = new imageUploadTask();
                                    // The slot code is "0" plus i+3, so slot 1 sends "03" and slot
                                    // 7 sends "09"; myHandler subtracts 3 from the same codes to
                                    // find a view.
                                    task.execute(basekey, "0" + (i + 3), test);
                                }
                            } else {
                                Log.i("basekey", basekey);
                                imageUploadTask task = new imageUploadTask();
                                task.execute(basekey, "0" + (i + 3), test);
                            }
                        }
                    }
                }

                // The next screen receives the base key and, in modify mode, Function=modify.
                Intent intent = new Intent(context, Registration7Activity.class);
                if (mintent.getStringExtra("Function") != null) {

                    if ("modify".equals(mintent.getStringExtra("Function"))) {

                        intent.putExtra("Function", "modify");
                    }
                }

                intent.putExtra("basekey", basekey);
                Log.i("PIC1", "" + sp.getString("PIC_1", ""));
                Log.i("PIC2", "" + sp.getString("PIC_2", ""));
                Log.i("PIC3", "" + sp.getString("PIC_3", ""));
                Log.i("PIC4", "" + sp.getString("PIC_4", ""));
                Log.i("PIC5", "" + sp.getString("PIC_5", ""));
                Log.i("PIC6", "" + sp.getString("PIC_6", ""));
                Log.i("PIC7", "" + sp.getString("PIC_7", ""));
                Log.i("Fun", "" + mintent.getStringExtra("Function"));
                // Without Function, the next screen opens only when all seven keys are non-empty,
                // and the keys are cleared first so a later visit starts empty. With any Function
                // set, this test is false, so the toast is shown and the block below still moves
                // on.
                if (!"".equals(sp.getString("PIC_1", "")) && !"".equals(sp.getString("PIC_2", "")) && !"".equals(sp.getString("PIC_3", "")) && !"".equals(sp.getString("PIC_4", "")) && !"".equals(sp.getString("PIC_5", "")) && !"".equals(sp.getString("PIC_6", "")) && !"".equals(sp.getString("PIC_7", "")) && mintent.getStringExtra("Function") == null) {
                    //清空数据
                    SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("PIC_1", "");
                    editor.putString("PIC_2", "");
                    editor.putString("PIC_3", "");
                    editor.putString("PIC_4", "");
                    editor.putString("PIC_5", "");
                    editor.putString("PIC_6", "");
                    editor.putString("PIC_7", "");

                    editor.commit();
                    context.startActivity(intent);
                } else {
                    ToastUtil.showToast(context,"请上传完所有的照片，再点击下一步");
                }

                // Any non-null Function clears the slot keys and opens the next screen however
                // many slots are filled.
                if (mintent.getStringExtra("Function") != null) {

                    //清空数据
                    SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("PIC_1", "");
                    editor.putString("PIC_2", "");
                    editor.putString("PIC_3", "");
                    editor.putString("PIC_4", "");
                    editor.putString("PIC_5", "");
                    editor.putString("PIC_6", "");
                    editor.putString("PIC_7", "");
                    editor.commit();
                    context.startActivity(intent);

                }

            }
        });
        initTitle("第5/6步 上传照片");
    }


    /**
     * 初始化布局
     */
    private void init() {

        photo1 = (ImageView) this.findViewById(R.id.iv_picture1);

        photo2 = (ImageView) this.findViewById(R.id.iv_picture2);

        photo3 = (ImageView) this.findViewById(R.id.iv_picture3);

        photo4 = (ImageView) this.findViewById(R.id.iv_picture4);

        photo5 = (ImageView) this.findViewById(R.id.iv_picture5);

        photo6 = (ImageView) this.findViewById(R.id.iv_picture6);

        photo7 = (ImageView) this.findViewById(R.id.iv_picture7);

        photo1.setOnClickListener(this);
        photo2.setOnClickListener(this);
        photo3.setOnClickListener(this);
        photo4.setOnClickListener(this);
        photo5.setOnClickListener(this);
        photo6.setOnClickListener(this);
        photo7.setOnClickListener(this);
        imageViewList = new ArrayList<ImageView>();
        imageViewList.add(photo1);
        imageViewList.add(photo2);
        imageViewList.add(photo3);
        imageViewList.add(photo4);
        imageViewList.add(photo5);
        imageViewList.add(photo6);
        imageViewList.add(photo7);
        // No slot is selected until the user taps one.
        tempView = null;
    }

    /*调用系统相机处理图片*/
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; a cancelled camera or gallery leaves the slot and its key
        // unchanged.
        if (resultCode == -1)
        {
            Bitmap newBitmap = null;
            switch (requestCode) {
                //压缩图片
                case TAKE_PICTURE:

                    // The camera wrote the full-size shot to image.jpg at the external storage
                    // root, the EXTRA_OUTPUT set in showPicturePicker.
                    Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/image.jpg");
                    newBitmap = ImageTools.zoomBitmap(bitmap, bitmap.getWidth() / SCALE, bitmap.getHeight() / SCALE);
                    // Once the smaller copy exists, the full-size bitmap is released.
                    bitmap.recycle();
                    tempView.setImageBitmap(newBitmap);

                    // A millisecond timestamp names the saved copy; the slot key stores that name
                    // with ".png" added, and the upload later decodes that name.
                    String picturePath = String.valueOf(System.currentTimeMillis());
                    ImageTools.savePhotoToSDCard(newBitmap, Environment.getExternalStorageDirectory().getAbsolutePath(), picturePath);
                    picList.add(picturePath);
                    String picturename = picturePath + ".png";
                    SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // Writing under currountView replaces any earlier picture chosen for the same
                    // slot.
                    editor.putString(currountView, picturename);
                    editor.commit();
                    break;
                case CHOOSE_PICTURE:
                    ContentResolver resolver = getContentResolver();
                    //照片的原始资源地址
                    Uri originalUri = data.getData();
                    String Apath = Uri2Path.getImageAbsolutePath(this,originalUri);

                    // The external-storage-relative part is taken as the text after the first "0/".
                    // For "/storage/emulated/0/DCIM/a.jpg" that gives "DCIM/a.jpg", which is then
                    // joined back onto the external storage directory. A path with no "0/" stays
                    // whole.
                    String[] Ap = Apath.split("0/", 2);
                    String path = Ap[Ap.length - 1];
                    // The saved copy is decoded from the rebuilt file path, while the displayed
                    // image below comes from a second decode through MediaStore using the URI.
                    Bitmap bitmap2 = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/" + path);
                    newBitmap = ImageTools.zoomBitmap(bitmap2, bitmap2.getWidth() / SCALE, bitmap2.getHeight() / SCALE);
                    bitmap2.recycle();

                    String picturePath2 = String.valueOf(System.currentTimeMillis());
                    ImageTools.savePhotoToSDCard(newBitmap, Environment.getExternalStorageDirectory().getAbsolutePath(), picturePath2);
                    picList.add(picturePath2);

                    String picturename2 = picturePath2 + ".png";
                    Log.i("Uri", "Uri" + path);
                    SharedPreferences sp2 = getSharedPreferences("SP", MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = sp2.edit();
                    // Same key rule as the camera case: the timestamp name plus ".png" goes under
                    // the selected slot.
                    editor2.putString(currountView, picturename2);
                    Log.i("test", "path:" + path);
                    editor2.commit();

                    try {
                        //使用ContentProvider通过URI获取原始图片
                        Bitmap photo = MediaStore.Images.Media.getBitmap(resolver, originalUri);
                        if (photo != null) {
                            //为防止原始图片过大导致内存溢出，这里先缩小原图显示，然后释放原始Bitmap占用的内存
                            Bitmap smallBitmap = ImageTools.zoomBitmap(photo, photo.getWidth() / 7, photo.getHeight() / 7);
                            photo.recycle();
                            //将处理过的图片显示在界面上
                            tempView.setImageBitmap(smallBitmap);


                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }

    }

/*上传照片提示*/
    public void showPicturePicker(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("");
        builder.setNegativeButton("取消", null);

        // Item index 0 is the camera and 1 is the album, matching TAKE_PICTURE and CHOOSE_PICTURE,
        // which also serve as request codes.
        builder.setItems(new String[]{"拍照上传", "相册上传"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case TAKE_PICTURE:
                        PackageManager pm = getPackageManager();
                        // Only the granted state is checked; no permission request is made, so a
                        // denied camera shows the toast and nothing opens.
                        boolean permission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.CAMERA", getPackageName()));
                        if (permission) {
                            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
                            // With EXTRA_OUTPUT the camera saves the full image to this file
                            // instead of returning a thumbnail in the result intent.
                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(openCameraIntent, TAKE_PICTURE);
                        } else {
                            ToastUtil.showToast(context,"用户没有开启拍照权限");
                        }

                        break;


                    case CHOOSE_PICTURE:
                        Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        openAlbumIntent.setType("image/*");
                        startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
                        break;
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View view) {
        // Each case sets the slot key and target view. show() returns at once, so tempView is set
        // well before any result arrives. The cases are out of order, but picture n always maps to
        // PIC_n and photo n.
        switch (view.getId()) {
            case R.id.iv_picture1:
                currountView = "PIC_1";
                showPicturePicker(this);
                tempView = photo1;
                break;
            case R.id.iv_picture2:
                currountView = "PIC_2";
                showPicturePicker(this);
                tempView = photo2;
                break;
            case R.id.iv_picture3:
                currountView = "PIC_3";
                showPicturePicker(this);
                tempView = photo3;
                break;
            case R.id.iv_picture4:
                currountView = "PIC_4";
                showPicturePicker(this);
                tempView = photo4;
                break;
            case R.id.iv_picture6:
                currountView = "PIC_6";
                showPicturePicker(this);
                tempView = photo6;
                break;
            case R.id.iv_picture7:
                currountView = "PIC_7";
                showPicturePicker(this);
                tempView = photo7;
                break;
            case R.id.iv_picture5:
                currountView = "PIC_5";
                showPicturePicker(this);
                tempView = photo5;
                break;
            default:
                break;
        }
    }

    /**
     * 图片转成string
     *
     */
    public String bitmaptoString(Bitmap bitmap) {
        // 将Bitmap转换成字符串
        String string = null;
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        // Compressing at quality 100 into memory gives the JPEG bytes. Base64.DEFAULT wraps the
        // text with line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
        byte[] bytes = bStream.toByteArray();
        string = Base64.encodeToString(bytes, Base64.DEFAULT);
        return string;
    }

    /**
     * 转成bitmap
     *
     */
    public Bitmap stringtoBitmap(String string) {
        //将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            // A string that does not decode to an image gives a null bitmap, and a decode
            // exception is printed and also returns null.
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /*
    * 按照比例缩小图片
    * */
    private Bitmap decodeBitmap(String path) {
        BitmapFactory.Options op = new BitmapFactory.Options();

        //inJustDecodeBounds如果设置为true,仅仅返回图片实际的宽和高,宽和高是赋值给opts.outWidth,opts.outHeight;

        op.inJustDecodeBounds = true;
        // With inJustDecodeBounds true no pixels are loaded; only outWidth and outHeight are
        // filled.
        BitmapFactory.decodeFile(path, op); //此时只读取图片尺寸

            /*计算图片缩放比例*/
        int wRatio = (int) Math.ceil(op.outWidth / (float) DISPLAY_WIDTH);
        int hRatio = (int) Math.ceil(op.outHeight / (float) DISPLAY_HEIGHT);

        //设置缩放比例,这里是按照倍数来的
        if (wRatio > 1 && hRatio > 1) {
            if (wRatio > hRatio) {
                op.inSampleSize = wRatio;
            } else {
                op.inSampleSize = hRatio;
            }
        }

        //inJustDecodeBounds如果设置为false,根据上面的设置的缩放比例生成bitmap对象
        op.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, op);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate reselect tempView when the activity is recreated while the camera or
        // gallery is open.
        outState.putString("currountView", currountView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so picList is emptied right after a picture is
        // added; the slot keys in "SP" keep the names.
        photo.clear();
        picList.clear();

    }

    /**
     * Uploads one photo: params are the base key, the slot code and the Base64 image text.
     */
    public class imageUploadTask extends AsyncTask<String, String, Integer> {
        private Dialog dialog;
        private Map<String, Object> resultData;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            String url = SY.getURLSY0502(params[0],params[1],params[2]);
            NetTool netTool = new NetTool();
            resultData = netTool.getPublicMap(url);
            // The result map's "isOK" is returned; onPostExecute compares it with 0 by unboxing
            // it.
            Integer isOK = (Integer) resultData.get("isOK");
            return isOK;
        }

        @Override
        protected void onPostExecute(Integer isOK) {
            // The progress dialog is closed only on success code 0.
            if (isOK == 0) {
                Map map = (Map) resultData.get("data");
                try {
                    JsonParser.map2Json(((Map)map.get("body")).get("list"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                DialogManage.closeProgressDialog();
                super.onPostExecute(isOK);
            }
        }
    }

    /**
     * Checks a record by the single base key param; on success it also clears the seven slot keys.
     */
    public class imageCheckTask extends AsyncTask<String, String, Integer> {
        private Dialog dialog;
        private Map<String, Object> resultData;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            String url = SY.getURLSY0601(params[0]);
            NetTool netTool = new NetTool();
            resultData = netTool.getPublicMap(url);
            Integer isOK = (Integer) resultData.get("isOK");
            return isOK;
        }

        @Override
        protected void onPostExecute(Integer isOK) {
            if (isOK == 0) {
                Map map = (Map) resultData.get("data");
                try {
                    JsonParser.map2Json(((Map)map.get("body")).get("list"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //清空数据
                SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
               // Each key is set to an empty string rather than removed, which the emptiness
               // checks in the next-button handler treat as an empty slot.
               editor.putString("PIC_1", "");
                editor.putString("PIC_2", "");
                editor.putString("PIC_3", "");
                editor.putString("PIC_4", "");
                editor.putString("PIC_5", "");
                editor.putString("PIC_6", "");
                editor.putString("PIC_7", "");
                editor.commit();
                DialogManage.closeProgressDialog();
                super.onPostExecute(isOK);
            }
        }
    }

    /**
     * Fetches one stored picture: params are the base key and the picture id.
     */
    public class imageDownloadTask extends AsyncTask<String, String, Integer> {
        private Dialog dialog;
        private Map<String, Object> resultData;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            String url = SY.getURLSY0504(params[0],params[1]);
            NetTool netTool = new NetTool();
            resultData = netTool.getPublicMap(url);
            Integer isOK = (Integer) resultData.get("isOK");
            return isOK;
        }

        @Override
        protected void onPostExecute(Integer isOK) {
            if (isOK == 0) {
                Map map = (Map) resultData.get("data");
                try {
                    String jsonObject  = JsonParser.map2Json(((Map)map.get("body")).get("data"));
                    Log.i("test",jsonObject);
                    // Removing the JSON quotes and the escaped "\r\n" sequences leaves the Base64
                    // text for stringtoBitmap.
                    String end = jsonObject.replace("\"", "");
                    String end2 = end.replace("\\r\\n","");
                   Bitmap pic = stringtoBitmap(end2);

                    // The bitmap travels in a Bundle to myHandler, which sets it on a slot view.
                    Message msg = Message.obtain();
                    Bundle b = new Bundle();
                    b.putParcelable("MBitmap",pic);
                    msg.setData(b);
                    myHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                DialogManage.closeProgressDialog();
                super.onPostExecute(isOK);
            }
        }
    }


    Handler myHandler = new Handler() {
        // Counts handled messages; message k is placed using pictures.get(k), whichever download
        // produced it.
        int i=0;
        public void handleMessage(android.os.Message msg) {
            Bitmap bitmap = msg.getData().getParcelable("MBitmap");
            // The picture's type code minus 3 is the slot index, so "05" gives index 2, photo3.
            imageViewList.get(Integer.parseInt(pictures.get(i).getFjlx())-3).setImageBitmap(bitmap);
            Log.i("1111","@" + (Integer.parseInt(pictures.get(i).getFjlx())-3));
            i++;
            super.handleMessage(msg);
        };
    };

    /**
     * Sends four params to the modify URL; on success it only closes the progress dialog.
     */
    public class imageModifyTask extends AsyncTask<String, String, Integer> {
        private Dialog dialog;
        private Map<String, Object> resultData;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            String url = SY.getURLSY0503(params[0],params[1],params[2],params[3]);
            NetTool netTool = new NetTool();
            resultData = netTool.getPublicMap(url);
            Integer isOK = (Integer) resultData.get("isOK");
            return isOK;
        }

        @Override
        protected void onPostExecute(Integer isOK) {
            if (isOK == 0) {
                Map map = (Map) resultData.get("data");
                try {
                    JsonParser.map2Json(((Map)map.get("body")).get("list"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                DialogManage.closeProgressDialog();
                super.onPostExecute(isOK);
            }
        }
    }
    public class imageListTask extends AsyncTask<String, String, Integer> {
        private Dialog dialog;
        private Map<String, Object> resultData;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            String url = SY.getURLSY0501(params[0]);
            NetTool netTool = new NetTool();
            resultData = netTool.getPublicMap(url);
            Integer isOK = (Integer) resultData.get("isOK");
            return isOK;
        }

        @Override
        protected void onPostExecute(Integer isOK) {
            if (isOK == 0) {
                Map map = (Map) resultData.get("data");
                try {
                    String jsonObject  = JsonParser.map2Json(((Map)map.get("body")).get("list"));
                    // The parsed list is kept in pictures before any download starts, so myHandler
                    // can read it when images arrive.
                    pictures = JsonParser.fromJson2BrithPictureList(jsonObject);
                    for(BirthPicture br: pictures){
                        imageDownloadTask task = new imageDownloadTask();
                        // One download is started per listed picture, using BASEKEY from RECORDS
                        // and the picture's id.
                        task.execute(records.getString("BASEKEY", "null"),br.getId());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                DialogManage.closeProgressDialog();
                super.onPostExecute(isOK);
            }
        }
    }
}
