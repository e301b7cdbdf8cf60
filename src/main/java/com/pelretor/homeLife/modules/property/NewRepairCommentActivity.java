/*
 * Shows one repair request's details and lets the user rate and comment on it. onCreate reads the
 * RepairInfoExt from the "repairComment" extra before initView runs. initView fills the text,
 * hides empty parts, loads photos into a grid through PhotoAdapter and sets the status image from
 * the request's status. A Comment status swaps the input area for the saved rating and text.
 * Tapping the comment button posts the score and text; on a success code the same swap is made
 * from the server's returned record, the action is recorded and a points request is sent.
 */
package com.pelretor.homeLife.modules.property;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingView;
import android.widget.ScaledImageView;
import android.widget.TextView;

import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.ActionCategory;
import com.pelretor.homeLife.data.Pic;
import com.pelretor.homeLife.data.RepairInfoExt;
import com.pelretor.homeLife.data.RepairInfoType;
import com.pelretor.homeLife.data.UserPointsType;
import com.pelretor.homeLife.datareturn.RepairInfoExtReturn;
import com.pelretor.util.Collection;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * This class is : 报修评论页面
 */
public class NewRepairCommentActivity extends AppCompatActivity implements View.OnClickListener
{

	private TextView tvRepairType;
	private TextView tvRepairSelectCategory;
	private TextView tvRepairAddress;
	private TextView tvRepairTime;
	private TextView tvRepairDes;
	private ImageView ivStatus;
	private RepairInfoExt repairInfoExt;
	private GridView gVrepair;
	/**
	 * Holds the request's description pictures; PhotoAdapter reads this list directly, and the
	 * adapter is attached only when the list is non-empty.
	 */
	private List<Pic> m_pics;
	/**
	 * Rating input for a new comment, while m_rating below displays a score that was already
	 * saved.
	 */
	private RatingView m_ratingComment;
	private Button btnComment;
	private EditText m_etComment;
	private LinearLayout m_llComment;
	private LinearLayout m_llReviews;
	private RatingBar m_rating;
	private TextView m_tvReviews;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_repair_comment_detail);
		// initData has to run first because initView dereferences repairInfoExt throughout.
		initData();
		initView();
	}

	private void initData()
	{
		repairInfoExt = (RepairInfoExt) getIntent().getSerializableExtra("repairComment");
	}

	private void initView()
	{
		tvRepairType = (TextView) findViewById(R.id.tv_repair_type);
		tvRepairSelectCategory = (TextView) findViewById(R.id.tv_repair_select_category);
		tvRepairAddress = (TextView) findViewById(R.id.tv_repair_address);
		tvRepairTime = (TextView) findViewById(R.id.tv_repair_time);
		tvRepairDes = (TextView) findViewById(R.id.tv_repair_des);
		ivStatus = (ImageView) findViewById(R.id.iv_status);

		btnComment = (Button) findViewById(R.id.btn_comment);
		btnComment.setOnClickListener(this);
		m_etComment = (EditText) findViewById(R.id.et_comment);
		m_ratingComment = (RatingView) findViewById(R.id.rating_view);

		m_llComment = (LinearLayout) findViewById(R.id.ll_comment);
		m_llReviews = (LinearLayout) findViewById(R.id.ll_detail_review);
		m_rating = (RatingBar) findViewById(R.id.ratingbar_detail);
		m_tvReviews = (TextView) findViewById(R.id.tv_detail_reviews);

		if (TextUtils.isEmpty(repairInfoExt.getDesc()))
		{
			tvRepairDes.setVisibility(View.GONE);
		}
		else
		{
			tvRepairDes.setVisibility(View.VISIBLE);
			tvRepairDes.setText(repairInfoExt.getDesc());
		}
		gVrepair = (GridView) findViewById(R.id.gridview_repair);
		m_pics = repairInfoExt.getDescPics();
		// With no pictures the grid is hidden instead of being given an empty adapter.
		if (m_pics != null && m_pics.size() > 0)
		{
			gVrepair.setAdapter(new PhotoAdapter());

		}
		else
		{
			gVrepair.setVisibility(View.GONE);
		}

		// A null category shows the fixed 电话报修 label instead of a type name.
		if (repairInfoExt.getCategory() != null)
		{
			tvRepairType.setText("报修类型：    " + repairInfoExt.getCategory().getName());
		}
		else
		{
			tvRepairType.setText("电话报修");
		}
		// Public requests show only the village and hide the option row; private ones append
		// building and room and show the sub-category. A null type matches neither branch, so both
		// rows keep their layout content.
		if (repairInfoExt.getType() != null && repairInfoExt.getType().equals(RepairInfoType.Public))
		{
			tvRepairSelectCategory.setVisibility(View.GONE);
			tvRepairAddress.setText("报修地址：    " + repairInfoExt.getVillage().getName());
		}
		else if (repairInfoExt.getType() != null && repairInfoExt.getType().equals(RepairInfoType.Private))
		{
			tvRepairAddress.setText("报修地址：    " + repairInfoExt.getVillage().getName() + repairInfoExt.getBuilding()
					+ repairInfoExt.getRoom());
			tvRepairSelectCategory.setVisibility(View.VISIBLE);
			tvRepairSelectCategory.setText("报修选项：    " + repairInfoExt.getSubCategory().getName());
		}
		tvRepairTime.setText(new SimpleDateFormat("时间：yyyy-MM-dd HH:mm").format(repairInfoExt.getCreateTime()));
		// Each status picks an image and Cancel hides it. Comment also replaces the comment form
		// with the saved score and text, the same change onResponse makes after a successful post.
		switch (repairInfoExt.getStatus())
		{
		case New:
			ivStatus.setImageResource(R.drawable.repair_submit);
			break;
		case Accept:
			ivStatus.setImageResource(R.drawable.repair_work);
			break;
		case Finish:
			ivStatus.setImageResource(R.drawable.repair_done);
			break;
		case Cancel:
			ivStatus.setVisibility(View.GONE);
			break;
		case Comment:
			ivStatus.setImageResource(R.drawable.repair_comments);
			m_llComment.setVisibility(View.GONE);
			m_llReviews.setVisibility(View.VISIBLE);
			m_rating.setRating(repairInfoExt.getScore());
			m_tvReviews.setText(repairInfoExt.getComment());
			break;

		case Review:
			ivStatus.setImageResource(R.drawable.repair_visit);
			break;

		}

	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.btn_comment:
			Log.e("111", "报修评论url:" + "http://api.example/efamilySvc/gwn/s/repairInfoExt/comment"
					+ String.format("?id=%s", repairInfoExt.getId()));
			Log.e("111",
					"报修评论body:"
							+ String.format("{\"score\":\"%d\",\"comment\":\"%s\"}", m_ratingComment.getRating(),
									m_etComment.getText().toString()));
			// Posts to the comment endpoint with the stored user token and the request id in the
			// query. The body sends the rating as a quoted string and passes the text through
			// JSONObject.quote, which adds the surrounding quotes and escapes quotes and newlines;
			// for example, rating 4 and text ok give {"score":"4","comment":"ok"}.
			OkHttpClientManager.postAsyn("http://api.example/efamilySvc/gwn/s/repairInfoExt/comment"
					+ String.format("?token=%s&id=%s",
					AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre(),
					repairInfoExt.getId()), String.format("{\"score\":\"%d\",\"comment\":%s}",
					m_ratingComment.getRating(), JSONObject.quote(m_etComment.getText().toString())),
					new OkHttpClientManager.ResultCallback<RepairInfoExtReturn>()
					{
						@Override
						public void onError(Request request, Exception e)
						{
							Behaviors.toastMessage(getApplicationContext(), "提交失败", null);
						}

						@Override
						public void onResponse(RepairInfoExtReturn response)
						{
							// Only code 1 counts as success; any other code gets the same failure
							// toast as a transport error.
							if (response.getCode() == 1)
							{
								Behaviors.toastMessage(getApplicationContext(), "提交成功", null);
								ivStatus.setImageResource(R.drawable.repair_comments);
								m_llComment.setVisibility(View.GONE);
								m_llReviews.setVisibility(View.VISIBLE);
								// Displays the score and comment the server returned, not the
								// local input.
								m_rating.setRating(response.getRepairInfoExt().getScore());
								m_tvReviews.setText(response.getRepairInfoExt().getComment());
								Collection.getInstance().collectActionByToken(response.getRepairInfoExt().getId(),
										ActionCategory.repair_score);
								// Awards points for the repair rating with an empty body; no
								// callback is passed, so its outcome is not reported.
								OkHttpClientManager.postAsyn("http://api.example/efamilySvc/gwn/s/userPoints/add"
										+ String.format("?token=%s&type=%s",
												AppApplication.getInstance().getCenters().getPreferenceCenter()
														.getUserTokenFromSharePre(), UserPointsType.PROPERTY_REPAIR),
										"{}", null);
							}
							else
							{
								Behaviors.toastMessage(getApplicationContext(), "提交失败", null);
							}
						}
					});
			break;
		}

	}

	/**
	 * 报修适配器
	 */
	private class PhotoAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			// Sized from m_pics, which initView has already checked is non-empty before attaching
			// this adapter.
			return m_pics.size();
		}

		@Override
		public Object getItem(int i)
		{
			return null;
		}

		@Override
		public long getItemId(int i)
		{
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup)
		{

			// Recycled cells are reused through the holder stored in the view tag, and a new cell
			// is inflated and tagged only when view is null; every call still loads the picture at
			// position i through Picasso.
			ViewHolder viewHolder;
			if (view == null)
			{
				view = View.inflate(NewRepairCommentActivity.this, R.layout.grid_view_item_repair_detail, null);
				viewHolder = new ViewHolder();
				viewHolder.photo = (ScaledImageView) view.findViewById(R.id.iv_repair_gridview_item);
				view.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) view.getTag();

			}
			Picasso.with(NewRepairCommentActivity.this).load(m_pics.get(i).getUri()).into(viewHolder.photo);
			return view;
		}

		class ViewHolder
		{
			ScaledImageView photo;
		}
	}
}
