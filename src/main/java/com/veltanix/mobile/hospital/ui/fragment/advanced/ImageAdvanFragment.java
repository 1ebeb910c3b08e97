/*
 * Body-map fragment: shows a male or female front or back figure, and on a tap looks for a parsed
 * polygon containing the point to open that body part's list. setSexImage keeps the image and the
 * polygon list in step with the sex and bodyState. The turn button starts a two-stage 3D flip:
 * applyRotation turns to 90 degrees, DisplayNextView posts SwapViews when that ends, and SwapViews
 * reloads the image and finishes the turn. bodyState is flipped before the first stage, so the
 * swap loads the new side.
 */
package com.veltanix.mobile.hospital.ui.fragment.advanced;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.veltanix.android.createUrl.bodyUrl.SM;
import com.veltanix.android.domain.ParseMap;
import com.veltanix.android.domain.PolyArea;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.menu.area.advanced.AdvancedOutpatientActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.area.advanced.AdvancedPartListActivity;
import com.veltanix.utils.baseutil.Rotate3dAnimation;
import com.veltanix.utils.network.NetTool;
import com.veltanix.utils.photoView.PhotoViewAttacher;

import java.util.List;
import java.util.Map;

public class ImageAdvanFragment extends Fragment {
	private ViewGroup mContainer;
	private ImageView picImageView;
	private Context context;
	/**
	 * Selects the front (true) or back (false) image and polygon file in setSexImage.
	 */
	private boolean bodyState = true; // true是正面，false是背面
	/**
	 * Tap-hit regions for the image currently shown; they are replaced together with the image.
	 */
	private List<PolyArea> polys;
	private AdvancedOutpatientActivity localActivity;
	private String partid;
	private boolean sex;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View localView = inflater.inflate(R.layout.fragment_image_advanced, null);
		context = localView.getContext();
		localActivity = (AdvancedOutpatientActivity) getActivity();
		// Read from the host activity before the first setSexImage call, which depends on it.
		setSex(localActivity.getSex());
		mContainer = (ViewGroup) localView.findViewById(R.id.container_layout);
		picImageView = (ImageView) localView.findViewById(R.id.body_image);
		picImageView.setClickable(true);
		picImageView.setFocusable(true);

		// 设置图片
		setSexImage(isSex());

		ImageButton btnTurnBack = (ImageButton) localView
				.findViewById(R.id.about_turn);
		// 设置按钮透明
		btnTurnBack.getBackground().setAlpha(0);

		PhotoViewAttacher mAttacher = new PhotoViewAttacher(picImageView);

