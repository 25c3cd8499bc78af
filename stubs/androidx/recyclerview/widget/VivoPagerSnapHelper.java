// Stand-in for androidx.recyclerview.widget.VivoPagerSnapHelper, the vendor's addition to its AndroidX
// RecyclerView fork (absent from the Maven recyclerview): a PagerSnapHelper that the vendor fork lets take
// over a ViewPager2's list. This one does so by removing the fling listener already set there (the pager's
// own snap helper) before attaching; the paging is the same. Only the member the code calls is here.
package androidx.recyclerview.widget;

public class VivoPagerSnapHelper extends PagerSnapHelper {
    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (recyclerView != null && recyclerView.getOnFlingListener() != null
                && recyclerView.getOnFlingListener() != this) {
            recyclerView.setOnFlingListener(null);
        }
        super.attachToRecyclerView(recyclerView);
    }
}
