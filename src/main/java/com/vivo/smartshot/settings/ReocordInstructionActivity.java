/*
 * Shows a scrollable help text under a title bar, choosing one of three texts from two boolean
 * extras. onCreate fills the text and title, and initTitleBar wires the back icon and a key
 * listener on the focused title view. onAttachedToWindow sets a window flag so that the home key
 * is also delivered to that listener. A static field exposes the live instance until it is
 * destroyed.
 */
package com.vivo.smartshot.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.vivo.common.BbkTitleView;
import com.vivo.smartshot.R;
import com.vivo.smartshot.window.WindowHelper;
import com.vivo.smartshot.util.StringUtils;

public class ReocordInstructionActivity extends Activity {
    public static ReocordInstructionActivity instance;

    private TextView content;

    private String titleName;
    private boolean isFunShot;
    private boolean isRectShot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the most recently created instance. Cleared in onDestroy.
        instance = this;

        setContentView(R.layout.record_instruction_layout);

        content = (TextView)findViewById(R.id.content);
        content.setMovementMethod(ScrollingMovementMethod.getInstance());

        Intent i = getIntent();
        // Both extras default to false. The guide fragment's record intent sets neither, so that
        // launch shows the screen-record help.
        isFunShot = i.getBooleanExtra("Is_Fun_Shot", false);
        isRectShot = i.getBooleanExtra("Is_Rect_Shot", false);
        String note = "";
        // isFunShot is checked first, so when both extras are true, the fun-shot help wins.
        if(isFunShot){
            note = getString(R.string.screen_fun_shot_help);
            content.setText(note);
            titleName = getString(R.string.rec_shot);
        } else if (isRectShot) {
            note = getString(R.string.screen_rect_shot_help);
            content.setText(note);
            titleName = getString(R.string.settings_regular_capture);
        } else {
            // The six format arguments fill the placeholders of screen_record_help in order:
            // shortcut controller, app name, screen record, shortcut controller, app name, app
            // name.
            note = getString(R.string.screen_record_help,getString(R.string.str_system_shortcut_controller), getString(R.string.app_name), getString(R.string.screen_record),
                         getString(R.string.str_system_shortcut_controller), getString(R.string.app_name), getString(R.string.app_name));
            content.setText(note);
            titleName = getString(R.string.screen_record);
        }

        initTitleBar();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 添加Android HomeKey相关属性
        WindowHelper.setHomeKeyDispatched(getWindow(),
                WindowManager.LayoutParams.PRIVATE_FLAG_HOMEKEY_DISPATCHED);
    }

    @Override
    protected void onDestroy() {
        // Clears the field only when it still holds this instance. If a newer instance was created
        // before this one was destroyed, the newer one stays reachable.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void initTitleBar() {
        BbkTitleView titleView=(BbkTitleView)findViewById(R.id.virus_setting_title);
        // Every branch in onCreate sets titleName, so the screen_capture fallback appears only if
        // the chosen string resource is empty.
        titleView.setCenterText(StringUtils.isNotEmpty(titleName) ? titleName : getString(R.string.screen_capture));
        titleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        titleView.showLeftButton();
        titleView.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Focus on the title view is needed so key events reach its OnKeyListener.
        titleView.setFocusableInTouchMode(true);
        titleView.requestFocus();

        // Returning true consumes every key the title view receives, for both down and up actions.
        // As a result, the default back handling never runs while the title view has focus.
        titleView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch(keyCode){
                    case KeyEvent.KEYCODE_BACK:
                        finish();
                        break;
                    // This code is delivered here only because onAttachedToWindow set the home-key
                    // dispatch flag. It finishes, then opens the launcher in a new task.
                    case KeyEvent.KEYCODE_HOME:
                        finish();
                        Intent i= new Intent(Intent.ACTION_MAIN, null);
                        i.addCategory(Intent.CATEGORY_HOME);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        startActivity(i);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

}
