/*
 * Adapts either one styled text, shown as a single item, or a list of texts, one item each, for a
 * RecyclerView using item_layout. The single text wins when both could apply, and with neither set
 * one empty item is still counted. In list mode padding is cleared when a holder is created, and
 * the first item gets a top margin when it is bound.
 */
package com.vivo.smartshot.settings;

import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.widget.privacycompliance.ClickableSpanTextView;
import com.vivo.smartshot.R;
import com.vivo.smartshot.ui.FensaBexApp;

import java.util.List;

public class TextAdapter extends RecyclerView.Adapter {
    private Spanned text;
    /**
     * Raw list; each element is cast to CharSequence at bind, so elements of any other type throw
     * ClassCastException.
     */
    List texts;

    static class TextViewHolder extends RecyclerView.ViewHolder {
        ClickableSpanTextView textView;

        public TextViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
            textView.setTypeface(
                    VTextWeightUtils.getHanYiTypeface(40, 6, 14, true, true));
        }
    }

    public TextAdapter(Spanned text) {
        this.text = text;
    }

    public TextAdapter(List texts) {
        this.texts = texts;
    }

    public void bindItem(TextViewHolder holder, int position) {
        if (text != null){
            holder.textView.setText(text);
        }else {
            if (texts != null){
                holder.textView.setText((CharSequence) texts.get(position));
            }
            // Holders are recycled, so the margin is set on every bind: position 0 gets the
            // common_218dp gap and every other position gets 0, otherwise a reused first-row view
            // would keep its gap.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.textView.getLayoutParams();
            if (position == 0){
                layoutParams.topMargin = (int) FensaBexApp.getInstance().getResources().getDimension(R.dimen.common_218dp);
            }else {
                layoutParams.topMargin = 0;
            }
        }
    }

    @NonNull
    @Override
    public TextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout, parent, false);
        TextViewHolder textViewHolder = new TextViewHolder(itemView);
        if (texts != null) textViewHolder.textView.setPadding(0,0,0,0);
        return textViewHolder;
    }

    @Override
    public int getItemCount() {
        if (text != null) return 1;
        if (texts != null) return texts.size();
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((TextViewHolder)holder, position);
    }
}
