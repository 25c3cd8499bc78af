/*
 * Moves a ViewPager or ViewPager2 into a new horizontal NestedScrollLayout3 at the pager's old
 * child index and layout params, replacing a plain ViewPager with an empty ViewPager2 that keeps
 * only its id. ViewPagerWrapper holds whichever pager is current; setupViewPager repoints it
 * before calling the optional listener, then finishes the layout and attaches a snap helper.
 * Wrapper calls go straight to a ViewPager, or through PagerRecyclerAdapter and toPageCallback for
 * a ViewPager2.
 */
package com.vivo.smartshot.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.VivoPagerSnapHelper;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.vivo.smartshot.utils.LogUtils2;

/**
 * 将 ViewPager/ViewPager2 放入 NestedScrollLayout3 中，并替换为带弹性滑动的 ViewPager2
 */
public abstract class SmoothnessHelper {

    public static ViewPagerWrapper wrap(View view) {
        return wrapWithCallback(view, null);
    }

    public static ViewPagerWrapper wrapWithCallback(View view, WrapperInitListener wrapperInitListener) {
        // A null view is logged and returns null; any other view that is not a pager makes the
        // wrapper constructor throw IllegalArgumentException.
        if (view == null) {
            LogUtils2.log("SmoothnessHelper", "ViewPagerWrapper: view == null");
            return null;
        }
        ViewPagerWrapper viewPagerWrapper = new ViewPagerWrapper(view);
        setupViewPager(viewPagerWrapper, wrapperInitListener);
        return viewPagerWrapper;
    }

    public static void setupViewPager(ViewPagerWrapper viewPagerWrapper, WrapperInitListener wrapperInitListener) {
        View view = viewPagerWrapper == null ? null : viewPagerWrapper.getView();
        if (view instanceof ViewPager2 || view instanceof ViewPager) {
            ViewParent parent = view.getParent();
            // The test uses the library base class, which the nested NestedScrollLayout3 extends,
            // so a pager wrapped by an earlier call is left alone; a detached pager has no
            // ViewGroup parent and is skipped too.
            if (!(parent instanceof com.vivo.springkit.nestedScroll.NestedScrollLayout3) &&
                    parent instanceof ViewGroup) {
                NestedScrollLayout3 nestedScrollLayout = new NestedScrollLayout3(view.getContext(), null);
                nestedScrollLayout.setOrientation(LinearLayout.HORIZONTAL);
                ViewGroup viewGroup = (ViewGroup) parent;
                // These are read before removal so the wrapper takes the pager's exact slot; for
                // example, a pager at index 2 becomes a wrapper at index 2 with the same params.
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                int index = viewGroup.indexOfChild(view);
                viewGroup.removeViewInLayout(view);
                // The old pager is not converted, so adapters or listeners set on it are lost and
                // must be set again through the wrapper. -1 is View.NO_ID, so only an assigned id
                // is copied.
                if (view instanceof ViewPager) {
                    int id = view.getId();
                    view = new ViewPager2(view.getContext());
                    if (-1 != id) view.setId(id);
                }
                // -1 is MATCH_PARENT, so the pager fills the wrapper, which inherits the original
                // sizing.
                view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                nestedScrollLayout.addView(view);
                viewGroup.addView(nestedScrollLayout, index, layoutParams);
                ViewPager2 viewPager2 = (ViewPager2) view;
                // The wrapper is repointed before onWrapped so the listener sees the new
                // ViewPager2, not the removed pager.
                viewPagerWrapper.setView(view);
                if (wrapperInitListener != null) {
                    wrapperInitListener.onWrapped(viewPagerWrapper);
                }
                // The layout is built in code, not inflated, so its finish-inflate step is run
                // here by hand once its child has been added.
                nestedScrollLayout.onFinishInflate();
                nestedScrollLayout.setIsViewPager(true);
                viewPager2.setMotionEventSplittingEnabled(false);
                // 弹性滑动
                View child = viewPager2.getChildAt(0);
                if (child instanceof RecyclerView) {
                    VivoPagerSnapHelper vivoPagerSnapHelper = new VivoPagerSnapHelper();
                    child.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    vivoPagerSnapHelper.attachToRecyclerView((RecyclerView) child);
                    nestedScrollLayout.setVivoPagerSnapHelper(vivoPagerSnapHelper);
                }
            }
        }
    }

