/*
 * Runs a repeating timeout: after start, a single-thread scheduler fires first after 600 ms and
 * then 100 ms after each previous run ends, and each run posts message 1 to a Handler that calls
 * the listener's onTimeout on that Handler's looper thread. The stopped flag is checked on both
 * threads, so runs after stop are dropped. ready turns false at the first delivered timeout and
 * back to true only in stop, which also drops the executor and any pending messages.
 */
package com.vivo.smartshot.edit.word.handwriting;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 延迟定时器。
 */
public class DelayedTimer {
    // 超时监听器
    private TimerListener listener;
    // 是否停止
    private boolean stopped = false;
    // 是否可用
    private boolean ready = true;
    // 定时器
    private ScheduledExecutorService executor;
    // 消息处理器
    private TimerHandler handler;

    /**
     * 构造定时器
     * @param listener  超时监听器
     */
    public DelayedTimer(TimerListener listener) {
        this.listener = listener;
        // 创建消息处理器
        this.handler = new TimerHandler(this);
    }

    /**
     * 清除超时监听器
     */
    public void clearListener() {
        this.listener = null;
    }

    /**
     * 停止定时器
     */
    public void stop() {
        // Set before pending messages are removed, so a run that already passed its check can
        // still post, but handleMessage then sees stopped and drops it.
        this.stopped = true;
        this.ready = true;
        // 移除待处理的消息
        handler.removeCallbacksAndMessages(null);
        // 关闭定时器
        executor.shutdown();
        executor = null;
    }

    /**
     * 判断当前是否可用
     * @return true表示可用
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * 开始任务定时器
     */
    public void start() {
        stopped = false;
        // 创建执行器
        executor = Executors.newSingleThreadScheduledExecutor();
        // 600ms后，每100ms执行1次
        executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                if (stopped) return;
                // 通过消息处理器发送超时通知
                handler.sendEmptyMessage(1);
            }
        }, 600, 100, TimeUnit.MILLISECONDS);
    }

    // 定时器的回调
    public interface TimerListener {
        void onTimeout();
    }

    // 定时器的处理类
    private static class TimerHandler extends Handler {
        // 使用弱引用对象，避免内存泄露
        private WeakReference owner;

        /**
         * 构造消息处理器
         * @param owner 关联对象
         */
        TimerHandler(DelayedTimer owner) {
            // The weak reference lets the timer be collected while messages are still queued;
            // handleMessage then gets null and returns.
            this.owner = new WeakReference(owner);
        }

        /**
         * 处理超时消息
         * @param msg  {@link Message}
         */
        @Override
        public void handleMessage(Message msg) {
            // 获取定时器引用
            DelayedTimer timer = (DelayedTimer) owner.get();
            if (timer == null) return;
            if (msg.what == 1) {
                if (timer.stopped) return;
                if (timer.listener != null) {
                    // ready only drops while a listener is set; after clearListener, timeouts pass
                    // without changing it.
                    timer.ready = false;
                    // 发送已超时通知
                    timer.listener.onTimeout();
                }
            }
        }
    }
}
