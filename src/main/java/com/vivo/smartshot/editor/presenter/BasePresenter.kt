/*
 * Gives editing tools an active flag that enter and exit switch, plus suspend helpers that read a
 * tool's saved width and brush color from preferences on the IO dispatcher.
 */
package com.vivo.smartshot.editor.presenter

import app.accessibility.TouchExploreHelper
import android.content.Context
import com.vivo.smartshot.editor.PaintColor
import app.editor.history.EditLayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import prefs.FensaBexPrefs

/**
 * @desc 工具的基类。
 */
abstract class BasePresenter : EditLayer {
    private var active = false
    protected val isActive: Boolean
        get() = active
    var listener: TouchExploreHelper? = null

    override fun enter() {
        active = true
    }

    override fun exit() {
        active = false
    }

    suspend fun getInitFloat(context: Context, key: String, defValue: Float): Float =
        withContext(Dispatchers.IO) {
            FensaBexPrefs.getFloat2(context, key, defValue)
        }

    suspend fun getInitBrushColor(context: Context, key: String): Int =
        withContext(Dispatchers.IO) {
            // A missing key yields "Red", and a name not found among the tab's paint colors also
            // resolves to Red.
            val colorName = FensaBexPrefs.getString2(context, key, PaintColor.Red.name)
            val paintColor = PaintColor.getByColorName(colorName)
            context.getColor(paintColor.resId)
        }
}
