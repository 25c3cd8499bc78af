/*
 * Shows the recording function declaration as formatted HTML text in a vertical list under a
 * toolbar. Five shared strings, one of them the app name, are substituted into the declaration
 * templates. When TalkBack is on the text is split into five separate paragraphs; otherwise it is
 * one combined paragraph. A scroll listener estimates the scroll distance from recorded item
 * heights and shows the toolbar's title divider whenever that offset is non-zero. The navigation
 * button finishes the activity.
 */
package com.vivo.smartshot.settings;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torviria.core.utils.VCollectionUtils;
import com.torviria.widget.recyclerview.VRecyclerView;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.smartshot.R;
import com.vivo.smartshot.listener.TalkBackListener;

import java.util.ArrayList;
import java.util.List;

public class RecordFunctionDeclarationActivity extends ScreenShotSettingsActivity {
    private void initViews() {
        setContentView(2131493014);
        VRecyclerView vRecyclerView = (VRecyclerView) findViewById(2131296765);
        VToolbar vToolbar = (VToolbar) findViewById(2131296942);
        vToolbar.setTitle(getString(2131689584));
        vToolbar.setNavigationIcon(3859);
        vToolbar.setNavigationOnClickListener(view -> onBackClicked(view));
        vToolbar.setOnTitleClickListener(view -> onTitleClicked(vRecyclerView, view));
        vRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Heights and tops are keyed by adapter position and filled in as each position
            // becomes the first visible item. A position that was never recorded reads as 0.
            private SparseIntArray heights = new SparseIntArray(0);
            private SparseIntArray tops = new SparseIntArray(0);
            private int currentPosition = 0;

            // Sums the recorded heights of all positions above the current one and subtracts the
            // current item's top. Example: heights 300 and 200 at positions 0 and 1, with current
            // position 2 at top -50, give 500 - (-50) = 550. At the very top, position 0 with top
            // 0, the result is 0.
            private int computeScrollOffset() {
                int i = 0;
                int i2 = 0;
                while (true) {
                    int i3 = this.currentPosition;
                    if (i >= i3) {
                        return i2 - this.tops.get(i3);
                    }
                    i2 += this.heights.get(i);
                    i++;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int i, int i2) {
                super.onScrolled(recyclerView, i, i2);
                // Skips an empty list. Otherwise it records the first visible child's height and
                // top under its position, and shows the divider only for a non-zero offset.
                if (recyclerView.getChildCount() > 0) {
                    boolean z = true;
                    this.currentPosition = getFirstVisiblePosition();
                    View childAt = recyclerView.getChildAt(0);
                    if (childAt != null) {
                        this.heights.append(this.currentPosition, childAt.getHeight());
                        this.tops.append(this.currentPosition, childAt.getTop());
                    }
                    if (computeScrollOffset() == 0) {
                        z = false;
                    }
                    vToolbar.setTitleDividerVisibility(z);
                }
            }

            // Returns -1 for layout managers other than linear or staggered grid. For a staggered
            // grid it reads the first span's position, with -1 given as the default.
            public int getFirstVisiblePosition() {
                int i;
                RecyclerView.LayoutManager layoutManager = vRecyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                }
                if (layoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                    i = VCollectionUtils.getItem(staggeredGridLayoutManager.findFirstVisibleItemPositions(null), 0, -1);
                } else {
                    i = -1;
                }
                return i;
            }
        });
        String string = getString(2131689794);
        String string2 = getString(2131689599);
        String string3 = getString(2131689499);
        String string4 = getString(2131689730);
        String string5 = getString(R.string.app_name);
        TextAdapter textAdapter = null;
        // In TalkBack mode the declaration is built as five separately formatted paragraphs, each
        // its own list item, and the list gets extra bottom padding.
        if (TalkBackListener.Companion.isTalkBackEnabled()) {
            ArrayList arrayList = new ArrayList();
            String string6 = getString(2131689648);
            String str = string;
            // The same strings are reused in the argument order each template expects. A template
            // with more placeholders than arguments would make String.format throw.
            String format = String.format(getString(2131689649), string, string3, string4, string5, str);
            String string7 = getString(2131689650);
            String str2 = string2;
            String format2 = String.format(string7, str2, str, string3, string4, string5, str);
            String string8 = getString(2131689651);
            String string9 = getString(2131689652);
            Spanned fromHtml = Html.fromHtml(string6);
            Spanned fromHtml2 = Html.fromHtml(format);
            Spanned fromHtml3 = Html.fromHtml(format2);
            Spanned fromHtml4 = Html.fromHtml(string8);
            Spanned fromHtml5 = Html.fromHtml(string9);
            arrayList.add(fromHtml);
            arrayList.add(fromHtml2);
            arrayList.add(fromHtml3);
            arrayList.add(fromHtml4);
            arrayList.add(fromHtml5);
            vRecyclerView.setPadding(0, 0, 0, (int) getResources().getDimension(2131166109));
            ViewCompat.setAccessibilityDelegate(vRecyclerView, new AccessibilityDelegateCompat() {

                public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat accessibilityNodeInfoCompat) {
                    super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfoCompat);
                    // Reports an empty class name for the list's accessibility node instead of the
                    // list widget's class.
                    accessibilityNodeInfoCompat.setClassName("");
                }
            });
            textAdapter = new TextAdapter(arrayList);
        } else {
            // Outside TalkBack, one template takes eleven arguments built from the same five
            // strings and produces a single list item.
            textAdapter = new TextAdapter(Html.fromHtml(String.format(getString(2131689647), string, string3, string4, string5, string, string2, string2, string3, string4, string5, string2)));
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Orientation 1 is vertical.
        linearLayoutManager.setOrientation(1);
        vRecyclerView.setLayoutManager(linearLayoutManager);
        vRecyclerView.setAdapter(textAdapter);
    }

    private static void onTitleClicked(VRecyclerView vRecyclerView, View view) {
        vRecyclerView.o(true);
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initViews();
    }
}
