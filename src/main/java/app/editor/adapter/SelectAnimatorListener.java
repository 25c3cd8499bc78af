/*
 * Finishes a selection change started in EditBottomAdapter.onEditItemClick. On start it marks the
 * tapped row selected with a zero-alpha stroke, which the update listener then fades in. On end it
 * deselects the previous selectedView, restores that view's stroke to full alpha, and makes the
 * tapped row the adapter's selectedView.
 */
package app.editor.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class SelectAnimatorListener extends AnimatorListenerAdapter {
    final EditBottomAdapter adapter;
    final EditBottomAdapter.EditBottomViewHolder holder;

    SelectAnimatorListener(EditBottomAdapter adapter, EditBottomAdapter.EditBottomViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        if (adapter.selectedView != null) {
            adapter.selectedView.setSelected(false);
        }
        adapter.applyStrokeAlpha(adapter.selectedView, 1.0f);
        holder.contentView.setSelected(true);
        adapter.selectedView = holder.contentView;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        super.onAnimationStart(animator);
        adapter.applyStrokeAlpha(holder.contentView, 0.0f);
        holder.contentView.setSelected(true);
    }
}
