package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.data.model.Banner;
import app.data.model.Note;
import app.data.model.Tile;
import app.ui.listener.ItemClickListener;

import com.belneren.myipaddress.R;

import java.util.List;

/**
 * Lists the main screen's items: a Note as the header (IP and SSID), each Banner as a detail row
 * the way DetailAdapter shows it, and a Tile as a card whose tap goes to the listener.
 */
public final class InfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final int TYPE_NOTE = 0;
	private static final int TYPE_BANNER = 1;
	private static final int TYPE_TILE = 2;

	private final Context context;
	private final ItemClickListener listener;
	private final List<Object> items;

	public InfoAdapter(Context context, ItemClickListener listener, List<Object> items) {
		super();
		this.context = context;
		this.listener = listener;
		this.items = items;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		Object item = items.get(position);
		if (item instanceof Note) return TYPE_NOTE;
		if (item instanceof Banner) return TYPE_BANNER;
		return TYPE_TILE;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		if (viewType == TYPE_NOTE)
			return new NoteViewHolder(inflater.inflate(R.layout.item_list_note, parent, false));
		if (viewType == TYPE_BANNER)
			return new DetailAdapter.DetailViewHolder(
					inflater.inflate(R.layout.item_list_detail, parent, false));
		return new TileViewHolder(inflater.inflate(R.layout.item_list_tile, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Object item = items.get(position);
		if (item instanceof Note) {
			Note note = (Note) item;
			((NoteViewHolder) holder).bind(note.getTitle(), note.getDetail());
		} else if (item instanceof Banner) {
			((DetailAdapter.DetailViewHolder) holder).bind(context, (Banner) item, position);
		} else {
			((TileViewHolder) holder).bind(context, (Tile) item, listener);
		}
	}

	/**
	 * A title over a detail line.
	 */
	public static final class NoteViewHolder extends RecyclerView.ViewHolder {

		public NoteViewHolder(View itemView) {
			super(itemView);
		}

		public void bind(String title, String detail) {
			((TextView) itemView.findViewById(R.id.textViewNoteTitle)).setText(title);
			((TextView) itemView.findViewById(R.id.textViewNoteDetail)).setText(detail);
		}
	}

	/**
	 * A Tile's icon and message, and its detail as the button's text; the button is hidden when
	 * the detail is empty. A tap on the card or the button goes to the listener.
	 */
	public static final class TileViewHolder extends RecyclerView.ViewHolder {

		public TileViewHolder(View itemView) {
			super(itemView);
		}

		public void bind(Context context, Tile tile, ItemClickListener listener) {
			((ImageView) itemView.findViewById(R.id.imageViewTileIcon))
					.setImageDrawable(ContextCompat.getDrawable(context, tile.getIconId()));
			((TextView) itemView.findViewById(R.id.textViewTileTitle)).setText(tile.getTitle());
			Button button = itemView.findViewById(R.id.buttonTile);
			button.setText(tile.getDetail());
			button.setVisibility(tile.getDetail().isEmpty() ? View.GONE : View.VISIBLE);
			View.OnClickListener onClick = v -> listener.onItemClick(v, tile);
			itemView.setOnClickListener(onClick);
			button.setOnClickListener(onClick);
		}
	}
}
