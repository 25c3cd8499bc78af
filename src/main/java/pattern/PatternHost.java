package pattern;

import android.content.Context;

import com.torviria.widget.recyclerview.VRecyclerView;

/**
 * 功能：画路视图宿主接口
 * - 对外暴露 RecyclerView、Context
 * - 提供画路生命周期回调
 */
public interface PatternHost {
    /**
     * 返回宿主的 RecyclerView。
     */
    VRecyclerView getRecyclerView();

    /**
     * 返回宿主的 Context。
     */
    Context getPatternContext();

    /**
     * 画路开始回调。
     */
    void onPatternStart();

    /**
     * 画路结束回调。
     */
    void onPatternEnd();

    /**
     * 画路重置回调。
     */
    void onPatternReset();
}
