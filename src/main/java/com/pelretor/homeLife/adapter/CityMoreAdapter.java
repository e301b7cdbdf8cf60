/*
 * Shows CityServiceItem entries in a RecyclerView, inflating every row from grid_more_item with a
 * title and a picture that Picasso loads. The constructor keeps the caller's list, and
 * getItemCount and onBindViewHolder read that list by position. Clicks go to the listener given to
 * setOnItemClickLitener. Each holder checks for that listener only when it is built, so the
 * listener must be set before any rows are created.
 */
package com.pelretor.homeLife.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.data.CityServiceItem;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 快速为自己的一个实体应该编写adaptor
 * 
 */
public class CityMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private List<CityServiceItem> list_data;

	private LayoutInflater inflater;

	private Context context;

	/**
	 * Read only when a holder is built, so setting it after rows exist leaves those rows without
	 * click handling.
	 */
	private OnItemClickLitener mOnItemClickLitener;

	public CityMoreAdapter(List<CityServiceItem> list_data, Context context) {
		this.list_data = list_data;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	public interface OnItemClickLitener {
		void OnItemClick(View view, int position, int type);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder mViewHolder = null;
		// Every position uses the same layout and holder, whatever viewType is passed.
		View view = inflater.inflate(R.layout.grid_more_item, parent, false);
		mViewHolder = new GviewHolder(view);
		return mViewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final CityServiceItem item = list_data.get(position);
			GviewHolder gHolder = (GviewHolder) holder;
			gHolder.tv_item.setText(item.getTitle());
			// Picasso fetches the picture's URI and fills the ImageView asynchronously, after this
			// method returns.
			Picasso.with(context).load(item.getPic().getUri()).into(gHolder.iv_item);

	}

	@Override
	public int getItemCount() {
		return list_data.size();
	}

	class GviewHolder extends RecyclerView.ViewHolder {
		ImageView iv_item;
		TextView tv_item;

		public GviewHolder(View itemView) {
			super(itemView);
			iv_item = (ImageView) itemView.findViewById(R.id.iv_item);
			tv_item = (TextView) itemView.findViewById(R.id.tv_item);
			if (mOnItemClickLitener != null) {
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// getLayoutPosition gives the row's current position at click time; the
						// third argument is always 2 for this adapter.
						int pos = getLayoutPosition();
						mOnItemClickLitener.OnItemClick(v, pos, 2);
					}
				});
			}
		}
	}

}
