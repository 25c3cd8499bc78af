// Stand-in for com.torviria.widget.vgearseekbar.VProgressSeekbarCompat, the slider of the vendor
// UI-component library (absent here; a/b/c are obfuscated names, the ones the code uses). It is a
// FrameLayout holding an android.widget.SeekBar: progress goes to and from the SeekBar, its changes go to
// the OnSeekBarChangeListener, and the talkback callback gives the spoken state of a progress value. The switches
// a/b/c and the vendor style flags only change the vendor's drawing; they are kept, not drawn. Only the
// members the code calls are here.
package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

public class VProgressSeekbarCompat extends FrameLayout {
    private final SeekBar seekBar;
    private OnSeekBarChangeListener changeListener;
    private SeekbarTalkbackCallback talkbackCallback;
    private ToastListener toastListener;
    private boolean styleA;
    private boolean styleB;
    private boolean styleC;
    private boolean vigourStyle;
    private boolean followSystemColor = true;

    public VProgressSeekbarCompat(Context context) {
        this(context, null);
    }

    public VProgressSeekbarCompat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VProgressSeekbarCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        seekBar = new SeekBar(context);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                updateStateDescription();
                if (changeListener != null) {
                    changeListener.b(VProgressSeekbarCompat.this, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (changeListener != null) {
                    changeListener.a(VProgressSeekbarCompat.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (changeListener != null) {
                    changeListener.c(VProgressSeekbarCompat.this);
                }
            }
        });
    }

    public SeekBar getProgressBar() {
        return seekBar;
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        changeListener = listener;
    }

    public void setSeekbarTalkbackCallback(SeekbarTalkbackCallback callback) {
        talkbackCallback = callback;
        updateStateDescription();
    }

    public void setToastListener(ToastListener listener) {
        toastListener = listener;
    }

    public void setVigourStyle(boolean vigourStyle) {
        this.vigourStyle = vigourStyle;
    }

    public void setFollowSystemCallback(boolean followSystemColor) {
        this.followSystemColor = followSystemColor;
    }

    public void a(boolean enabled) {
        styleA = enabled;
    }

    public void b(boolean enabled) {
        styleB = enabled;
    }

    public void c(boolean enabled) {
        styleC = enabled;
    }

    private void updateStateDescription() {
        if (talkbackCallback != null) {
            seekBar.setStateDescription(talkbackCallback.getText(seekBar.getProgress()));
        }
    }

    /** Told when a drag starts (a), the progress changes (b) and a drag ends (c). */
    public interface OnSeekBarChangeListener {
        void a(VProgressSeekbarCompat seekbar);

        void b(VProgressSeekbarCompat seekbar, int progress, boolean fromUser);

        void c(VProgressSeekbarCompat seekbar);
    }

    /** The spoken state of a progress value. */
    public interface SeekbarTalkbackCallback {
        String getText(int progress);
    }

    /** The text of the value bubble shown while dragging. */
    public interface ToastListener {
        String getText(int value);
    }
}
