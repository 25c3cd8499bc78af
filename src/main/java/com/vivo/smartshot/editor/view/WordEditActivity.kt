/*
 * Hosts a full-window editor for one text item. onCreate loads the text, typeface id, color,
 * frame, alignment, direction, fill flag and any saved handwriting blocks from intent extras into
 * previewView. confirmEdit or returnDiyResult then send the edited values back as a RESULT_OK
 * intent. Three tabs switch between the text field with its soft keyboard, the style panel (fonts,
 * colors, direction, alignment, fill) and a handwriting panel run by a HandWritingFragment that is
 * initialised with this activity. A WindowInsetsAnimationCompat callback and a decor-view insets
 * listener size the input container to the IME and switch tabs when the keyboard opens or closes.
 * Shared flags such as diyMode, finishRequested, imeInsetPending and keepKeyboardTabs tie these
 * paths together, so finishing waits for the keyboard to hide before the activity closes.
 */
package com.vivo.smartshot.editor.view

import app.editor.adapter.FontListAdapter
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.SparseBooleanArray
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.brush.PenEditorCallback
import app.brush.StrokeSnapshot
import app.fensabex.util.dimmedColor
import color.ColorItem
import com.torviria.widget.button.VButton
import com.torviria.widget.edittext.VEditText
import com.torviria.widget.recyclerview.VRecyclerView
import com.torviria.widget.tabs.VTabLayout
import com.torviria.widget.tabs.internal.VTabLayoutInternal
import com.vivo.smartshot.R
import com.vivo.smartshot.edit.word.handwriting.CursorShowView
import com.vivo.smartshot.edit.word.handwriting.HandWritingFragment
import com.vivo.smartshot.edit.word.handwriting.HandWritingStorage
import com.vivo.smartshot.editor.bean.WordColor
import com.vivo.smartshot.listener.TalkBackListener
import com.vivo.smartshot.utils.AccessibilityUtils
import com.vivo.smartshot.utils.ThreadPoolUtils
import com.vivo.smartshot.utils.Interpolators
import com.vivo.smartshot.utils.LogUtils2
import com.vivo.smartshot.utils.FensaBexUtil
import com.vivo.smartshot.utils.ToastUtils
import com.vivo.smartshot.utils.NightModeManager
import font.FontItem
import font.FontList
import java.util.Locale

/**
 * Acts as the click listener for the style buttons, the clear button and the fill toggle; as the
 * PenEditorCallback handed to the handwriting controller through init(this); and as the
 * VTabLayoutInternal.i_2 listener whose a method reacts to tab selection.
 */
