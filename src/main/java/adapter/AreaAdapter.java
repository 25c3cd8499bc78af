/*
 * Shows the mode icons as square image cells and keeps one selected index, drawing that cell as
 * selected at full opacity and the others at 0.6. A tap moves the selection, rebinds every row and
 * posts the tapped index on the bus.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.smartshot.R;

import java.util.ArrayList;
import java.util.List;

import bus.LiveDataBus;

/**
 * The row of selection modes under the area shot. Each item is a mode icon; a tap selects it and
 * posts its index on TAG_PATTERN_CLICK, which switches the home screen to that mode.
 */
public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.ItemHolder> {
    private List<Integer> items = new ArrayList<>();
    /**
     * Index into items of the highlighted icon; setItems leaves it as it is.
     */
    private int selected = 0;

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView icon;

        ItemHolder(ImageView icon) {
            super(icon);
            this.icon = icon;
        }
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int size = parent.getResources().getDimensionPixelSize(R.dimen.area_mode_item_size);
        ImageView icon = new ImageView(parent.getContext());
        icon.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return new ItemHolder(icon);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.icon.setImageResource(items.get(position));
        holder.icon.setSelected(position == selected);
        holder.icon.setAlpha(position == selected ? 1f : 0.6f);
        // One listener serves every row: the position is looked up at tap time rather than
        // captured here, so it stays right after rows move.
        holder.icon.setOnClickListener(this::onItemClick);
    }

    private void onItemClick(View view) {
        // The tapped view is the item view itself, so its parent is the RecyclerView that owns the
        // holder.
        RecyclerView.ViewHolder holder = ((RecyclerView) view.getParent()).getChildViewHolder(view);
        int position = holder.getBindingAdapterPosition();
        // NO_POSITION comes back while the row is being removed or before a pending data change is
        // laid out; such taps are ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        selected = position;
        notifyDataSetChanged();
        LiveDataBus.getInstance().getChannel("TAG_PATTERN_CLICK").postValue(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
