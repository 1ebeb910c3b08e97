/*
 * Lists saved reports with a trash button on each row that deletes the report after the user
 * confirms. getView binds the name, report number, result and a trimmed time from each Report into
 * a cached ReportItem holder. It then attaches a click listener that builds a MyDialog. Confirming
 * deletes the matching row from the local TBL_RP_LIST table through AppContext.baseDAO, removes
 * the item from the shared list and refreshes the list.
 */
package com.veltanix.android.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.domain.Report;
import com.veltanix.android.view.dialog.MyDialog;
import com.veltanix.mobile.hospital.ui.R;

import java.util.List;

public class ReportListItemAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * The caller's list is held by reference and changed in place by the delete action.
	 */
	private List<Report> adapterData = null;// 用来装报告数据

	public ReportListItemAdapter(Context context, List<Report> data)
	{
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.adapterData = data;
	}

	@Override
	public int getCount()
	{
		return adapterData.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns null instead of throwing when asked for the position just past the end; any
		// other out-of-range position still throws.
		return adapterData.size() == position ? null : adapterData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every item reports id 0.
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final Report mReport = adapterData.get(position);// 根据位置放到数据
		ReportItem holder = null;
		// A recycled view is reused only if it carries a holder tag; otherwise a fresh row is
		// inflated and tagged.
		if (convertView != null && convertView.getTag() != null)
		{
			holder = (ReportItem) convertView.getTag();
		}
		else
		{
			convertView = mInflater.inflate(R.layout.activity_report_item, null);
			holder = new ReportItem();

			holder.tvHospitalName = (TextView) convertView.findViewById(R.id.hospital_name);
			holder.tvCode = (TextView) convertView.findViewById(R.id.codeTV);
			holder.tvResult = (TextView) convertView.findViewById(R.id.contentTV);
			holder.tvTime = (TextView) convertView.findViewById(R.id.timeTV);
			holder.ivTrash = (ImageView) convertView.findViewById(R.id.btn_trash);

			convertView.setTag(holder);
		}

		holder.tvHospitalName.setText(mReport.getJgmc().toString());
		holder.tvCode.setText(mReport.getBgdh().toString());
		holder.tvResult.setText(mReport.getZdjg().toString());

		// Drops the last three characters of the time string, so a 19-character value shows its
		// first 16. Values shorter than three characters make substring throw.
		holder.tvTime.setText(mReport.getJysj().substring(0, mReport.getJysj().length() - 3));

		// 删除报告
		holder.ivTrash.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				MyDialog.Builder builder = new MyDialog.Builder(context);

				// The positive button carries the cancel label and only closes the dialog, while
				// the negative button carries the OK label and performs the delete.
				builder.setMessage("确认要删除该报告吗？")
						.setTitle(context.getResources().getString(R.string.report_confirm_delete))
						.setPositiveButton(context.getString(R.string.dialog_alert_dialog_cancel),
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
									}
								})
						.setNegativeButton(context.getString(R.string.dialog_alert_dialog_ok),
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										// 根据报告单号删除本地数据库内容后，刷新页面
										AppContext.baseDAO.delete("TBL_RP_LIST", "REPORT_ID=?", new String[]
										{ mReport.getBgdh() });
										// The database row, keyed by the report's bgdh, is deleted
										// first. The final position was captured when the row was
										// bound, so it names the item shown at that time. Removing
										// it and calling notifyDataSetChanged makes the list
										// redraw without it.
										adapterData.remove(position);// 去除数据后刷新
										notifyDataSetChanged();
										dialog.dismiss();
									}
								})
						.setContentView(null);
				builder.create().show();
			}
		});

		return convertView;
	}

	private class ReportItem
	{
		public TextView tvHospitalName;// 报告单位名称
		public TextView tvCode;// 报告单号
		public TextView tvResult;// 诊断结果
		public TextView tvTime;// 报告时间
		public ImageView ivTrash;
	}
}
