/*
 * Mutable holder for a single auto-scroll start or stop event, printable through toString.
 */
package com.vivo.smartshotsdk.rennebex.model;

public final class AutoScrollEvent {
    /**
     * Set by the constructor and replaceable through setEvent; nothing here checks it for null.
     */
    private AUTO_SCROLL_EVENT event;

    public enum AUTO_SCROLL_EVENT {
        /**
         * 在开始自动滚动时触发
         */
        AUTO_SCROLL_START(1),
        /**
         * 在停止自动滚动时触发
         */
        AUTO_SCROLL_STOP(2);

        AUTO_SCROLL_EVENT(int value) {}
    }

    public AutoScrollEvent(AUTO_SCROLL_EVENT evt) {
        event = evt;
    }

    public AUTO_SCROLL_EVENT getEvent() {
        return event;
    }

    public void setEvent(AUTO_SCROLL_EVENT event) {
        this.event = event;
    }

    @Override
    public String toString() {
        return "AutoScrollEvent{" +
                "event=" + event +
                '}';
    }
}