class WordEditActivity : Activity(),
    View.OnClickListener,
    PenEditorCallback,
    VTabLayoutInternal.i_2 {

    /**
     * Typeface id sent back as extra_typeface_id. It starts from the intent (default 100) and
     * changes only when a picked font has a non-zero id.
     */
    private var typefaceId: Int = 0
    private var fontList: FontList? = null
    private var fontAdapter: FontListAdapter? = null

    private var backgroundMask: View? = null
    private var handwritingContainer: FrameLayout? = null
    private var stylePanel: LinearLayout? = null
    private var inputContainer: FrameLayout? = null
    private var textInput: VEditText? = null
    private var bottomLayout: View? = null
    private var clearButton: VButton? = null
    private var previewView: PreviewTextView? = null
    private var fillToggle: ImageView? = null
    private var handwritingPreview: ImageView? = null
    private var tabLayout: VTabLayout? = null
    private var handwritingController: HandWritingFragment? = null

    private var wordColorAdapter: FrameSelector? = null
    /**
     * True between onResume and onPause. While it is false, onEnd ignores IME results, so a
     * keyboard hidden by pausing does not switch tabs.
     */
    private var resumed: Boolean = false
    /** 当前是否处于手写体下的DIY阶段，即是否显示了手写体图片 */
    private var diyMode: Boolean = false
    /**
     * Fill-background flag. setTextBackground mirrors it to fillToggle and previewView, and it is
     * returned as extra_text_background.
     */
    private var textBackground: Boolean = false
    /**
     * Set by finishEditing. Once set, the IME hide animation fades the window and onEnd calls
     * finish instead of switching tabs.
     */
    private var finishRequested: Boolean = false
    /**
     * Set to R.string.dft_text in onCreate. Text equal to it counts as unchanged in
     * hasChangedText.
     */
    private var originalText: String? = null
    /**
     * Holds the last seen configuration, so updateFrom in onConfigurationChanged returns only the
     * bits that changed since the previous call.
     */
    private val lastConfiguration: Configuration = Configuration()
    private var screenWidthDp: Int = 0
    /**
     * Position of the starting font in fontList, or -1 when no font carries typefaceId.
     */
    private var typefaceIndex: Int = 0
    private lateinit var inputMethodManager: InputMethodManager

    private var directionTab: View? = null
    private var alignStartTab: View? = null
    private var alignEndTab: View? = null
    private var groupOneLayout: LinearLayout? = null
    private var groupTwoLayout: LinearLayout? = null
    /**
     * Direction and alignment buttons that share onClick and have their state drawable dimmed in
     * initViews. writtenWay2 and writtenWay1 choose directions 12 and 11, the ids ending in 1
     * choose alignments 1 to 3, and the plain ids choose alignments 4 to 6.
     */
    private val colorViewIds = intArrayOf(
        R.id.writtenWay2,
        R.id.writtenWay1,
        R.id.alignLeft1,
        R.id.alignCenter1,
        R.id.alignRight1,
        R.id.alignLeft,
        R.id.alignCenter,
        R.id.alignRight
    )
    /**
     * Tab ids in tab-position order. getSelectedWordTab and mapTabToPosition convert between
     * position and id by index into this array.
     */
    private val tabIds = arrayOf(
        WORD_TAB_INDEX_INPUT_TEXT,
        WORD_TAB_INDEX_SELECT_STYLE,
        WORD_TAB_INDEX_HANDWRITING
    )
    /**
     * Becomes true when the first IME show animation ends. From then on the decor insets listener,
     * not onProgress, keeps the input container at the keyboard height.
     */
    private var imeInsetPending: Boolean = false
    private var imeBottom: Int = 0
    /**
     * Set when a user tab switch shows or hides the keyboard, so an IME animation already in
     * flight ends without resizing or switching tabs. onStart clears it for every new IME
     * animation.
     */
    private var imeAnimationCanceled: Boolean = false
    /**
     * Per-tab flag that setTabState sets before a programmatic selection. a reads and clears it,
     * so that selection leaves the keyboard alone, while a user tap (flag absent, read as false)
     * shows or hides the keyboard.
     */
    private val keepKeyboardTabs: SparseBooleanArray = SparseBooleanArray()

    /**
     * Receives font choices from FontListAdapter. The handwriting path goes through onBeforeSelect
     * and ordinary fonts go through onFontSelected.
     */
    private val fontListener: FontListAdapter.OnFontSelectListener = object : FontListAdapter.OnFontSelectListener {

        // Entering handwriting is refused with a toast once the user has typed real text. For
        // example, text "Hi" shows the toast, while empty text or the default placeholder is
        // cleared and switchToHandwriting runs.
        override fun onBeforeSelect() {
            val currentText = textInput?.text
            LogUtils2.debug(TAG, "clickDiyFont: currentText $currentText")
            if (hasChangedText(currentText)) {
                val msg: String = getString(R.string.dialog_text_changed_to_diy)
                ToastUtils.show(applicationContext, msg)
            } else {
                textInput?.setText(null)
                switchToHandwriting()
            }
        }

        // Fonts whose typeface id is 0 change neither typefaceId nor the preview typeface, so they
        // never reach the result.
        override fun onFontSelected(position: Int) {
            LogUtils2.debug(TAG, "createNewFontWord: $position")
            val fontItem = fontList?.getFonts()?.get(position) ?: return
            if (fontItem.getTypefaceId() != 0) {
                typefaceId = fontItem.getTypefaceId()
                previewView?.setTypeface(fontItem.getTypeface())
            }
        }
    }

    /**
     * Shows only the panel that belongs to the selected tab. Unless the selection came from
     * setTabState, it then opens the keyboard for the text tab and closes it for the style and
     * handwriting tabs. A null tab does nothing.
     */
    override fun a(var1: VTabLayoutInternal.l_2?) {
        if (var1 == null) {
            return
        }
        val tabId = tabIds[var1.i()]
        // The flag is cleared as soon as it is read, so it only covers the one selection it was
        // set for.
        val keepKeyboard = keepKeyboardTabs.get(tabId)
        keepKeyboardTabs.put(tabId, false)
        LogUtils2.debug(TAG, "onTabSelected: tabId $tabId keepKeyBoard $keepKeyboard")

        when (tabId) {
            WORD_TAB_INDEX_INPUT_TEXT -> {
                stylePanel?.visibility = View.GONE
                handwritingContainer?.visibility = View.GONE
            }
            WORD_TAB_INDEX_SELECT_STYLE -> {
                stylePanel?.visibility = View.VISIBLE
                handwritingContainer?.visibility = View.GONE
            }
            WORD_TAB_INDEX_HANDWRITING -> {
                handwritingContainer?.visibility = View.VISIBLE
                stylePanel?.visibility = View.GONE
            }
        }

        if (!keepKeyboard) {
            // 标记已切换，忽略本次IME动画结束时的布局处理
            imeAnimationCanceled = true
            when (tabId) {
                WORD_TAB_INDEX_INPUT_TEXT -> {
                    setKeyboardVisible(true)
                }
                WORD_TAB_INDEX_SELECT_STYLE,
                WORD_TAB_INDEX_HANDWRITING -> {
                    setKeyboardVisible(false)
                }
            }
        }
    }

    override fun b(var1: VTabLayoutInternal.l_2?) {}

    override fun d(var1: VTabLayoutInternal.l_2?) {}

    /**
     * Pen enable requests are routed into the fill-background state through setTextBackground.
     */
    override fun setPenEnabled(enabled: Boolean) {
        setTextBackground(enabled)
    }

    override fun getWordColor2(): WordColor? {
        return previewView?.wordColor
    }

    override fun setEraserMode(z: Boolean) {
        LogUtils2.debug(TAG, "handwritingChange: $z")
    }

    override fun isEraserMode(): Boolean {
        return textBackground
    }

    /**
     * A color chosen during handwriting updates both the color list selection (by colorId) and the
     * preview.
     */
    override fun setWordColor3(color: WordColor) {
        wordColorAdapter?.selectPosition(color.colorId)
        previewView?.setWordColor(color)
        previewView?.invalidate()
    }

    /**
     * Runs when handwriting ends. It restores the style bottom layout, tears down the controller
     * and takes the preview out of handwriting mode. A snapshot with a parent switches to showing
     * the DIY image; a null or parentless snapshot leaves DIY through resetDiyState.
     */
    override fun setSnapshot(snapshot: StrokeSnapshot?) {
        bottomLayout?.visibility = View.VISIBLE
        handwritingController?.onDestroy()
        previewView?.setHandWriting(false)
        if (snapshot != null && snapshot.getParent() != null) {
            setHandwritingActive(true)
            // Renders the preview's handwriting into a bitmap sized like handwritingPreview. That
            // image then stands in for the text field, which goes INVISIBLE so its space in the
            // layout is kept.
            val bitmap = Bitmap.createBitmap(
                handwritingPreview?.width ?: 0,
                handwritingPreview?.height ?: 0,
                Bitmap.Config.ARGB_4444,
            )
            previewView?.drawHandWriting(Canvas(bitmap))
            handwritingPreview?.setImageBitmap(bitmap)
            handwritingPreview?.visibility = View.VISIBLE
            textInput?.visibility = View.INVISIBLE
            clearButton?.visibility = View.VISIBLE
            // While the DIY image is shown, the text and style tabs get a TapListener as their
            // touch listener. resetDiyState puts the plain handling back.
            setAllTabsTouchEnabled(false)

            // Highlights the first font of type 4. If there is none, the current selection stays.
            val fonts = fontList?.getFonts() ?: ArrayList<FontItem>()
            val index = fonts.indexOfFirst { it.getType() == 4 }
            if (index != -1) {
                fontAdapter?.updateSelectedIndex(index, 1)
            }
        } else {
            setHandwritingActive(false)
            resetDiyState()
        }
    }

    /**
     * An open handwriting bottom layout is closed first. Otherwise finishing starts with whatever
     * result was last set; without a setResult call, an Activity returns RESULT_CANCELED.
     */
    override fun onBackPressed() {
        LogUtils2.debug(TAG, "onBackPressed")
        if (handwritingController?.isBottomLayoutShowing() == true) {
            handwritingController?.close()
            return
        }
        finishEditing()
    }

    override fun onClick(view: View) {
        val v = view
        val viewId = v.id
        // Buttons map to alignment values 1 to 6 and direction values 11 and 12. These are the
        // same numbers previewView stores and the result intent returns.
        when (viewId) {
            R.id.alignRight -> {
                setAlignment(6)
            }
            R.id.alignRight1 -> {
                setAlignment(3)
            }
            R.id.writtenWay1 -> {
                setDirection2(11)
            }
            R.id.alignCenter1 -> {
                setAlignment(2)
            }
            R.id.alignLeft1 -> {
                setAlignment(1)
            }
            R.id.alignLeft -> {
                setAlignment(4)
            }
            R.id.writtenWay2 -> {
                setDirection2(12)
            }
            R.id.alignCenter -> {
                setAlignment(5)
            }
            // In DIY mode, clear drops the image and handwriting content and leaves DIY. Otherwise
            // it empties the text, and the first text watcher then hides the clear button.
            R.id.clearMask -> {
                if (handwritingPreview?.visibility == View.VISIBLE) {
                    handwritingPreview?.setImageDrawable(null)
                    previewView?.clearContent()
                    setHandwritingActive(false)
                    resetDiyState()
                } else if (textInput?.visibility == View.VISIBLE) {
                    textInput?.setText("")
                }
            }
            // Flips the fill background and refreshes the toggle's accessibility state to match.
            R.id.toggle_fill -> {
                setTextBackground(!textBackground)
                AccessibilityUtils.setButtonAccessibility(fillToggle)
            }
        }
    }

    override fun onConfigurationChanged(config: Configuration) {
        super.onConfigurationChanged(config)
        val smallestScreenWidthDp = config.smallestScreenWidthDp
        if (smallestScreenWidthDp != this.screenWidthDp) {
            this.screenWidthDp = smallestScreenWidthDp
            LogUtils2.debug(TAG, "smallestScreenWidthDpChanged: " + config.smallestScreenWidthDp)
        }
        // updateFrom returns a mask of the fields that changed. Bit 512 is the uiMode change bit
        // (ActivityInfo.CONFIG_UI_MODE), which closes the editor. An orientation change only moves
        // the cursor to the end of the text.
        val deltas: Int = this.lastConfiguration.updateFrom(config)
        if ((512 and deltas) == 512) {
            LogUtils2.debug(TAG, "onConfigurationChanged: uiMode " + config.uiMode)
            finish()
        } else if ((deltas and ActivityInfo.CONFIG_ORIENTATION) != 0) {
            LogUtils2.debug(TAG, "onConfigurationChanged: orientation " + config.orientation)
            textInput?.setSelection(textInput?.text?.length ?: 0)
        }
    }

    /**
     * Order matters here. Extras go into previewView, and diyMode is derived, before initViews,
     * because initViews reads the preview color and diyMode. Tabs must exist before setSelectTab
     * picks the starting tab.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils2.debug(TAG, "onCreate: $this")
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.mw_edit)
        // Defaults when extras are absent: typeface 100, frame 1, align 2, direction 11, no fill
        // and no DIY.
        val srcText = intent?.getStringExtra("extra_text")
        val intent = intent ?: Intent()
        if (FensaBexUtil.isWideColorGamutSupported()) {
            window.colorMode = ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT
        }
        textBackground = intent.getBooleanExtra("extra_text_background", false)
        typefaceId = intent.getIntExtra("extra_typeface_id", 100)
        screenWidthDp = resources.configuration.smallestScreenWidthDp
        LogUtils2.debug(TAG, "smallestScreenWidthDp: $screenWidthDp")

        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val cursorShowView = findViewById<CursorShowView>(R.id.cursorShowView)!!
        cursorShowView.visibility = View.GONE
        previewView = findViewById(R.id.previewView)
        previewView?.setCursorShowView(cursorShowView)
        previewView?.setFrame(intent.getIntExtra("extra_text_frame", 1))
        previewView?.setText(srcText ?: "")
        val wordColor: WordColor? = intent.getParcelableExtra("extra_word_color")
        if (wordColor != null) {
            previewView?.setWordColor(wordColor)
        }
        previewView?.setFillColor(textBackground)
        previewView?.setAlign(intent.getIntExtra("extra_text_align", 2))
        previewView?.setDirection(intent.getIntExtra("extra_text_direction", 11))
        previewView?.setDIY(intent.getBooleanExtra("extra_is_diy", false))
        // Saved handwriting blocks are restored only when extra_is_diy is true. diyMode then
        // mirrors the preview's DIY flag.
        if (previewView?.isDIYMode() == true) {
            val handWritingStorageList: ArrayList<HandWritingStorage>? =
                intent.getParcelableArrayListExtra("extra_inout_hand_writing_list")
            if (handWritingStorageList != null) {
                previewView?.setDIYData(handWritingStorageList)
            }
        }
        diyMode = previewView?.isDIYMode() ?: false
        originalText = getString(R.string.dft_text)
        lastConfiguration.updateFrom(resources.configuration)
        clearButton = findViewById(R.id.clearMask)
        textInput = findViewById(R.id.text_input)

        // This watcher is added before setText(srcText), so the initial text also reaches the
        // preview and sets the clear button's visibility. For example, a null or empty srcText
        // leaves the clear button INVISIBLE.
        textInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                previewView?.setText(s.toString())
                if (TextUtils.isEmpty(s.toString())) {
                    clearButton?.visibility = View.INVISIBLE
                } else {
                    clearButton?.visibility = View.VISIBLE
                }
            }
        })

        textInput?.setText(srcText)
        textInput?.highlightColor = (textInput?.highlightColor ?: 0).dimmedColor()
        // The confirm button disables itself so a second tap cannot start another confirm. Only a
        // failed DIY save re-enables it, through enableConfirmButton.
        findViewById<ImageView>(R.id.confirm)!!.setOnClickListener { view ->
            view.isEnabled = false
            confirmEdit()
        }
        // A tap on the root panel outside the editor behaves like back.
        findViewById<View>(R.id.root_panel)!!.setOnClickListener { onBackPressed() }
        initViews()
        setupWindowInsets()
        refreshFrameState()

        // Falls back to the last font in the list when no font matches the incoming typefaceId.
        val fontList = FontList(this)
        val typefaceItem = fontList.getFonts().firstOrNull { it.getTypefaceId() == typefaceId }
            ?: fontList.getFonts().last()
        previewView?.setTypeface(typefaceItem.getTypeface())
        typefaceIndex = fontList.getFonts().indexOfFirst { it.getTypefaceId() == typefaceId }
        this.fontList = fontList
        fontAdapter = FontListAdapter(this, fontListener, fontList)
        val recyclerView: VRecyclerView = findViewById(R.id.fontRecyclerView)!!
        val itemWidth = recyclerView.resources.getDimensionPixelSize(R.dimen.font_item_width)
        // Three-column grid whose width is exactly three item widths; for example, a 100 px item
        // width gives a 300 px list.
        recyclerView.layoutParams.width = itemWidth * 3
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = fontAdapter
        fontAdapter?.updateSelectedIndex(typefaceIndex, 1)
        // Keeps the adapter's compact mode in step with edits. This watcher is registered after
        // setText, so the next line sets compact mode once for the starting text.
        textInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                fontAdapter?.setCompactMode(hasChangedText(s))
            }
        })
        fontAdapter?.setCompactMode(hasChangedText(textInput?.text))
        // DIY starts on the handwriting tab (position 2), otherwise on the text tab. On the text
        // tab the whole text is selected after layout through post.
        tabLayout?.setSelectTab(if (diyMode) 2 else 0)
        if (!diyMode) {
            textInput?.post { textInput?.selectAll() }
        }
        // The preview starts transparent. The animator started in initViews then sets its alpha on
        // every frame up to 1.
        previewView?.setAlpha(0.0f)
        // With TalkBack on, the clear button is announced as a Button and focus moves to the text
        // field after 500 ms.
        if (TalkBackListener.isTalkBackEnabled()) {
            ViewCompat.setAccessibilityDelegate(clearButton!!, object : AccessibilityDelegateCompat() {
                override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    info.className = Button::class.java.name
                }
            })
            AccessibilityUtils.postFocusDelayed(textInput, 500L)
        }
    }

    /**
     * Detaches the IME animation callback from inputContainer and tears down the handwriting
     * controller.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtils2.debug(TAG, "onDestroy: $this")
        ViewCompat.setWindowInsetsAnimationCallback(inputContainer!!, null)
        handwritingController?.onDestroy()
    }

    /**
     * Hiding the keyboard here, with resumed already false, makes onEnd skip its tab switch.
     */
    override fun onPause() {
        super.onPause()
        LogUtils2.debug(TAG, "onPause")
        resumed = false
        setKeyboardVisible(false)
    }

    /**
     * Reopens the keyboard 200 ms later, but only when the text tab is selected.
     */
    override fun onResume() {
        super.onResume()
        LogUtils2.debug(TAG, "onResume: mCurrWordTab = ${getSelectedWordTab()}")
        resumed = true
        if (getSelectedWordTab() == WORD_TAB_INDEX_INPUT_TEXT) {
            textInput?.postDelayed({ setKeyboardVisible(true) }, KEYBOARD_SHOW_DELAY_MS)
        }
    }

    /**
     * Keeps exactly one of the alignment 1 to 3 buttons selected by moving the selected state, and
     * its accessibility state, from the old button to the target. Re-selecting the current button
     * does nothing. selectVerticalAlignTab and selectDirectionTab follow the same pattern.
     */
    private fun selectAlignTab(target: View) {
        if (target == alignStartTab) {
            return
        }
        alignStartTab?.isSelected = false
        AccessibilityUtils.setSelectedState(alignStartTab, false)
        target.isSelected = true
        AccessibilityUtils.setSelectedState(target, true)
        alignStartTab = target
    }

    private fun selectVerticalAlignTab(target: View) {
        if (target == alignEndTab) {
            return
        }
        alignEndTab?.isSelected = false
        AccessibilityUtils.setSelectedState(alignEndTab, false)
        target.isSelected = true
        AccessibilityUtils.setSelectedState(target, true)
        alignEndTab = target
    }

    /**
     * Starts a fresh handwriting session and hides the bottom layout while writing. Direction 12
     * is reset to 11 with align 2 directly on previewView before writing starts.
     */
    private fun resetHandwriting() {
        handwritingController?.clearCanvas()
        handwritingController?.show()
        handwritingController?.startWriting()
        bottomLayout?.visibility = View.INVISIBLE
        if (previewView?.direction == 12) {
            previewView?.setDirection(11)
            previewView?.setAlign(2)
        }
        previewView?.setHandWriting(true)
    }

    /**
     * The single place where the fill flag, the toggle's selected state and the preview fill are
     * kept in sync.
     */
    private fun setTextBackground(enabled: Boolean) {
        textBackground = enabled
        fillToggle?.isSelected = enabled
        previewView?.setFillColor(enabled)
        previewView?.invalidate()
    }

    /**
     * For example, null, "" and the dft_text placeholder all give false, while "Hi" gives true.
     */
    private fun hasChangedText(text: CharSequence?): Boolean {
        if (text == null) {
            return false
        }
        return text.isNotEmpty() && text.toString() != originalText
    }

    /**
     * Edge-to-edge drawing means the IME inset must be handled here. The animation callback
     * resizes during keyboard motion, and the listener below tracks later inset changes.
     */
    private fun setupWindowInsets() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setImeAnimationCallback(imeAnimationCallback)
        // Only after imeInsetPending is set, with the IME visible and a non-zero bottom inset,
        // does the container height follow the inset. The insets are returned unchanged.
        window.decorView.setOnApplyWindowInsetsListener { view, insets ->
            if (imeInsetPending && isImeVisible()) {
                val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
                if (imeInsets.bottom > 0) {
                    LogUtils2.debug(TAG, "applyImeInset: ${imeInsets.bottom}")
                    setInputAreaHeight(imeInsets.bottom, false)
                }
            }
            insets
        }
    }

    /**
     * Binds views, sizes the color area, wires the direction and alignment buttons, the fill
     * toggle and the tabs, creates the handwriting controller and starts the open animation.
     */
    private fun initViews() {
        // bind UI references
        backgroundMask = findViewById(R.id.bg_mask)
        handwritingContainer = findViewById(R.id.handwriting)
        handwritingContainer?.visibility = View.GONE
        stylePanel = findViewById(R.id.bottomLayout)
        stylePanel?.visibility = View.GONE
        inputContainer = findViewById(R.id.content)
        inputContainer?.let { NightModeManager.getInstance().clearViewNightMode(it) }
        bottomLayout = findViewById(R.id.bl1)
        bottomLayout?.let { NightModeManager.getInstance().clearViewNightMode(it) }
        bottomLayout?.visibility = View.INVISIBLE
        handwritingContainer?.visibility = View.GONE
        val colorList = findViewById<RecyclerView>(R.id.word_color_list)
        val fl1 = findViewById<View>(R.id.fragment)!!
        val layoutParams: ViewGroup.LayoutParams = fl1.layoutParams
        val isPhone: Boolean
        // Tablets get a separate color-area width, and isPhone is passed on to FrameSelector.
        if (FensaBexUtil.isTablet()) {
            layoutParams.width = resources.getDimensionPixelSize(R.dimen.word_color_layout_width_tablet)
            isPhone = false
        } else {
            layoutParams.width = resources.getDimensionPixelSize(R.dimen.word_color_layout_width_default)
            isPhone = true
        }
        wordColorAdapter = FrameSelector(this.applicationContext, colorList, isPhone)
        // A picked color goes straight to the preview. The initial selection comes from the
        // preview's current colorId.
        wordColorAdapter?.setSelectListener { item -> applyWordColor(this, item) }
        previewView?.wordColor?.let { wordColorAdapter?.selectPosition(it.colorId) }
        clearButton?.setOnClickListener(this)
        groupOneLayout = findViewById(R.id.writtenWay2AndAlign2)
        groupTwoLayout = findViewById(R.id.writtenWay1AndAlign1)
        // Each button gets the click listener. When its background is a two-state
        // StateListDrawable, the first state drawable, if it is a GradientDrawable, is set to
        // alpha 128 of 255, roughly half opacity.
        colorViewIds
            .map { findViewById<View>(it)!! }
            .forEach { item ->
                item.setOnClickListener(this)
                val background = item.background
                if (background is StateListDrawable) {
                    if (background.stateCount == 2) {
                        val selectedDrawable = background.getStateDrawable(0)
                        if (selectedDrawable is GradientDrawable) {
                            selectedDrawable.alpha = 128
                        }
                    }
                }
            }
        // Initial selection covers writtenWay1, alignCenter1 and alignCenter, which match values
        // 11, 2 and 5. refreshFrameState later moves the selection to the preview's real values.
        directionTab = findViewById(R.id.writtenWay1)
        alignStartTab = findViewById(R.id.alignCenter1)
        alignEndTab = findViewById(R.id.alignCenter)
        directionTab?.isSelected = true
        alignStartTab?.isSelected = true
        alignEndTab?.isSelected = true
        AccessibilityUtils.setSelectedState(directionTab, true)
        AccessibilityUtils.setSelectedState(alignStartTab, true)
        AccessibilityUtils.setSelectedState(alignEndTab, true)
        fillToggle = findViewById(R.id.toggle_fill)
        // The fill toggle uses a separate image when the default locale language is zh.
        if ("zh" == Locale.getDefault().language) {
            fillToggle?.setImageResource(R.drawable.toggle_fill_background_zh)
        } else {
            fillToggle?.setImageResource(R.drawable.toggle_fill_background_en)
        }
        fillToggle?.setOnClickListener(this)
        fillToggle?.isSelected = textBackground
        AccessibilityUtils.setButtonAccessibility(fillToggle)
        // Tabs are added in the same order as tabIds, so a tab's position equals its id.
        tabLayout = findViewById(R.id.tab_layout)
        tabLayout?.setMoveType(1)
        tabLayout?.X(true)
        tabLayout?.setScroll(false)
        for (tabText in arrayOf(
            getString(R.string.word_option_tab_input_text),
            getString(R.string.word_option_tab_select_style),
            getString(R.string.word_option_tab_handwriting_style)
        )) {
            tabLayout?.Y0(tabText)
        }
        tabLayout?.B(this)
        handwritingPreview = findViewById(R.id.handwriting_preview)
        // The HandWritingFragment is used as a plain object bound to previewView. When DIY is
        // active at start, the input area takes its default height and handwriting begins
        // immediately.
        handwritingController = HandWritingFragment().apply {
            setPreviewTextView(previewView)
        }
        handwritingController?.init(this)
        if (diyMode) {
            setInputAreaHeight(getInputAreaDefaultHeight(), true)
            resetHandwriting()
        }
        startHandwritingAnimation()
    }

    /**
     * Wraps the ColorItem in a WordColor and redraws the preview.
     */
    private fun applyWordColor(activity: WordEditActivity, item: ColorItem) {
        activity.previewView?.setWordColor(WordColor(item))
        activity.previewView?.invalidate()
    }

    // 仅 frame 为 1 时可切换书写方向
    private fun refreshFrameState() {
        val view = findViewById<View>(R.id.writtenWay2)!!
        view.isEnabled = previewView?.frame == 1
        // Any frame other than 1 forces direction 11, which also forces an alignment in the 1 to 3
        // range.
        if (previewView?.frame != 1) {
            setDirection2(11)
            return
        }
        setDirection2(previewView!!.direction)
    }

    /**
     * A 300 ms eased animation moves the mask alpha from 0 to 153 and the preview alpha from 0 to
     * 1 together.
     */
    private fun startHandwritingAnimation() {
        ValueAnimator.ofObject(
            TypeEvaluator<Pair<Int, Float>> { fraction, startValue, endValue ->
                evaluatePair(fraction, startValue, endValue)
            },
            Pair(0, 0.0f),
            Pair(153, 1.0f),
        ).apply {
            duration = 300L
            interpolator = Interpolators.getEaseInterpolator()
            addUpdateListener {
                applyBackgroundFrame(this@WordEditActivity, it)
            }
        }.start()
    }

    /**
     * Interpolates both parts of the pair linearly. For example, fraction 0.5 gives (76, 0.5),
     * because 153 × 0.5 = 76.5 is truncated by toInt.
     */
    private fun evaluatePair(fraction: Float, start: Pair<Int, Float>, end: Pair<Int, Float>): Pair<Int, Float> {
        val intValue = (start.first + (end.first - start.first) * fraction).toInt()
        val floatValue = start.second + (end.second - start.second) * fraction
        return Pair(intValue, floatValue)
    }

    private fun applyBackgroundFrame(activity: WordEditActivity, anim: ValueAnimator) {
        // The animator was built only with Pair<Int, Float> values, so this unchecked cast matches
        // them.
        val pair = anim.animatedValue as Pair<Int, Float>
        activity.backgroundMask?.setBackgroundColor(Color.argb(pair.first, 0, 0, 0))
        activity.previewView?.alpha = pair.second
    }

    /**
     * With no IME inset, the activity finishes at once with the exit animation. Otherwise the
     * keyboard is hidden, and the IME callback fades the window in onProgress and calls finish in
     * onEnd.
     */
    private fun finishEditing() {
        finishRequested = true
        val windowInsets = windowManager.currentWindowMetrics.windowInsets
        val bottom = windowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom
        if (bottom == 0) {
            finish()
            overridePendingTransition(0, R.anim.word_edit_exit)
        } else {
            setKeyboardVisible(false)
        }
    }

    /**
     * Turns on DIY in the preview and opens a fresh handwriting session.
     */
    private fun switchToHandwriting() {
        LogUtils2.debug(TAG, "clickWriteByHandTab")
        previewView?.setDIY(true)
        previewView?.invalidate()
        resetHandwriting()
    }

    /**
     * DIY content must be saved to a file first, so that path runs on the single-thread pool.
     * Plain text is returned at once with the text, layout, fill, color and typeface values.
     */
    private fun confirmEdit() {
        if (diyMode) {
            ThreadPoolUtils.getSingleThreadPool().execute(Runnable { saveDiyAndConfirm(this) })
            return
        }
        val result = Intent().apply {
            putExtra("extra_is_diy", false)
            putExtra("extra_text", textInput?.text.toString())
            putExtra("extra_text_align", previewView!!.align)
            putExtra("extra_text_direction", previewView!!.direction)
            putExtra("extra_text_background", textBackground)
            putExtra("extra_word_color", previewView?.wordColor)
            putExtra("extra_typeface_id", typefaceId)
        }
        setResult(Activity.RESULT_OK, result)
        finishEditing()
    }

    /**
     * Runs on the pool thread, so previewView.save() stays off the UI thread. Both outcomes hop
     * back through runOnUiThread before touching views.
     */
    private fun saveDiyAndConfirm(activity: WordEditActivity) {
        val filePath = previewView?.save()
        LogUtils2.debug(TAG, "complete: save diy $filePath")
        if (filePath == null) {
            LogUtils2.debug(TAG, "complete: filePath is null")
            activity.runOnUiThread { enableConfirmButton(activity) }
        } else {
            activity.runOnUiThread { confirmDiyPath(activity, filePath) }
        }
    }

    /**
     * Used after a failed save so the user can tap confirm again.
     */
    private fun enableConfirmButton(activity: WordEditActivity) {
        activity.findViewById<View>(R.id.confirm)!!.isEnabled = true
    }

    private fun confirmDiyPath(activity: WordEditActivity, exportedPath: String) {
        activity.returnDiyResult(exportedPath)
    }

    /**
     * Walks the handwriting blocks from headHandWriting through getParent(). Each block's
     * visibility, lock state and file path are stored in order, so onCreate can restore them via
     * setDIYData.
     */
    private fun returnDiyResult(exportedPath: String) {
        val result = Intent().apply {
            putExtra("extra_is_diy", true)
            putExtra("extra_text_background", textBackground)
            putExtra("extra_word_color", previewView?.wordColor)
            putExtra("extra_out_hand_writing_full", exportedPath)
            putExtra("extra_text_align", previewView!!.align)
            putExtra("extra_text_direction", previewView!!.direction)
            val storageList = mutableListOf<HandWritingStorage>()
            var currentBlock = previewView?.headHandWriting
            while (currentBlock != null) {
                val block = HandWritingStorage()
                block.setVisible(currentBlock.isVisible())
                block.setWriting(currentBlock.isLocked())
                block.setPath(currentBlock.getFilePath())
                storageList.add(block)
                // Stops when a block has no parent, so the list runs from the head block to the
                // last block in the chain.
                currentBlock = currentBlock.getParent() ?: break
            }
            putParcelableArrayListExtra("extra_inout_hand_writing_list", ArrayList(storageList))
        }
        setResult(Activity.RESULT_OK, result)
        finishEditing()
    }

    /**
     * Height, in pixels, given to the input area when the editor opens in DIY mode without a
     * keyboard.
     */
    private fun getInputAreaDefaultHeight(): Int {
        return resources.getDimensionPixelSize(R.dimen.word_config_input_area_default_height)
    }

    /**
     * A missing tabLayout counts as position 0, which maps to the text tab.
     */
    private fun getSelectedWordTab(): Int {
        return tabIds[tabLayout?.getSelectedTabPosition() ?: 0]
    }

    /**
     * Converts a tab id to its position and fetches that tab from the layout.
     */
    private fun getTabAt(tabIndex: Int): VTabLayoutInternal.l_2? {
        return tabLayout?.g0(mapTabToPosition(tabIndex))
    }

    /**
     * DISPATCH_MODE_STOP keeps these insets animations from being dispatched to inputContainer's
     * children.
     */
    private val imeAnimationCallback: WindowInsetsAnimationCompat.Callback = object : WindowInsetsAnimationCompat.Callback(WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_STOP) {
        override fun onStart(
            insets: WindowInsetsAnimationCompat,
            animation: WindowInsetsAnimationCompat.BoundsCompat
        ): WindowInsetsAnimationCompat.BoundsCompat {
            // Animations that do not involve the IME are passed through untouched.
            if (!isImeInsetType(insets.typeMask)) {
                return super.onStart(insets, animation)
            }
            LogUtils2.debug(TAG, "ime animation start, layoutVis ${bottomLayout?.visibility} isImeVisible ${isImeVisible()}")
            // The bottom layout is made visible but fully transparent, so onProgress can fade it
            // in as the keyboard rises.
            if (bottomLayout?.visibility != View.VISIBLE) {
                bottomLayout?.visibility = View.VISIBLE
                bottomLayout?.alpha = 0.0f
            }
            imeAnimationCanceled = false
            return super.onStart(insets, animation)
        }

        // Until the first show animation completes, each frame sets the container to the IME
        // bottom and eases the bottom layout in by the animation fraction. While hiding for
        // finish, the window alpha eases toward 0 and the container shrinks with the IME, but only
        // while it is still taller than the current inset.
        override fun onProgress(insets: WindowInsetsCompat, imeAnimations: MutableList<WindowInsetsAnimationCompat>): WindowInsetsCompat {
            val animation = imeAnimations.firstOrNull { animation -> isImeInsetType(animation.typeMask) } ?: return insets
            val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
            val layoutParams = inputContainer?.layoutParams
            if (isImeVisible()) {
                if (!imeInsetPending) {
                    bottomLayout?.alpha = Interpolators.getEaseInterpolator().getInterpolation(animation.fraction)
                    setInputAreaHeight(imeInsets.bottom, false)
                }
            } else if (finishRequested && layoutParams != null && layoutParams.height > imeInsets.bottom) {
                val alpha = 1.0f - Interpolators.getEaseInterpolator().getInterpolation(animation.fraction)
                val windowLayoutParams = window.decorView.layoutParams
                if (windowLayoutParams != null && windowLayoutParams is WindowManager.LayoutParams) {
                    windowLayoutParams.alpha = alpha
                    windowManager.updateViewLayout(window.decorView, windowLayoutParams)
                }
                setInputAreaHeight(imeInsets.bottom, false)
            }
            return insets
        }

        // finish is checked before the IME type filter, so any insets animation that ends after
        // finishRequested closes the activity. The cancel and pause checks then drop results that
        // are no longer wanted.
        override fun onEnd(animation: WindowInsetsAnimationCompat) {
            super.onEnd(animation)
            if (finishRequested) {
                LogUtils2.debug(TAG, "finish edit word")
                finish()
            }
            if (!isImeInsetType(animation.typeMask)) {
                return
            }
            if (imeAnimationCanceled) {
                LogUtils2.debug(TAG, "ime animation end, canceled")
                imeAnimationCanceled = false
                return
            } else if (!resumed) {
                LogUtils2.debug(TAG, "ignore ime bottom for pause")
                return
            }
            val imeBottomInsets = windowManager.currentWindowMetrics.windowInsets.getInsets(WindowInsetsCompat.Type.ime())
            val isImeVisible = isImeVisible()
            LogUtils2.debug(TAG, "ime animation end, bottom: ${imeBottomInsets.bottom} isImeVisible: $isImeVisible")
            // After a show, imeInsetPending hands height tracking to the insets listener and the
            // tab is forced to text through setTabState, so the keyboard is not toggled again.
            // After a hide on the text tab when not finishing, bottomLayout alpha is forced to 1
            // and the style tab is selected.
            imeBottom = imeBottomInsets.bottom
            if (isImeVisible) {
                imeInsetPending = true
                setInputAreaHeight(imeBottomInsets.bottom, true)
                if (getSelectedWordTab() != WORD_TAB_INDEX_INPUT_TEXT) {
                    setTabState(WORD_TAB_INDEX_INPUT_TEXT)
                }
            } else if (getSelectedWordTab() == WORD_TAB_INDEX_INPUT_TEXT && !finishRequested) {
                if ((bottomLayout?.alpha ?: 0.0f) < 1.0f) {
                    LogUtils2.debug(TAG, "Warning: bottomLayout alpha < 1.0 and visibility ${bottomLayout?.visibility}")
                    bottomLayout?.alpha = 1.0f
                }
                setTabState(WORD_TAB_INDEX_SELECT_STYLE)
            }
        }
    }

    /**
     * True only when every IME bit is set in the mask. For example, ime combined with
     * navigationBars gives true, and navigationBars alone gives false.
     */
    private fun isImeInsetType(typeMask: Int): Boolean {
        return (WindowInsetsCompat.Type.ime() and typeMask) == WindowInsetsCompat.Type.ime()
    }

    private fun isImeVisible(): Boolean {
        return windowManager.currentWindowMetrics.windowInsets.isVisible(WindowInsetsCompat.Type.ime())
    }

    /**
     * showSoftInput works on the focused view, so focus is requested first. Hiding goes through
     * the text field's window token.
     */
    private fun setKeyboardVisible(visible: Boolean) {
        val imm = inputMethodManager
        if (visible) {
            textInput?.requestFocus()
            imm.showSoftInput(textInput, 0)
        } else {
            imm.hideSoftInputFromWindow(textInput?.windowToken, 0)
        }
    }

    /**
     * Returns -1 for an id that is not in tabIds.
     */
    private fun mapTabToPosition(tabIndex: Int): Int {
        return tabIds.indexOf(tabIndex)
    }

    private fun selectDirectionTab(target: View) {
        if (target == directionTab) {
            return
        }
        directionTab?.isSelected = false
        AccessibilityUtils.setSelectedState(directionTab, false)
        target.isSelected = true
        AccessibilityUtils.setSelectedState(target, true)
        directionTab = target
    }

    /**
     * Values 1 to 3 select within the first alignment group and 4 to 6 within the second. Any
     * other value selects no button. The preview is updated and redrawn only when the value
     * actually changes.
     */
    private fun setAlignment(align: Int) {
        when (align) {
            1 -> selectAlignTab(findViewById(R.id.alignLeft1)!!)
            2 -> selectAlignTab(findViewById(R.id.alignCenter1)!!)
            3 -> selectAlignTab(findViewById(R.id.alignRight1)!!)
            4 -> selectVerticalAlignTab(findViewById(R.id.alignLeft)!!)
            5 -> selectVerticalAlignTab(findViewById(R.id.alignCenter)!!)
            6 -> selectVerticalAlignTab(findViewById(R.id.alignRight)!!)
        }
        if (previewView?.align != align) {
            previewView?.setAlign(align)
            previewView?.invalidate()
        }
    }

    /**
     * Shows the alignment group that belongs to the direction and keeps the current alignment if
     * it fits that group. For example, switching to 11 with align 5 sets align 2, while switching
     * to 12 with align 4 keeps 4. Alignment is applied before the direction is stored.
     */
    private fun setDirection2(direction: Int) {
        when (direction) {
            11 -> {
                selectDirectionTab(findViewById(R.id.writtenWay1)!!)
                groupOneLayout?.visibility = View.GONE
                groupTwoLayout?.visibility = View.VISIBLE
                val firstGroupAligns = listOf(1, 2, 3)
                if (firstGroupAligns.contains(previewView?.align)) {
                    setAlignment(previewView!!.align)
                } else {
                    setAlignment(2)
                }
            }

            12 -> {
                selectDirectionTab(findViewById(R.id.writtenWay2)!!)
                groupOneLayout?.visibility = View.VISIBLE
                groupTwoLayout?.visibility = View.GONE
                val secondGroupAligns = listOf(4, 5, 6)
                if (secondGroupAligns.contains(previewView?.align)) {
                    setAlignment(previewView!!.align)
                } else {
                    setAlignment(5)
                }
            }
        }
        if (previewView?.direction != direction) {
            previewView?.setDirection(direction)
            previewView?.invalidate()
        }
    }

    /**
     * Programmatic selection. The flag makes a leave the keyboard as it is for this one selection.
     */
    private fun setTabState(tabIndex: Int) {
        LogUtils2.debug(TAG, "setTabState: $tabIndex")
        keepKeyboardTabs.put(tabIndex, true)
        tabLayout?.setSelectTab(mapTabToPosition(tabIndex))
    }

    /**
     * Removing the touch listener restores default touch handling, while a TapListener replaces
     * it.
     */
    private fun setTabTouchEnabled(tabIndex: Int, enabled: Boolean) {
        getTabAt(tabIndex)?.let { tab ->
            if (enabled) {
                tab.i.setOnTouchListener(null)
            } else {
                tab.i.setOnTouchListener(TapListener(applicationContext))
            }
        }
    }

    /**
     * Only the text and style tabs are affected; the handwriting tab stays touchable.
     */
    private fun setAllTabsTouchEnabled(enabled: Boolean) {
        setTabTouchEnabled(WORD_TAB_INDEX_INPUT_TEXT, enabled)
        setTabTouchEnabled(WORD_TAB_INDEX_SELECT_STYLE, enabled)
    }

    /**
     * diyMode decides which path confirmEdit takes, and the font adapter is locked while it is
     * true.
     */
    private fun setHandwritingActive(active: Boolean) {
        diyMode = active
        fontAdapter?.setLocked(active)
    }

    /**
     * saveHeight only controls logging. The height in pixels is applied to inputContainer's layout
     * params.
     */
    private fun setInputAreaHeight(height: Int, saveHeight: Boolean) {
        if (saveHeight) {
            LogUtils2.debug(TAG, "setInputAreaHeight: $height")
        }
        val layoutParams = inputContainer?.layoutParams
        layoutParams?.height = height
        inputContainer?.layoutParams = layoutParams
    }

    /**
     * The callback is attached to inputContainer, which must already be bound; onDestroy detaches
     * it again.
     */
    private fun setImeAnimationCallback(callback: WindowInsetsAnimationCompat.Callback) {
        ViewCompat.setWindowInsetsAnimationCallback(inputContainer!!, callback)
    }

    /**
     * Returns to text editing. It drops the DIY image, shows an emptied text field, clears the
     * preview's DIY flag and unlocks the tabs. diyMode itself is changed by the callers through
     * setHandwritingActive.
     */
    fun resetDiyState() {
        handwritingPreview?.setImageDrawable(null)
        handwritingPreview?.visibility = View.INVISIBLE
        textInput?.visibility = View.VISIBLE
        textInput?.getText()?.clear()
        clearButton?.visibility = View.INVISIBLE
        previewView?.setDIY(false)
        previewView?.invalidate()
        setAllTabsTouchEnabled(true)

        // Reselects the font that matches typefaceId, undoing the type-4 highlight set in
        // setSnapshot.
        val fonts = fontList?.getFonts() ?: ArrayList<FontItem>()
        val index = fonts.indexOfFirst { it.getTypefaceId() == typefaceId }
        if (index != -1) {
            fontAdapter?.updateSelectedIndex(index, 1)
        }
    }

    companion object {
        private const val TAG = "WordEditActivity"

        // 标签页 id，与标签页位置一一对应
        private const val WORD_TAB_INDEX_INPUT_TEXT = 0
        private const val WORD_TAB_INDEX_SELECT_STYLE = 1
        private const val WORD_TAB_INDEX_HANDWRITING = 2

        /**
         * Delay before onResume reopens the keyboard on the text tab.
         */
        private const val KEYBOARD_SHOW_DELAY_MS = 200L
    }

}
