/*
 * Keeps the edit history as two stacks: addStep pushes onto the done list and empties the undone
 * list, undo moves the newest done step to the undone list, and redo moves it back. Each call that
 * changes the lists reports to the listener whether each list is non-empty. hasActiveStep records
 * that an active Activatable was added, so the next addStep first switches that earlier step off.
 */
package app.editor.history

import com.vivo.smartshot.utils.LogUtils2
import playback.state.Activatable
import playback.state.EditStep

/**
 * 编辑操作的活动步骤列表
 */
class OperationStepsController {

	private val doneSteps: MutableList<EditStep> = ArrayList()
	private val undoneSteps: MutableList<EditStep> = ArrayList()
	/**
	 * Set only when an added step is an active Activatable, and cleared only by addStep or
	 * release.
	 */
	private var hasActiveStep = false
	private var listener: StepsListener? = null

	fun setListener(listener: StepsListener?) {
		this.listener = listener
	}

	val canUndo: Boolean
		get() = doneSteps.isNotEmpty()

	fun addStep(step: EditStep) {
		if (hasActiveStep) {
			// The Activatable in doneSteps that is currently active is switched off
			// before the new step is added.
			val activeStep = doneSteps.firstOrNull {
				if (it is Activatable && it.isActive) {
					true
				} else false
			}

			if (activeStep != null) {
				(activeStep as Activatable).isActive = false
				hasActiveStep = false
			}
		}
		doneSteps.add(step)
		if (step is Activatable && step.isActive) {
			hasActiveStep = true
		}
		undoneSteps.clear() // 清空可重做步骤
		listener?.onStateChanged(doneSteps.isNotEmpty(), undoneSteps.isNotEmpty())
	}

	fun clearUndone() {
		undoneSteps.clear()
		listener?.onStateChanged(doneSteps.isNotEmpty(), undoneSteps.isNotEmpty())
	}

	fun undo(): EditStep? {
		// On an empty history undo returns null and the listener is not called.
		val undoStep = doneSteps.removeLastOrNull()
		undoStep?.let {
			undoneSteps.add(it)
			listener?.onStateChanged(doneSteps.isNotEmpty(), undoneSteps.isNotEmpty())
		}
		return undoStep
	}

	fun redo(): EditStep? {
		// Redo with nothing undone returns null without notifying the listener.
		val step: EditStep = undoneSteps.removeLastOrNull() ?: return null
		doneSteps.add(step)
		listener?.onStateChanged(doneSteps.isNotEmpty(), undoneSteps.isNotEmpty())
		return step
	}

	fun release() {
		LogUtils2.d("OperationStepsController", "release")
		hasActiveStep = false
		doneSteps.clear()
		undoneSteps.clear()
		listener?.onStateChanged(doneSteps.isNotEmpty(), undoneSteps.isNotEmpty())
	}

	interface StepsListener {
		fun onStateChanged(hasUndo: Boolean, hasRedo: Boolean)
	}

	companion object
}
