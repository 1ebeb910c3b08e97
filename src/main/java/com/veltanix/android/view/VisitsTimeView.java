/*
 * Draws a seven-row, three-column schedule grid and turns each Worktime into a clickable cell in
 * the morning or afternoon column of its day row. setWorktimes and onMeasure both rebuild the cell
 * list from the current cell size. onDraw paints the grid, the date labels and the cells, and
 * onTouchEvent maps a finger lift to the first bookable cell under it. Cells built before the
 * first measure are zero-sized until onMeasure recomputes them.
 */
package com.veltanix.android.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.veltanix.android.domain.Worktime;
import com.veltanix.android.domain.WorktimeClickView;
import com.veltanix.mobile.hospital.ui.activity.commonActivity.SimpleListActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 医生一周排班表：每行一天（第1天为今天），列为 日期 / 上午 / 下午（与 VisitsTitleView 的三列对齐）。
 * 可预约的班次（type 0）点击后进入号源时间列表；约满（1）、停诊（2）只显示。
 */
public class VisitsTimeView extends View {
    private static final int DAYS = 7;
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Worktime> worktimes = new ArrayList<Worktime>();
    private final List<WorktimeClickView> cells = new ArrayList<WorktimeClickView>();
    private int cellWidth, cellHeight;

    public VisitsTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.rgb(118, 222, 244));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setWorktimes(List<Worktime> worktimes) {
        // The list is kept by reference and must not be null; the cells are rebuilt at once and
        // the view is redrawn.
        this.worktimes = worktimes;
        layoutCells();
        invalidate();
    }

    /** 班次名称或标志为下午的排在第三列，其余为上午 */
    private static boolean isAfternoon(Worktime w) {
        // "2".equals needs no null check on bcbm. Anything unmatched, including a null bcmc, lands
        // in the morning column.
        return "2".equals(w.bcbm) || (w.bcmc != null && w.bcmc.contains("下午"));
    }

    private void layoutCells() {
        cells.clear();
        for (Worktime w : worktimes) {
            // Days outside 1 to 7 are dropped. For day 3 in the afternoon, with 144 px rows and
            // 360 px columns, the row offset is 288 and the column offset is 720.
            if (w.day >= 1 && w.day <= DAYS) {
                cells.add(new WorktimeClickView((w.day - 1) * cellHeight, (isAfternoon(w) ? 2 : 1) * cellWidth,
                        cellHeight, cellWidth, w));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division can leave up to two pixels unused at the right edge. Rows are a fixed
        // 48 dp, so the height is always seven rows.
        cellWidth = width / 3;
        cellHeight = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(width, cellHeight * DAYS);
        textPaint.setTextSize(0.3f * cellHeight);
        // Recomputed here because the cell size has just changed.
        layoutCells();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textOffset = -(textPaint.ascent() + textPaint.descent()) / 2;
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("MM-dd", Locale.getDefault());
        textPaint.setColor(Color.BLACK);
        for (int i = 0; i < DAYS; i++) {
            // Labels start from today and advance one day per row. DAY_OF_WEEK runs from 1
            // (Sunday) to 7, hence the minus one when indexing WEEK.
            String day = df.format(c.getTime()) + " " + WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
            canvas.drawText(day, cellWidth / 2f, i * cellHeight + cellHeight / 2f + textOffset, textPaint);
            // Drawn one pixel up so the last row's line stays inside the view.
            canvas.drawLine(0, (i + 1) * cellHeight - 1, getWidth(), (i + 1) * cellHeight - 1, linePaint);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(i * cellWidth, 0, i * cellWidth, getHeight(), linePaint);
        }
        for (WorktimeClickView cell : cells) {
            int type = cell.worktime.type;
            cellPaint.setColor(type == 0 ? Color.rgb(33, 150, 243) : Color.rgb(221, 221, 221));
            // The 4 px inset leaves the grid lines visible. Overlapping cells are painted in list
            // order, so the later one ends up on top.
            canvas.drawRect(cell.left + 4, cell.top + 4, cell.left + cell.width - 4, cell.top + cell.hight - 4, cellPaint);
            textPaint.setColor(type == 0 ? Color.WHITE : Color.DKGRAY);
            // Any type other than 0 or 1 gets the third label.
            canvas.drawText(type == 0 ? "预约" : type == 1 ? "约满" : "停诊",
                    cell.left + cell.width / 2f, cell.top + cell.hight / 2f + textOffset, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (WorktimeClickView cell : cells) {
                if (cell.worktime.type == 0 && cell.isInThisView(event)) {
                    openReservationTime(cell.worktime);
                    break;
                }
            }
        }
        // Returning true for every event keeps the view receiving the gesture, so the ACTION_UP
        // arrives. Only type 0 cells react, and the first match wins.
        return true;
    }

    /** 进入该班次的号源时间列表，带上预约（C001）所需的排班信息 */
    private void openReservationTime(Worktime w) {
        // Started from the view's context. The extras copy the Worktime fields that the
        // reservation list needs, under upper-case keys.
        Intent intent = new Intent(getContext(), SimpleListActivity.class);
        intent.putExtra(SimpleListActivity.Purpose, SimpleListActivity.RESERVATIONTIME);
        intent.putExtra("PBID", w.pbid);
        intent.putExtra("JZRQ", w.jzrq);
        intent.putExtra("HOSPID", w.hospid);
        intent.putExtra("YYMC", w.yymc);
        intent.putExtra("YSDM", w.ysdm);
        intent.putExtra("YSMC", w.ysmc);
        intent.putExtra("BZKSDM", w.bzksdm);
        intent.putExtra("BZKSMC", w.bzksmc);
        intent.putExtra("YNBM", w.ynbm);
        intent.putExtra("YNLSH", w.ynlsh);
        intent.putExtra("ZTBZ", w.ztbz);
        getContext().startActivity(intent);
    }
}
