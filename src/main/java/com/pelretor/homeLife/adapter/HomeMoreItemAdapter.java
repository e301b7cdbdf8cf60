/*
 * Shows a mixed list of MoreHomeAdvItem entries in a RecyclerView, where each entry's getType
 * selects its row kind. Type 1 is a title row, type 2 is a grid cell with a title and a
 * Picasso-loaded picture, and type 3 is a bottom row. getItemViewType feeds that type to
 * onCreateViewHolder, and onBindViewHolder fills rows by checking the holder class. Only grid
 * cells report clicks, and only if setOnItemClickLitener was called before they were created.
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
import com.pelretor.homeLife.data.MoreHomeAdvItem;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 快速为自己的一个实体应该编写adaptor
 * 
 */
public class HomeMoreItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private List<MoreHomeAdvItem> list_data;

	private LayoutInflater inflater;

	private Context context;

	/**
	 * Consulted only by gViewHolder's constructor, so title and bottom rows never report clicks.
	 */
	private OnItemClickLitener mOnItemClickLitener;

	public HomeMoreItemAdapter(List<MoreHomeAdvItem> list_data, Context context) {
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
		// Only types 1, 2 and 3 get a holder; any other type leaves mViewHolder null and returns
		// it.
		if (viewType == 1) {
			View view = inflater.inflate(R.layout.activity_more_title, parent, false);
			mViewHolder = new tViewHolder(view);
		} else if (viewType == 2) {
			View view = inflater.inflate(R.layout.grid_more_item, parent, false);
			mViewHolder = new gViewHolder(view);
		} else if (viewType == 3) {
			View view = inflater.inflate(R.layout.activity_more_bottom, parent, false);
			mViewHolder = new bViewHolder(view);
		}
		return mViewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final MoreHomeAdvItem item = list_data.get(position);
		// Title rows take the title from the item itself, while grid cells read the nested home
		// advert item's title and picture. Bottom rows are bound with no data.
		if (holder instanceof tViewHolder) {
			tViewHolder tHolder = (tViewHolder) holder;
			tHolder.tvTitle.setText(item.getTitle());
		} else if (holder instanceof gViewHolder) {
			gViewHolder gHolder = (gViewHolder) holder;
			gHolder.tv_item.setText(item.getHomeAdvItem().getTitle());
			Picasso.with(context).load(item.getHomeAdvItem().getPic().getUri()).into(gHolder.iv_item);
		}

	}

	@Override
	public int getItemViewType(int position) {
		// Each item's own type decides its row kind, so the list order fixes where titles, grid
		// cells and bottom rows appear.
		return list_data.get(position).getType();
	}

	@Override
	public int getItemCount() {
		return list_data.size();
	}

	class gViewHolder extends RecyclerView.ViewHolder {
		ImageView iv_item;
		TextView tv_item;

		public gViewHolder(View itemView) {
			super(itemView);
			iv_item = (ImageView) itemView.findViewById(R.id.iv_item);
			tv_item = (TextView) itemView.findViewById(R.id.tv_item);
			if (mOnItemClickLitener != null) {
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Position at click time; the type argument is always 2, matching the grid
						// view type.
						int pos = getLayoutPosition();
						mOnItemClickLitener.OnItemClick(v, pos, 2);
					}
				});
			}
		}
	}

	class tViewHolder extends RecyclerView.ViewHolder {
		TextView tvTitle;

		public tViewHolder(View itemView) {
			super(itemView);
			tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
		}
	}

	class bViewHolder extends RecyclerView.ViewHolder {
		View view;

		public bViewHolder(View itemView) {
			super(itemView);
			// Keeps a reference to the bottom layout's view with id "view"; nothing binds data to
			// it.
			view = itemView.findViewById(R.id.view);
		}
	}

}
