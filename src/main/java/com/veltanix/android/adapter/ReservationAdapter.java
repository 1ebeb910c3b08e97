/*
 * Shows the user's reservations, one row each with hospital, section, doctor, time, number and
 * state, plus two conditional actions. getView fills a ButterKnife-bound ViewHolder and decides
 * for each row whether the cancel and evaluate links appear. For each link it shows, it attaches a
 * fresh listener that captures that row's Reservation. Cancelling shows a notice when the slot has
 * passed, and otherwise hands the yylsh to DialogManage to open the cancel dialog. Evaluating
 * opens DoctorEvaluationActivity when commentmodif allows it, or else shows a toast.
 */
package com.veltanix.android.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veltanix.android.domain.Reservation;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.menu.user.evaluation.DoctorEvaluationActivity;
import com.veltanix.utils.baseutil.ToastUtil;

import java.util.List;

public class ReservationAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private List<Reservation> reservations;
	private Context mContext;

	public ReservationAdapter(Context context, List<Reservation> data)
	{
		this.mInflater = LayoutInflater.from(context);
		this.reservations = data;
		mContext = context;
	}

	@Override
	public int getCount()
	{
		return reservations.size();
	}

	@Override
	public Object getItem(int position)
	{
		return reservations.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{

			convertView = mInflater.inflate(R.layout.list_view_style_myregister, null);
			// The ViewHolder constructor binds its fields through ButterKnife, so the holder is
			// ready once created and is then cached as the view's tag.
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);

		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		Reservation reservation = reservations.get(position);
		holder.tvHospitalName.setText(reservation.getYymc());
		holder.tvSection.setText(reservation.getBzksmc());
		holder.tvDoctor.setText(reservation.getYsmc());
		holder.tvTime.setText(reservation.getYysj());
		holder.tvNO.setText(reservation.getFzxh());
		holder.tvState.setText(reservation.getStringState());
		// The cancel link is shown only while isReservationing() is true. Rows are recycled, so
		// the else branch must hide it again, or a reused row would keep the previous
		// reservation's link.
		if (reservation.isReservationing())
		{
			holder.tvCancel.setVisibility(View.VISIBLE);
			holder.tvCancel.setOnClickListener(new CancelReservationClick(reservation));
		}
		else
		{
			holder.tvCancel.setVisibility(View.GONE);

		}

		// Evaluation is offered only when yyzt is 1. A new listener replaces any earlier one on
		// the recycled view.
		if (reservation.getYyzt() == 1)
		{
			holder.tvEvaluationDoctor.setVisibility(View.VISIBLE);
			holder.tvEvaluationDoctor.setOnClickListener(new EvaluationDoctorClick(reservation));
		}
		else
		{
			holder.tvEvaluationDoctor.setVisibility(View.GONE);
		}

		return convertView;
	}

	class CancelReservationClick implements View.OnClickListener
	{
		Reservation reservation;

		public CancelReservationClick(Reservation reservation)
		{
			this.reservation = reservation;
		}

		@Override
		public void onClick(View v)
		{
			// Acts only when yyzt is 0; in other states the click does nothing.
			if (reservation.getYyzt() == 0)
			{
				// When passed is 1, an alert with a single dismiss button is shown instead of
				// starting the cancellation.
				if (reservation.getPassed() == 1)
				{

					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("提示");

					builder.setMessage("对不起,此预约时间已过，无法取消！");
					builder.setNegativeButton("确定", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int whichButton)
						{
							dialog.dismiss();

						}
					});

					builder.create().show();

				}
				else
				{

					// Only the reservation's yylsh travels in the bundle, which DialogManage
					// receives with the CancelReservation id.
					Bundle bundle = new Bundle();
					bundle.putString("yylsh", reservation.getYylsh());
					DialogManage.onCreateDialog(DialogManage.DialogId.CancelReservation, bundle);

				}
			}
		}

	}

	class EvaluationDoctorClick implements View.OnClickListener
	{
		Reservation reservation;

		public EvaluationDoctorClick(Reservation reservation)
		{
			this.reservation = reservation;
		}

		@Override
		public void onClick(View v)
		{
			Log.i("reser", "yyzt:" + reservation.getYyzt() + "  getCommentstate" + reservation.getCommentstate()
					+ "   getCommentmodif()" + reservation.getCommentmodif());

			if (reservation.getYyzt() == 1)
			{
				// When commentmodif is 1, the activity opens and receives ysmc, fzxh, yysj and
				// yylsh under upper-case extra keys.
				if (reservation.getCommentmodif() == 1)
				{
					// 修改评价
					Intent intent = new Intent(mContext, DoctorEvaluationActivity.class);
					intent.putExtra("YSMC", reservation.getYsmc());
					intent.putExtra("FZXH", reservation.getFzxh());
					intent.putExtra("YYSJ", reservation.getYysj());
					intent.putExtra("YYLSH", reservation.getYylsh());
					mContext.startActivity(intent);

				}
				else
				{
					// Any other commentmodif value shows a short toast and opens nothing.
					ToastUtil.showToast(mContext, "您已评价过本次就诊记录，如需修改请在【医生评价】界面修改", Toast.LENGTH_SHORT);
				}

			}
		}

	}

	/**
	 * The field names and ids must match the lookups in ReservationAdapter$ViewHolder$$ViewBinder,
	 * which fills and clears these fields.
	 */
	class ViewHolder
	{
		@Bind(R.id.register_hospital)
		TextView tvHospitalName;
		@Bind(R.id.register_section)
		TextView tvSection;
		@Bind(R.id.register_doctor)
		TextView tvDoctor;
		@Bind(R.id.register_time)
		TextView tvTime;
		@Bind(R.id.register_no)
		TextView tvNO;
		@Bind(R.id.register_state)
		TextView tvState;
		@Bind(R.id.cancel_reservation_textView)
		TextView tvCancel;
		@Bind(R.id.evaluation_doctor_textView)
		TextView tvEvaluationDoctor;

		public ViewHolder(View view)
		{
			ButterKnife.bind(this, view);
		}
	}
}