		mAttacher.setOnPhotoTapListener(new PhotoTapListener());
		btnTurnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bodyState) {
					bodyState = false;
					// Going to the back: the first stage turns 0 to 90 and SwapViews finishes 90
					// to 180. Going to the front: 180 to 90, then 90 to 0.
					applyRotation(1, 0, 90);
				} else {
					bodyState = true;
					applyRotation(-1, 180, 90);
				}
			}
		});
		return localView;
	}

	/**
	 * 根据性别来设置身体的图片 若果需要换背景图片请触发此属性
	 * 
	 * @param isSex
	 */
	public void setSexImage(boolean isSex) {
		// Chooses one of four image and XML pairs from sex and bodyState, so the polygons always
		// match the picture shown.
		if (isSex) {
			if (bodyState) {
				picImageView.setImageResource(R.drawable.man_body_up);
				polys = ParseMap.parseXml(context, R.xml.man_up);
			} else {
				picImageView.setImageResource(R.drawable.man_body_down);
				polys = ParseMap.parseXml(context, R.xml.man_down);
			}
		} else {
			if (bodyState) {
				picImageView.setImageResource(R.drawable.women_body_up);
				polys = ParseMap.parseXml(context, R.xml.women_up);
			} else {
				picImageView.setImageResource(R.drawable.women_body_down);
				polys = ParseMap.parseXml(context, R.xml.women_down);
			}
		}
	}
	
	/**
	 * 点击身体部位后跳转到该部位的列表
	 * 
	 */
	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			// 图片换算
			x = x * 319;
			y = y * 580;
			// Only the first polygon that contains the point is used; the break stops the loop
			// after it.
			for (PolyArea poly : polys) {
				if (poly.contains(x, y)) {
					Intent intents = new Intent(context,
							AdvancedPartListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", poly.getName());
					Log.i("test", "title:" + poly.getName());
					Log.i("test", "partId:" + String.valueOf(poly.getId()));
					// One-digit ids get a leading zero, so id 7 becomes "07" while id 12 stays
					// "12".
					if (String.valueOf(poly.getId()).length() == 1) {
						partid = "0" + String.valueOf(poly.getId());
					} else {
						partid = String.valueOf(poly.getId());
					}
					bundle.putString("partId", partid);
					bundle.putBoolean("sex", localActivity.getSex());
					// Starts a request for the same part id as well as opening the part list; the
					// two run on their own.
					new BodyPartTask().execute(partid);
					intents.putExtras(bundle);
					localActivity.startActivity(intents);
					break;
				}
			}
		}
	}

	public boolean isSex() {
		return sex;
	}

	public void setSex(boolean isMan) {
		this.sex = isMan;
	}

	public class BodyPartTask extends AsyncTask<String, String, Integer> {
		private Map<String, Object> resultData;

		public BodyPartTask() {

		}

		@Override
		protected Integer doInBackground(String... params) {

			// Builds the request URL from the part id with SM.getURLSM0101 and fetches it through
			// NetTool.getPublicMap.
			String url = SM.getURLSM0101(params[0]);
			NetTool netTool = new NetTool();
			resultData = netTool.getPublicMap(url);

			return (Integer) resultData.get("isOK");
		}

		@Override
		protected void onPostExecute(Integer isOK) {

			// The "data" entry is read only when isOK is 0.
			if (isOK == 0) {

				Map<String, Map<String, Object>> data = (Map<String, Map<String, Object>>) resultData
						.get("data");

				super.onPostExecute(isOK);
			}
		}
	}

	/**
	 * 翻转图片
	 * 
	 * @param position
	 * @param start
	 * @param end
	 */
	private void applyRotation(int position, float start, float end) {
		// Find the center of image
		final float centerX = mContainer.getWidth() / 2.0f;
		final float centerY = mContainer.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
				centerX, centerY, 0f, true);
		// First stage: 400 ms, accelerating toward the edge-on point, where the swap happens.
		rotation.setDuration(400);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position));

		mContainer.startAnimation(rotation);
	}

	/**
	 * 翻转到一半时切换图片，并完成后半段翻转
	 */
	private final class SwapViews implements Runnable {
		private final int mPosition;

		public SwapViews(int position) {
			mPosition = position;
		}

		public void run() {
			final float centerX = mContainer.getWidth() / 2.0f;
			final float centerY = mContainer.getHeight() / 2.0f;
			Rotate3dAnimation rotation;

			setSexImage(isSex());

			// Position 1 (going to the back) finishes at 180 and -1 finishes at 0. The 500 ms
			// decelerating stage keeps its end state through setFillAfter.
			if (mPosition > -1) {
				rotation = new Rotate3dAnimation(90, 180, centerX, centerY,
						0.0f, false);
			} else {
				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 0.0f,
						false);
			}

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			mContainer.startAnimation(rotation);
		}
	}

	/**
	 * This class listens for the end of the first half of the animation. It
	 * then posts a new action that effectively swaps the views when the
	 * container is rotated 90 degrees and thus invisible.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		private final int mPosition;

		private DisplayNextView(int position) {
			mPosition = position;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Posting to the container runs the swap on the UI thread after the current animation
			// callback has returned.
			mContainer.post(new SwapViews(mPosition));
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}
}
