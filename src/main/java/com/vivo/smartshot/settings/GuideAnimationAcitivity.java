/*
 * Plays an animated guide for one capture mode, chosen by the int extra "Tag_Guide_Animation",
 * then reveals a confirm button. onCreate picks the title, drawable and text. onResume starts the
 * frame animation and schedules ANIMATION_END for when it nearly finishes. animationHandler serves
 * both that message and a delayed exit notice. When the activity is not opened from settings, it
 * listens for close-system-dialogs broadcasts to react to recents and home, stops LassoService on
 * those exits and on back, records a first-entry flag on confirm, and posts a GuideStateEvent
 * through EventBus 280 ms after destruction.
 */
package com.vivo.smartshot.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.common.BbkTitleView;
import com.vivo.smartshot.R;
import com.vivo.smartshot.event.GuideStateEvent;
import prefs.FensaBexPrefs;
import com.vivo.smartshot.util.DeviceUtils;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.util.ViewHelper;
import com.vivo.smartshot.ui.CutController;
import com.vivo.smartshot.ui.FensaBexApp;
import com.vivo.smartshot.ui.service.LassoService;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class GuideAnimationAcitivity extends Activity   implements View.OnClickListener{

    private AnimationDrawable animationDrawable;
    /**
     * Replaced with the newest instance in each onCreate. Because the reference is weak, it does
     * not keep a destroyed activity alive.
     */
    public static WeakReference<GuideAnimationAcitivity> instanceRef=new WeakReference<>(null);

    private static final String TAG="GuideAnimationAcitivity";

    private ImageView animationView;
    private Button knowButton;
    /**
     * Defaults to true when the extra is absent. It decides whether the back button appears,
     * whether the broadcast receiver is registered, and whether the service is stopped and an exit
     * event is sent.
     */
    private boolean fromSettings;

    /**
     * Reset in onCreate. It is set by the recents and home handlers and carried in
     * GuideStateEvent.
     */
    private boolean exitRequested; //标识是否是由于recent／home键退出

    /**
     * The branches below map 100 to lasso, 101 to daub, 102 to pattern/rec shot and 103 to rect
     * shot.
     */
    private int guideType;

    /**
     * Set only by onClick on the non-settings path, and consumed once in onDestroy.
     */
    private boolean shouldNotifyExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceRef=new WeakReference<>(this);
        // The activity itself serves as the context for service intents and preference writes.
        appContext = this;
        exitRequested=false;

        mRoot = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.smart_guide_animation, null);
        setContentView(mRoot);
        animationView=(ImageView )findViewById(R.id.animationIV);
        ViewHelper.adjustView(animationView);
        mTextView = (TextView) findViewById(R.id.tv_funny_screen_shot_guide);
        // The navigation bar height is read here but applied only when the navigation mode check
        // below passes.
        createButtonBottomOffset=DeviceUtils.getNavigationBarHeight(this);
        knowButton=(Button)findViewById(R.id.i_know);
        knowButton.setOnClickListener(this);

        Intent intent=getIntent();
        String title;
        if(intent!=null){
            // Falls back to 100, the lasso guide, when the extra is missing.
            guideType = intent.getIntExtra("Tag_Guide_Animation",100);
            fromSettings=intent.getBooleanExtra("Tag_Guide_Ani_By_Settings",true);
        }

        // Unlike the drawable chain, this chain has a catch-all branch. Type 103, and any
        // unexpected value, gets the rect_shot title.
        if(guideType == 100){
            title = getResources().getString(R.string.lasso_shot);
        }else if (guideType == 102) {
            title = getResources().getString(R.string.rec_shot);
        } else if (guideType == 101) {
            title = getResources().getString(R.string.daub_shot);
        } else {
            title = getResources().getString(R.string.rect_shot);
        }

        BbkTitleView titleView=(BbkTitleView)findViewById(R.id.virus_setting_title);
        titleView.setCenterText(title);

        FensaBexApp myApp = FensaBexApp.getInstance();
        // From settings, the back icon routes to onClick, which then only finishes. Otherwise, the
        // rect guide resets the app's guide state before setGuideType records the type.
        if (fromSettings){
            titleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
            titleView.showLeftButton();
            titleView.setLeftButtonClickListener(this);
        }else {
            if (guideType == 103) {
                myApp.resetGuideState();
            }
        }
        myApp.setGuideType(guideType);

        LogUtils2.info(TAG,"FensaBexUtil.screenSizeMode(this.getApplicationContext() : "
                + DeviceUtils.getScreenSizeMode(getApplicationContext()));


        // Each drawable must be an AnimationDrawable, because onResume casts the ImageView's
        // drawable to that type.
        if(guideType==100){
            animationView.setImageResource(R.drawable.lasso_guide);
            mTextView.setText(getResources().getString(R.string.lasso_guide));
        } else if(guideType==101){
            animationView.setImageResource(R.drawable.paint_guide);
            mTextView.setText(getResources().getString(R.string.daub_guide));
        } else if (guideType == 102) {
            animationView.setImageResource(R.drawable.pattern_guide);
            mTextView.setText(getResources().getString(R.string.pattern_guide));
        } else if (guideType == 103) {
            animationView.setImageResource(R.drawable.rect_guide);
            mTextView.setText(getResources().getString(R.string.str_rect_guide));
        }

        // 增加button距离下方虚拟导航键盘的间距
        if(DeviceUtils.getNavigationMode(getApplicationContext()) == 3) {
            applyButtonMargin(knowButton, createButtonBottomOffset);
        }

        // Registration is recorded by clearing receiverUnregistered, so onDestroy unregisters only
        // what was registered.
        if(!isFromSettings()){
            IntentFilter filter=new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(menuEventReceiver,filter);
            receiverUnregistered=false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sums the frame durations to schedule the end. For example, 20 frames of 100 ms give 2000
        // ms, so ANIMATION_END fires at 1950 ms, just before the last frame ends. Each resume
        // restarts the animation and reschedules the message.
        animationDrawable = (AnimationDrawable) animationView.getDrawable();
        int duration = 0;
        for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
            duration += animationDrawable.getDuration(i);
        }
        animationDrawable.start();
        animationHandler.sendEmptyMessageDelayed(ANIMATION_END, duration-50);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (animationDrawable != null) {
            animationDrawable.stop();
            animationDrawable = null;
            // The pending ANIMATION_END is cleared only while the animation is still running;
            // other queued messages and runnables, such as a delayed finish, stay queued.
            animationHandler.removeMessages(ANIMATION_END);
        }
    }

    private static final int ANIMATION_END=200;
    private static final int NOTIFY_EXIT_DELAY=201;
    /**
     * Receives ANIMATION_END, NOTIFY_EXIT_DELAY and the runnable from finishDelayed.
     * NOTIFY_EXIT_DELAY is sent from onDestroy, so it is handled after the activity is gone.
     */
    private Handler animationHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(msg.what==ANIMATION_END){
                if (animationDrawable != null) {
                    animationDrawable.stop();
                    animationDrawable=null;
                }

                // Shown only after the animation, so the user confirms once the guide has played.
                knowButton.setVisibility(View.VISIBLE);
            }else if(msg.what==NOTIFY_EXIT_DELAY){
                // fromSettings is always false inside this branch, so the event always reports it
                // as false.
                if(!fromSettings) {
                    EventBus.getDefault().post(new GuideStateEvent(fromSettings, exitRequested));
                }
            }
        }
    };

    private TextView mTextView;
    private int createButtonBottomOffset;

    private RelativeLayout mRoot;

    /**
     * 调整按钮和下方导航虚拟键的间距
     * @param view
     * @param bottomControlOffset
     */
    private void applyButtonMargin(View view, int bottomControlOffset) {
        // Adds the layout dimen to the navigation bar height. For example, 144 px plus 60 px gives
        // a 204 px bottom margin. The start, top and end margins are kept. This runs in onCreate
        // before the first layout pass, so the new margin is applied without an explicit relayout.
        int realOffset = bottomControlOffset +
                getResources().getDimensionPixelSize(R.dimen.lasso_shot_btn_magin_bottom);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.setMargins(lp.getMarginStart(), lp.topMargin, lp.getMarginEnd(), realOffset);
    }
    /**
     * Starts true, so unregistering without a prior registration does nothing. This also stops a
     * second unregisterReceiver call, which Android rejects with an exception.
     */
    private boolean receiverUnregistered=true;
    private void unregisterMenuBroadcast(){
        if(!receiverUnregistered) {
            LogUtils2.info(TAG," unregisterMenuBroadcast");
            receiverUnregistered=true;
            unregisterReceiver(menuEventReceiver);
        }
    }
    private BroadcastReceiver menuEventReceiver=new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The reason extra of ACTION_CLOSE_SYSTEM_DIALOGS is compared case-insensitively. Any
            // other reason is ignored.
            String reason=intent.getStringExtra("reason");
            LogUtils2.info(TAG," mMenuEventReceiver onReceive, reason = "+reason);

            if("recentapps".equalsIgnoreCase(reason)){
                if(!fromSettings){
                    stopLassoService();
                }
                // 延时关闭页面
                exitRequested=true;
                // Finishes 150 ms later through animationHandler instead of right away.
                finishDelayed(150);
            } else if("homekey".equalsIgnoreCase(reason)){
                goHome();
            }
        }
    };

    private Context appContext;

    /**
     * Stops LassoService only outside settings, and prints any failure rather than throwing. It
     * then finishes and starts the home launcher. finish only schedules teardown, so startActivity
     * still works afterwards.
     */
    private void goHome(){
        if(!fromSettings){
            Intent serviceIntent = new Intent(appContext, LassoService.class);
            try {
                stopService(serviceIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        exitRequested=true;
        finish();
        Intent i= new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_HOME);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        // Handles both the confirm button and the title's back button. Clicks from a view with the
        // title's id skip the bookkeeping. On the non-settings path, this re-enables
        // CutController, stores the first-entry flag for the current type as false, and arms the
        // exit notice. The activity finishes in every case.
        if(!isFromSettings() && R.id.virus_setting_title != v.getId()) {

            if(CutController.instance != null){
                CutController.instance.setEnabled(true);
            }

            if (guideType == 100) {
                FensaBexPrefs.putBoolean(appContext, "key_first_enter_lasso_shot", false);
            } else if (guideType == 101) {
                FensaBexPrefs.putBoolean(appContext, "key_first_enter_daub_shot", false);
            }else if (guideType == 102) {
                FensaBexPrefs.putBoolean(appContext, "key_first_enter_pattern_shot", false);
            } else if (guideType == 103) {
                FensaBexPrefs.putBoolean(appContext, "key_first_enter_rect_shot", false);
            }
            shouldNotifyExit = true;

        }
        this.finish();
    }

    @Override
    public void onBackPressed() {
        LogUtils2.info(TAG,"onBackPressed: ");
        // Stops the service before the default back handling finishes the activity.
        if(!fromSettings) {
            stopLassoService();
        }
        super.onBackPressed();
    }

    /**
     * Exceptions from stopService are logged and not rethrown.
     */
    public void stopLassoService(){
        LogUtils2.info(TAG,"stopLassoService: ");
        Intent i=new Intent(appContext,LassoService.class);
        try {

            stopService(i);
        } catch (Exception e) {
            LogUtils2.error(TAG,"stopLassoService: Exception = "+e);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters first, while the receiver is still valid.
        unregisterMenuBroadcast();

        if (animationDrawable != null) {
            animationDrawable.stop();
            animationDrawable=null;
        }

        animationView=null;
        System.gc();//提醒系统垃圾回收，释放内存
        // The exit event goes out only when onClick armed shouldNotifyExit. Exits through recents,
        // home or back without a confirm click send nothing.
        if(shouldNotifyExit && !fromSettings) {
            animationHandler.sendEmptyMessageDelayed(NOTIFY_EXIT_DELAY, 280);
            shouldNotifyExit=false;
        }
        super.onDestroy();
    }

    /**
     * Does nothing when opened from settings. It finishes without arming shouldNotifyExit, so no
     * exit event follows.
     */
    public void dismissGuide(){
        if(!fromSettings){
            if(CutController.instance != null){
                CutController.instance.setEnabled(true);
            }
            finish();
        }
    }

    /**
     * The runnable is posted, not sent as a message. onPause removes only ANIMATION_END, so this
     * runnable survives a pause.
     */
    private void finishDelayed(int delay){
        animationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        },delay);
    }

    public boolean isFromSettings() {
        return fromSettings;
    }
}
