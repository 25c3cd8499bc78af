/*
 * Bottom sheet dialog with a text field that stores the cancel, confirm, extra and dismiss
 * callbacks callers hand it and reads back the entered text. As a touch listener it stops the
 * enclosing sheet from taking over gestures that start on the input field, so the field keeps
 * receiving the whole drag.
 */
package app.shot.input;

import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.torviria.widget.sheet.VBottomSheetDialog;
import com.vivo.smartshot.R;

import java.util.ArrayList;

public class InputSheetDialog extends VBottomSheetDialog implements View.OnTouchListener {
    private Context context;
    private EditText inputField;
    private View.OnClickListener cancelListener;
    private DialogInterface.OnDismissListener dismissCallback;
    private View.OnClickListener extraListener;
    private View.OnClickListener confirmListener;

    public InputSheetDialog(Context context) {
        super(context);
        this.context = context;
    }

    public String getInputText() {
        // Falls back to an empty string when the field has no text object, so callers get ""
        // rather than null.
        return this.inputField.getText() != null ? this.inputField.getText().toString() : "";
    }

    public void onCancelled() {
    }

    public void setCancelListener(View.OnClickListener onClickListener) {
        this.cancelListener = onClickListener;
    }

    public void setConfirmListener(View.OnClickListener onClickListener) {
        this.confirmListener = onClickListener;
    }

    public void setExtraListener(View.OnClickListener onClickListener) {
        this.extraListener = onClickListener;
    }

    public void setDismissCallback(DialogInterface.OnDismissListener onDismissListener) {
        this.dismissCallback = onDismissListener;
    }

    public ArrayList getItems() {
        throw null;
    }

    public void onShow() {

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only touches on the view with id input are handled: its parent is told not to intercept
        // for the rest of the gesture, and action 1 (ACTION_UP) gives that control back when the
        // finger lifts.
        if (view.getId() == R.id.input) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
            if (motionEvent.getAction() == 1) {
                view.getParent().requestDisallowInterceptTouchEvent(false);
            }
            // Returning false in both branches leaves the event unconsumed, so the touched view
            // still runs its own touch handling.
            return false;
        }
        return false;
    }
}
