package pattern;

import model.DrawRecord;

/**
 * 功能：画路变化监听接口
 */
public interface PatternChangeListener {
    /**
     * 画路更新回调。
     *
     * @param patternModel 画路模型
     * @param isPattern 是否已形成有效画路
     */
    void onPatternChanged(DrawRecord patternModel, boolean isPattern);
}
