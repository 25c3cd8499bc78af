/*
 * Collects drag event models in insertion order, duplicates included, next to a screen status int
 * that is stored separately from the events.
 */
package app.capture;

import com.vivo.smartshot.model.PreviewDragEventModel;

import java.util.ArrayList;
import java.util.List;

public class PreviewDragEventStore {
    private int mScreenStatus;
    private final List<PreviewDragEventModel> mPreviewDragEventList = new ArrayList<>();

    public void addEvent(PreviewDragEventModel previewDragEventModel) {
        this.mPreviewDragEventList.add(previewDragEventModel);
    }

    public List<PreviewDragEventModel> getEvents() {
        // Hands out the live list rather than a copy, so any change a caller makes alters the
        // store itself.
        return this.mPreviewDragEventList;
    }

    public int getScreenStatus() {
        return this.mScreenStatus;
    }

    public void clearEvents() {
        // Empties the list in place, so lists returned earlier by getEvents become empty too.
        this.mPreviewDragEventList.clear();
    }

    public void setScreenStatus(int screenStatus){
        this.mScreenStatus = screenStatus;
    }

    @Override
    public String toString() {
        return "PreviewDragEvent{" +
                "mScreenStatus=" + mScreenStatus +
                ", mPreviewDragEventList=" + mPreviewDragEventList +
                '}';
    }
}
