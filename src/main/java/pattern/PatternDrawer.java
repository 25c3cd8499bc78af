package pattern;

import android.graphics.Path;

import state.LassoState;

/**
 * 功能：画路动画/绘制器接口
 * - 对外暴露“参数应用、路径设置、动画开始/停止/暂停/恢复”的控制点
 */
public interface PatternDrawer {

    /**
     * 应用画路样式。
     */
    void applyStyle(LassoState param);

    /**
     * 设置画路路径。
     */
    void setPath(Path path);

    /**
     * 设置轮廓路径。
     */
    void setPathCover(Path patternPath);

    /**
     * 设置画路模型参数。
     */
    void setParam(LassoState param);

    /**
     * 设置是否处于画路进行态。
     */
    void setProgressState(boolean isPatterning);

    /**
     * 启动动画。
     */
    void startAnimation();

    /**
     * 停止动画。
     */
    void stopAnimation();

    /**
     * 暂停动画。
     */
    void pauseAnimation();

    /**
     * 恢复动画。
     */
    void resumeAnimation();
}
