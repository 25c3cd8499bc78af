// Stand-in for com.torviria.widget.tabs.internal.VTabLayoutInternal, the tab row of the vendor UI-component
// library (absent here; i_2, l_2 and the one-letter members are its obfuscated names, the ones the code
// uses). It is a horizontal LinearLayout of text tabs: a tap or a call selects a tab and tells the
// listeners (a: selected, b: unselected, d: selected again); the first tab added starts selected. Only
// the members the code calls are here.
package com.torviria.widget.tabs.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class VTabLayoutInternal extends LinearLayout {
    private final List<l_2> tabs = new ArrayList<>();
    private final List<i_2> listeners = new ArrayList<>();
    private l_2 selected;

    public VTabLayoutInternal(Context context) {
        this(context, null);
    }

    public VTabLayoutInternal(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VTabLayoutInternal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    /** Adds a tab with this text. */
    public void Y0(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        l_2 tab = new l_2(view, tabs.size());
        view.setOnClickListener(v -> select(tab));
        tabs.add(tab);
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        if (selected == null) {
            selected = tab;
            view.setSelected(true);
        }
    }

    /** Adds a tab selection listener. */
    public void B(i_2 listener) {
        listeners.add(listener);
    }

    /** The tab at position, or null. */
    public l_2 g0(int position) {
        return position >= 0 && position < tabs.size() ? tabs.get(position) : null;
    }

    public int getSelectedTabPosition() {
        return selected != null ? selected.i() : -1;
    }

    protected void select(l_2 tab) {
        if (tab == selected) {
            for (i_2 listener : new ArrayList<>(listeners)) {
                listener.d(tab);
            }
            return;
        }
        l_2 previous = selected;
        selected = tab;
        if (previous != null) {
            previous.i.setSelected(false);
            for (i_2 listener : new ArrayList<>(listeners)) {
                listener.b(previous);
            }
        }
        tab.i.setSelected(true);
        for (i_2 listener : new ArrayList<>(listeners)) {
            listener.a(tab);
        }
    }

    /** Told of tab selection: a selected, b unselected, d selected again. */
    public interface i_2 {
        void a(l_2 tab);

        void b(l_2 tab);

        void d(l_2 tab);
    }

    /** A tab: its view (field i) and its position (i()). */
    public static class l_2 {
        public final View i;
        private final int position;

        l_2(View view, int position) {
            this.i = view;
            this.position = position;
        }

        public int i() {
            return position;
        }
    }
}