    interface WrapperInitListener {
        void onWrapped(ViewPagerWrapper wrapper);
    }

    /**
     * setView keeps at most one of the two fields non-null, and each method checks viewPager
     * first.
     */
    public static class ViewPagerWrapper {

        public ViewPager viewPager;
        public ViewPager2 viewPager2;

        public ViewPagerWrapper(View view) {
            setView(view);
        }

        public void addPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
            if (viewPager != null) {
                viewPager.addOnPageChangeListener(onPageChangeListener);
            } else if (viewPager2 != null) {
                viewPager2.registerOnPageChangeCallback(toPageCallback(onPageChangeListener));
            }
        }

        public View getView() {
            if (viewPager != null) {
                return viewPager;
            } else if (viewPager2 != null) {
                return viewPager2;
            }
            return null;
        }

        public void setAdapter(PagerAdapter pagerAdapter) {
            if (viewPager != null) {
                viewPager.setAdapter(pagerAdapter);
            } else if (viewPager2 != null) {
                viewPager2.setAdapter(toRecyclerAdapter(pagerAdapter));
            }
        }

        /**
         * Both fields are cleared first, so any other type, null included, throws and leaves the
         * wrapper holding no pager.
         */
        public void setView(View view) {
            viewPager = null;
            viewPager2 = null;
            if (view instanceof ViewPager) {
                viewPager = (ViewPager) view;
            } else if (view instanceof ViewPager2) {
                viewPager2 = (ViewPager2) view;
            } else {
                throw new IllegalArgumentException("view should be view pager or viewpager2");
            }
        }
    }

    public static class NestedScrollLayout3 extends com.vivo.springkit.nestedScroll.NestedScrollLayout3 {
        public NestedScrollLayout3(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void onFinishInflate() {
            super.onFinishInflate();
        }
    }

    public static class PagerViewHolder extends RecyclerView.ViewHolder {
        public PagerViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Each position is its own view type, so a holder is reused only for the position it was made
     * for, and binding changes nothing because bindPage is empty.
     */
    public static class PagerRecyclerAdapter extends RecyclerView.Adapter<PagerViewHolder> {

        final PagerAdapter pagerAdapter;

        public PagerRecyclerAdapter(PagerAdapter pagerAdapter) {
            this.pagerAdapter = pagerAdapter;
        }

        @NonNull
        @Override
        public PagerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // viewType equals the position, so position 3 asks for page 3. A page that the adapter
            // already added to the container is detached, because RecyclerView attaches item views
            // itself.
            Object view = pagerAdapter.instantiateItem(parent, viewType);
            if (view instanceof View) {
                View inflaterView = (View)view;
                if (inflaterView.getParent() instanceof ViewGroup) {
                    ((ViewGroup)inflaterView.getParent()).removeView(inflaterView);
                }
                // ViewPager2 requires pages to fill it; a page without layout params is left
                // unchanged.
                if (inflaterView.getLayoutParams() != null) {
                    ViewGroup.LayoutParams params = inflaterView.getLayoutParams();
                    inflaterView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                return new PagerViewHolder(inflaterView);
            } else {
                // PagerAdapter allows keys that are not views, but they cannot be shown this way.
                throw new IllegalArgumentException(pagerAdapter + " is not a view ");
            }
        }

        public void bindPage(PagerViewHolder holder, int position) {

        }

        @Override
        public void onBindViewHolder(@NonNull PagerViewHolder holder, int position) {
            bindPage(holder, position);
        }

        @Override
        public int getItemCount() {
            return pagerAdapter.getCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }

    public static RecyclerView.Adapter<PagerViewHolder> toRecyclerAdapter(PagerAdapter pagerAdapter) {
        return pagerAdapter == null ? null : new PagerRecyclerAdapter(pagerAdapter);
    }

    public static ViewPager2.OnPageChangeCallback toPageCallback(final ViewPager.OnPageChangeListener onPageChangeListener) {
        return onPageChangeListener == null ? null : new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                onPageChangeListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                onPageChangeListener.onPageScrollStateChanged(state);
            }
        };
    }
}
