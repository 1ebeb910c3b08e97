/*
 * Hosts a two-page ViewPager, body image then list, with a header label per page and a cursor
 * image that slides under the selected label. The image is set up before the pager, because
 * MyOnPageChangeListener copies offset and bmpW when InitViewPager constructs it. The settings
 * button opens the advanced setting dialog with the current sex and age. settingComplete, the
 * SettingListener callback, stores the new values, gives the sex to the image fragment and returns
 * to the first page.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.advanced;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.mobile.hospital.ui.fragment.advanced.ImageAdvanFragment;
import com.veltanix.mobile.hospital.ui.fragment.advanced.ListAdvanFragment;
import com.veltanix.mobile.hospital.ui.fragment.dialogFragment.AdvancedSettingDialog;
import com.veltanix.utils.baseutil.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class AdvancedOutpatientActivity extends BaseActivity implements
		AdvancedSettingDialog.SettingListener {
	private ViewPager viewPager; // viewpager
	private ImageAdvanFragment imageFragment; // body fragment
	private ListAdvanFragment listFragement; // list fragment
	private List<Fragment> views; // 存viewpager里面的view
	/**
	 * Defaults sent to the settings dialog until settingComplete replaces them.
	 */
	private int age = 1;
	private boolean sex = true;

	private ImageView imageView;// 动画图片
	private TextView tvBody, tvList;// 文字标签
	/**
	 * Left margin that centres the cursor within half the screen; set in InitImageView.
	 */
	private int offset = 0; // 动画图片偏移量
	/**
	 * Page the cursor now sits under; the start point of the next slide animation.
	 */
	private int currIndex = 0;// 当前页卡编号
	private int bmpW; // 动画图片宽度

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advanced_outpatient);
		initTitle("智能导诊", R.id.setting_imageButton);

		imageFragment = new ImageAdvanFragment();
		listFragement = new ListAdvanFragment();

		// Order matters: if InitViewPager ran first, the page listener would capture offset and
		// bmpW as 0 and the cursor would never move.
		InitImageView();
		InitTextView();
		InitViewPager();
		// 设置按钮监听事件
		ImageButton btnSetting = (ImageButton) findViewById(R.id.setting_imageButton);
		btnSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("sex", sex);
				// The dialog receives the values under the keys sex and age.
				bundle.putInt("age", age);
				DialogManage.onCreateDialog(DialogManage.DialogId.ADVANCED_SETTING, bundle);
			}
		});
	}

	private void InitViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		views = new ArrayList<Fragment>();
		views.add(imageFragment);
		views.add(listFragement);
		FragmentManager fm = getSupportFragmentManager();
		viewPager.setAdapter(new MyViewPagerAdapter(fm));
		// Starts on the body-image page, matching currIndex 0.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 初始化头标
	 */
	private void InitTextView() {
		tvBody = (TextView) findViewById(R.id.tv_body);
		tvList = (TextView) findViewById(R.id.tv_list);

		// Indexes 0 and 1 are the pager positions of the image and list fragments added in
		// InitViewPager.
		tvBody.setOnClickListener(new MyOnClickListener(0));
		tvList.setOnClickListener(new MyOnClickListener(1));
	}

	/**
	 * Current sex flag, true until settingComplete changes it.
	 */
	public boolean getSex() {
		return sex;
	}

	private void InitImageView() {
		imageView = (ImageView) findViewById(R.id.cursor);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.temp_out_line);
		Matrix matrix = new Matrix();

		int windowWidth = AndroidUtils.getWindowWidth(this);
		// 计算缩放比例
		float scaleWidht = (float) (windowWidth / 2f / bitmap.getWidth());
		// Height divided by itself is 1, so the bitmap keeps its height.
		float scaleHeight = (float) bitmap.getHeight() / bitmap.getHeight();
		matrix.postScale(scaleWidht, scaleHeight);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);

		BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
		imageView.setImageDrawable(drawable);

		bmpW = bitmap.getWidth();// 获得图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the cursor in the first half: a 1080-pixel screen and a 500-pixel bitmap give
		// (540 - 500) / 2 = 20.
		offset = (screenW / 2 - bmpW) / 2; // 计算偏移量

		matrix = new Matrix();
		// Shifts the cursor right by offset so it starts under the first label.
		matrix.postTranslate(offset, 0);
		// 将动画图片平移到中间位置
		imageView.setImageMatrix(matrix);
	}

	@Override
	public void settingComplete(boolean sex, int age) {
		this.sex = sex;
		this.age = age;
		// The fragment gets the new flag through both setSex and setSexImage, then the pager jumps
		// to page 0, the image page.
		this.imageFragment.setSex(sex);
		imageFragment.setSexImage(sex);
		viewPager.setCurrentItem(0);
	}

	/**
	 * Serves fragments from views in list order, so position 0 is the image fragment and 1 the
	 * list fragment.
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Fragment getItem(int position) {
			return views.get(position);
		}
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Step between cursor positions: bitmap width plus a margin on each side; offset 20 and
		 * bmpW 500 give 540, half the screen.
		 */
		int one = offset * 2 + bmpW;

		int two = one * 2;

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Slides from the old page's x to the new one's; going from page 0 to 1 with one = 540
			// animates from 0 to 540.
			Animation animation = new TranslateAnimation(one * currIndex, one
					* arg0, 0, 0);
			currIndex = arg0;
			// Keeps the cursor at its end position after the 300 ms slide instead of snapping
			// back.
			animation.setFillAfter(true);
			animation.setDuration(300);
			imageView.startAnimation(animation);

			// The selected page's label turns dark blue and the other black.
			if (arg0 == 0) {
				tvBody.setTextColor(getResources().getColor(
						R.color.global_dark_blue));
				tvList.setTextColor(getResources()
						.getColor(android.R.color.black));
			} else {
				tvList.setTextColor(getResources().getColor(
						R.color.global_dark_blue));
				tvBody.setTextColor(getResources()
						.getColor(android.R.color.black));
			}
		}
	}

	/**
	 * 头标点击监听
	 */
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * Pager position this label switches to.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
			Log.i("test", "index:" + i);
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	};
}
