package app.screenrecord2

import android.view.View
import android.widget.Chronometer
import android.widget.RelativeLayout
import com.vivo.smartshot.R

/**
 * RecordMenuViews 类用于管理和控制屏幕录制菜单中的各种视图元素
 * 包括按钮、面板、颜色选择器、计时器等UI组件的初始化和状态控制
 *
 * @param rootView 根视图，通常是包含所有菜单组件的父容器
 */
class RecordMenuViews(private val rootView: View) {
    // 菜单的状态值
    private var menuMode = 0 // 当前菜单模式
    private var toolMode = 0 // 当前绘画工具模式
    private var colorIndex = 0 // 当前选中的颜色索引

    // 获取顶部面板容器的引用
    private val topPanel = rootView.findViewById<View>(R.id.vs_pro_green_panel_child)
    // 获取画笔按钮的引用
    private val penButton = rootView.findViewById<View>(R.id.vs_pro_menu_pen)
    // 获取橡皮擦按钮的引用
    private val eraserButton = rootView.findViewById<View>(R.id.vs_pro_menu_eraser)
    // 获取清除按钮的引用
    private val clearButton = rootView.findViewById<View>(R.id.vs_pro_menu_clear)
    // 获取关闭按钮的引用
    private val closeButton = rootView.findViewById<View>(R.id.vs_pro_menu_close)
    // 获取颜色选择按钮的引用
    private val colorButton = rootView.findViewById<View>(R.id.vs_pro_menu_color)
    // 获取计时器视图的引用
    private val timerView = rootView.findViewById<Chronometer>(R.id.vs_pro_chronometer)
    // 获取保存按钮的引用
    private val saveButton = rootView.findViewById<View>(R.id.vs_pro_menu_save)
    // 获取返回按钮的引用
    private val backButton = rootView.findViewById<View>(R.id.vs_pro_menu_back)

    // 获取各视图的布局参数对象
    private val topPanelParams =
        topPanel.layoutParams as RelativeLayout.LayoutParams
    /**
     * Each cast needs the view's parent to be a RelativeLayout, and every id above must exist
     * under rootView; otherwise building this object throws, since findViewById gives null for a
     * missing id.
     */
    private val penParams = penButton.layoutParams as RelativeLayout.LayoutParams
    private val eraserParams =
        eraserButton.layoutParams as RelativeLayout.LayoutParams
    private val clearParams =
        clearButton.layoutParams as RelativeLayout.LayoutParams
    private val closeParams =
        closeButton.layoutParams as RelativeLayout.LayoutParams
    private val colorParams =
        colorButton.layoutParams as RelativeLayout.LayoutParams
    private val timerParams =
        timerView.layoutParams as RelativeLayout.LayoutParams
    private val saveParams =
        saveButton.layoutParams as RelativeLayout.LayoutParams
    private val backParams =
        backButton.layoutParams as RelativeLayout.LayoutParams

    // 获取各视图的尺寸参数（从资源文件中读取）
    val toolbarHeight: Int = dimensionPixelSize(R.dimen.vs_pro_green_toolbar_height) // 工具栏高度
    /**
     * These sizes, and toolbarHeight above, are read once when the object is built, so a later
     * configuration change does not update them until a new instance is made.
     */
    val panelHeight: Int = dimensionPixelSize(R.dimen.vs_pro_green_panel_height) // 面板高度
    val penSize: Int = dimensionPixelSize(R.dimen.vs_pro_green_menu_pen_width) // 画笔宽度
    val timerWidth: Int = dimensionPixelSize(R.dimen.vs_pro_green_timer_width) // 计时器宽度
    val clearSize: Int = dimensionPixelSize(R.dimen.vs_pro_green_clear_width) // 清除按钮宽度
    val timerHeight: Int = dimensionPixelSize(R.dimen.vs_pro_green_timer_height) // 计时器高度
    private val saveMargin: Int = dimensionPixelSize(R.dimen.vs_pro_green_save_right_margin) // 保存按钮右边距
    val backSize: Int = dimensionPixelSize(R.dimen.vs_pro_green_back_width) // 返回按钮尺寸
    val backMargin: Int = dimensionPixelSize(R.dimen.vs_pro_green_back_left_margin) // 返回按钮左边距

    /**
     * 获取指定资源ID对应的尺寸值（以像素为单位）
     * @param resId 资源ID
     * @return 对应的尺寸值（整数）
     */
    private fun dimensionPixelSize(resId: Int): Int {
        // getDimensionPixelSize rounds the scaled value to whole pixels and turns any non-zero
        // size into at least one pixel; an unknown id throws Resources.NotFoundException.
        return rootView.resources.getDimensionPixelSize(resId)
    }

    /**
     * 获取计时器视图的布局参数
     * @return RelativeLayout.LayoutParams 计时器视图的布局参数
     */
    fun getTimerParams(): RelativeLayout.LayoutParams {
        // Returns the same params object the timer holds. Edits take effect only after
        // requestLayout or setLayoutParams on the view, and the same holds for every params getter
        // here.
        return timerParams
    }

    /**
     * 获取返回按钮的布局参数
     * @return RelativeLayout.LayoutParams 返回按钮的布局参数
     */
    fun getBackParams(): RelativeLayout.LayoutParams {
        return backParams
    }

