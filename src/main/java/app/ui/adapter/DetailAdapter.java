/*
 * Shows a list of Banner entries in a RecyclerView, one inflated item_list_detail row per entry.
 * onCreateViewHolder inflates the row. onBindViewHolder passes the held context, the entry and its
 * position to the view holder, which fills in the title, detail text and icon and hides the
 * divider on the first row.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.data.model.Banner;

import com.belneren.myipaddress.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.DetailViewHolder> {

	/**
	 * Used only to resolve each Banner's icon resource during binding.
	 */
	private Context context;
	/**
	 * The adapter reads this list live and keeps no copy. Changes to it show only after the caller
	 * notifies the adapter.
	 */
	private final List<Banner> dataList;

	public DetailAdapter(Context context, List<Banner> dataList) {
		super();
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(dataList, "dataList");
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getItemCount() {
		return dataList.size();
	}

	@Override
	public void onBindViewHolder(DetailViewHolder holder, int position) {
		Intrinsics.checkNotNullParameter(holder, "holder");
		Banner data = dataList.get(position);
		holder.bind(context, data, position);
	}

	@Override
	public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Intrinsics.checkNotNullParameter(parent, "parent");
		// attachToRoot is false because RecyclerView attaches the row itself; attaching here would
		// add it to the parent twice.
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_list_detail, parent, false);
		Intrinsics.checkNotNullExpressionValue(view, "view");
		return new DetailViewHolder(view);
	}

	public static final class DetailViewHolder extends RecyclerView.ViewHolder {

		public DetailViewHolder(View itemView) {
			super(itemView);
			Intrinsics.checkNotNullParameter(itemView, "itemView");
		}

		/**
		 * Looks up each child view on every bind instead of caching them, so views are found again
		 * for each position.
		 */
		public final void bind(Context context, Banner contentModel, int position) {
			Intrinsics.checkNotNullParameter(context, "context");
			Intrinsics.checkNotNullParameter(contentModel, "contentModel");
			// The icon id must name a drawable resource. An invalid id makes resource lookup throw
			// during binding.
			Drawable icon = ContextCompat.getDrawable(context, contentModel.getIconId());
			TextView textViewDetailTitle = itemView.findViewById(R.id.textViewDetailTitle);
			Intrinsics.checkNotNullExpressionValue(textViewDetailTitle, "itemView.textViewDetailTitle");
			textViewDetailTitle.setText(contentModel.getTitle());
			TextView textViewDetailDetail = itemView.findViewById(R.id.textViewDetailDetail);
			Intrinsics.checkNotNullExpressionValue(textViewDetailDetail, "itemView.textViewDetailDetail");
			textViewDetailDetail.setText(contentModel.getDetail());
			ImageView imageViewDetailIcon = itemView.findViewById(R.id.imageViewDetailIcon);
			imageViewDetailIcon.setImageDrawable(icon);
			View viewDetailDivider = itemView.findViewById(R.id.viewDetailDivider);
			Intrinsics.checkNotNullExpressionValue(viewDetailDivider, "itemView.viewDetailDivider");
			// The first item has no divider
			viewDetailDivider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		}
	}
}
