package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.data.model.IpInfo;
import app.data.model.Tile;
import app.ui.listener.ItemEventListener;

import com.belneren.myipaddress.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists stored lookups, each as its IP over the time of the lookup, whose long press goes to the
 * listener; a Tile stands in for an empty history, and its tap goes to the listener too.
 */
public final class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final int TYPE_IP = 0;
	private static final int TYPE_TILE = 1;

	private final Context context;
	private final ItemEventListener listener;
	private List<Object> values;

	public HistoryAdapter(Context context, ItemEventListener listener, List<Object> values) {
		super();
		this.context = context;
		this.listener = listener;
		this.values = values;
	}

	/**
	 * Replaces the whole list and shows it.
	 */
	public void setValues(List<Object> values) {
		this.values = values;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return values.size();
	}

	@Override
	public int getItemViewType(int position) {
		return values.get(position) instanceof IpInfo ? TYPE_IP : TYPE_TILE;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		if (viewType == TYPE_IP)
			return new InfoAdapter.NoteViewHolder(
					inflater.inflate(R.layout.item_list_note, parent, false));
		return new InfoAdapter.TileViewHolder(inflater.inflate(R.layout.item_list_tile, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Object value = values.get(position);
		if (value instanceof IpInfo) {
			IpInfo ipInfo = (IpInfo) value;
			String dated = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.getDefault())
					.format(new Date(ipInfo.getCreated_on()));
			((InfoAdapter.NoteViewHolder) holder).bind(ipInfo.getIp(), dated);
			holder.itemView.setOnLongClickListener(v -> {
				listener.onItemLongClick(v, ipInfo);
				return true;
			});
		} else {
			((InfoAdapter.TileViewHolder) holder).bind(context, (Tile) value, listener::onItemClick);
		}
	}
}