    /**
     * 获取保存按钮的布局参数
     * @return RelativeLayout.LayoutParams 保存按钮的布局参数
     */
    fun getSaveParams(): RelativeLayout.LayoutParams {
        return saveParams
    }

    /**
     * 获取计时器视图的引用
     * @return Chronometer 计时器视图的引用
     */
    fun getTimerView(): Chronometer {
        return timerView
    }

    /**
     * 获取保存按钮的引用
     * @return View 保存按钮的引用
     */
    fun getSaveButton(): View {
        return saveButton
    }

    /**
     * 获取当前选中的颜色索引
     * @return Int 当前颜色索引值
     */
    fun getColorIndex(): Int {
        return colorIndex
    }

    /**
     * 设置当前选中的颜色索引
     * @param colorIndex 颜色索引值
     */
    fun setColorIndex(colorIndex: Int) {
        // Stored as given with no range check; the menu and tool modes are likewise raw integers
        // that this class never interprets.
        this.colorIndex = colorIndex
    }

    /**
     * 获取当前菜单模式
     * @return Int 当前菜单模式值
     */
    fun getMenuMode(): Int {
        return menuMode
    }

    /**
     * 设置当前菜单模式
     * @param menuMode 菜单模式值
     */
    fun setMenuMode(menuMode: Int) {
        this.menuMode = menuMode
    }

    /**
     * 设置当前绘图工具模式
     * @param toolMode 绘图工具模式值
     */
    fun setToolMode(toolMode: Int) {
        this.toolMode = toolMode
    }

    /**
     * 获取当前绘图工具模式
     * @return Int 当前绘图工具模式值
     */
    fun getToolMode(): Int {
        return toolMode
    }

    /**
     * 禁用所有工具按钮（画笔、橡皮擦、清除、颜色、保存）
     */
    fun disableButtons() {
        // The close and back buttons are not touched here, so they keep whatever enabled state
        // they already have.
        penButton.isEnabled = false
        eraserButton.isEnabled = false
        clearButton.isEnabled = false
        colorButton.isEnabled = false
        saveButton.isEnabled = false
    }

    /**
     * 启用所有工具按钮（画笔、橡皮擦、清除、颜色、保存）
     */
    fun enableButtons() {
        // Mirrors disableButtons: only these five buttons change, and close and back are left as
        // they are.
        penButton.isEnabled = true
        eraserButton.isEnabled = true
        clearButton.isEnabled = true
        colorButton.isEnabled = true
        saveButton.isEnabled = true
    }

    /**
     * 获取顶部面板的布局参数
     * @return RelativeLayout.LayoutParams 顶部面板的布局参数
     */
    fun getTopPanelParams(): RelativeLayout.LayoutParams {
        return topPanelParams
    }

    /**
     * 获取顶部面板视图的引用
     * @return View 顶部面板视图的引用
     */
    fun getTopPanel(): View {
        return topPanel
    }

    /**
     * 获取画笔按钮的引用
     * @return View 画笔按钮的引用
     */
    fun getPenButton(): View {
        return penButton
    }

    /**
     * 获取画笔按钮的布局参数
     * @return RelativeLayout.LayoutParams 画笔按钮的布局参数
     */
    fun getPenParams(): RelativeLayout.LayoutParams {
        return penParams
    }

    /**
     * 获取橡皮擦按钮的引用
     * @return View 橡皮擦按钮的引用
     */
    fun getEraserButton(): View {
        return eraserButton
    }

    /**
     * 获取橡皮擦按钮的布局参数
     * @return RelativeLayout.LayoutParams 橡皮擦按钮的布局参数
     */
    fun getEraserParams(): RelativeLayout.LayoutParams {
        return eraserParams
    }

    /**
     * 获取颜色选择按钮的引用
     * @return View 颜色选择按钮的引用
     */
    fun getColorButton(): View {
        return colorButton
    }

    /**
     * 获取颜色选择按钮的布局参数
     * @return RelativeLayout.LayoutParams 颜色选择按钮的布局参数
     */
    fun getColorParams(): RelativeLayout.LayoutParams {
        return colorParams
    }

    /**
     * 获取清除按钮的引用
     * @return View 清除按钮的引用
     */
    fun getClearButton(): View {
        return clearButton
    }

    /**
     * 获取清除按钮的布局参数
     * @return RelativeLayout.LayoutParams 清除按钮的布局参数
     */
    fun getClearParams(): RelativeLayout.LayoutParams {
        return clearParams
    }

    /**
     * 获取关闭按钮的引用
     * @return View 关闭按钮的引用
     */
    fun getCloseButton(): View {
        return closeButton
    }

    /**
     * 获取关闭按钮的布局参数
     * @return RelativeLayout.LayoutParams 关闭按钮的布局参数
     */
    fun getCloseParams(): RelativeLayout.LayoutParams {
        return closeParams
    }

    /**
     * 获取根视图的引用
     * @return View 根视图的引用
     */
    fun getRootView(): View {
        return rootView
    }

    /**
     * 获取返回按钮的引用
     * @return View 返回按钮的引用
     */
    fun getBackButton(): View {
        return backButton
    }
}
