package pattern;

import model.StampModel;

/**
 * 功能：画路引擎回调
 * - 对外暴露画路过程中的两个事件：
 *   1) 画路结束
 *   2) 画路动画开始
 */
public interface PatternCallback {
    /**
     * 画路结束回调。
     *
     * @param patternModel 画路模型
     * @param isPattern    是否形成有效画路
     */
    void onPatternDrawn(StampModel patternModel, boolean isPattern);

    /**
     * 画路动画开始回调。
     */
    void onAnimationStart();
}
