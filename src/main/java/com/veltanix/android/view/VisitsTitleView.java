/*
 * Draws a three-cell header row: a blank first cell split by a diagonal line, then one cell for
 * each of the two `timetyle` labels, with vertical separators between cells. `onMeasure` sets the
 * shared cell sizes and the text size, and `onDraw` reads them, so the view must be measured
 * before it draws correctly.
 */
package com.veltanix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.text.ParseException;

public class VisitsTitleView extends View {
	Context mContext;
	Paint mLinePaint;
	Paint mBackgroundColor;
	
	Paint mDayTitle;
	/**
	 * Static, so all instances share them and the most recent `onMeasure` of any instance wins;
	 * both stay 0 until the first measure.
	 */
	public static int mCellHeight,mCellWidth;
	/**
	 * Labels for the second and third cells, drawn left to right in array order.
	 */
	private static final String[] timetyle = {"上午","下午"};
    
	public VisitsTitleView(Context context, AttributeSet attrs) throws ParseException {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	private void initView() throws ParseException {
		mBackgroundColor= new Paint();
		mBackgroundColor.setColor(Color.WHITE);
		mBackgroundColor.setAntiAlias(true);	
		mLinePaint = new Paint();
		mLinePaint.setAntiAlias(true);
		mLinePaint.setColor(Color.rgb(118, 222, 244));
		mDayTitle = new Paint();
		mDayTitle.setColor(Color.BLACK);
		mDayTitle.setAntiAlias(true);
		mDayTitle.setTypeface(Typeface.DEFAULT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);		
		Rect titleBounds = new Rect(getPaddingLeft(), getPaddingTop(),
				getPaddingLeft() + mCellWidth, getPaddingTop() + mCellHeight);
		titleBounds.offset(0, 0);	
		// The first cell's title is empty, so this draw shows nothing; it only keeps the same
		// centering steps as the loop.
		String title = "";
		int halfTitleWidth = (int) (mDayTitle.measureText(title) / 2.0f);
		int halfTitleHeight = (int) ((-mDayTitle.ascent() + mDayTitle.descent()) / 2.0f);
		canvas.drawText(title, titleBounds.centerX() - halfTitleWidth, titleBounds.centerY() + halfTitleHeight, mDayTitle);
		titleBounds.offset(mCellWidth, 0);
		
		for (int i = 0; i < timetyle.length; i++) {
			title = timetyle[i];
			halfTitleWidth = (int) (mDayTitle.measureText(title) / 2.0f);
			// Adds a quarter of the text height to the centre for the baseline, e.g. ascent -30
			// and descent 8 give 38/4 = 9 px below centre.
			halfTitleHeight = (int) ((-mDayTitle.ascent() + mDayTitle.descent()) / 4.0f);			
			canvas.drawText(title, titleBounds.centerX() - halfTitleWidth,
					titleBounds.centerY() + halfTitleHeight, mDayTitle);
			titleBounds.offset(mCellWidth, 0);
		}
		
		//画左上格斜线和内部分割线
		canvas.drawLine(getPaddingLeft(), getPaddingTop(), mCellWidth - getPaddingLeft() + 2, mCellHeight - getPaddingBottom(), mLinePaint);		
		// Draws separators at `paddingLeft + mCellWidth` and `paddingLeft + 2*mCellWidth`, e.g. x
		// = 100 and 200 for 100-wide cells with no padding.
		for (int i = 1; i < 3; i++) {
			canvas.drawLine(getPaddingLeft() + (mCellWidth * i), getPaddingTop(), getPaddingLeft() + (mCellWidth * i), mCellHeight - getPaddingBottom(), mLinePaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// 高度只在宽度为 EXACTLY 时才取测量值，否则默认 50
		int width = 50, height = 50;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
			if (heightMode == MeasureSpec.EXACTLY) {
				height = heightSize;
			} else if (heightMode == MeasureSpec.AT_MOST) {
				height = heightSize;
			}
		} else if (widthMode == MeasureSpec.AT_MOST) {
			width = widthSize;
		}
		// Example: an exact width of 300 with an unspecified height mode gives 100-wide cells, 50
		// high.
		mCellWidth = width / 3;
		mCellHeight = height;
		setMeasuredDimension(width, height);
		
		// Half the cell height, e.g. 25 for a height of 50.
		float textSize = 0.5f * mCellHeight; 
		mDayTitle.setTextSize(textSize);
	}
	
}
