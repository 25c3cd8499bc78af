package com.vivo.smartshot.model;

/**
 * One drag of a preview thumbnail: the drag's number within the shot, how long it lasted and its
 * end type ("1" not dropped anywhere, "2" dropped into an app).
 */
public class PreviewDragEventModel {
    private final int count;
    private final long duration;
    private final String type;

    public PreviewDragEventModel(int count, long duration, String type) {
        this.count = count;
        this.duration = duration;
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public long getDuration() {
        return duration;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "PreviewDragEventModel{count=" + count + ", duration=" + duration + ", type=" + type + '}';
    }
}
