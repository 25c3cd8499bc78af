package drag;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.net.Uri;
import android.view.DragEvent;
import android.view.View;

import com.vivo.smartshot.thumbnail.PreviewDragShadowBuilder;
import com.vivo.smartshot.thumbnail.ThumbnailView;

import java.util.function.Consumer;

/**
 * Drag and drop of a saved shot out of its thumbnail into another app. The drag carries the
 * shot's uri with a global read grant; its clip label names the thumbnail type, so each
 * thumbnail only follows its own drags.
 */
public final class DragHelper {
    private static final long FADE_DURATION = 150;

    private DragHelper() {
    }

    public static Animator createShowAnimator(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), 1f);
        animator.setDuration(FADE_DURATION);
        return animator;
    }

    public static Animator createHideAnimator(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), 0f);
        animator.setDuration(FADE_DURATION);
        return animator;
    }

    /**
     * Listens on view for drags of this type: onStarted when one starts, then onEnded or
     * onDropped depending on whether a target took it.
     */
    public static void setupDrag(View view, Consumer<View> onStarted, Consumer<View> onEnded,
                                 Consumer<View> onDropped, String dragType) {
        final boolean[] dragging = new boolean[1];
        view.setOnDragListener((v, event) -> {
            ClipDescription description = event.getClipDescription();
            if (event.getAction() == DragEvent.ACTION_DRAG_ENDED ? !dragging[0]
                    : description == null || description.getLabel() == null
                    || !dragType.contentEquals(description.getLabel())) {
                return false;
            }
            if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
                dragging[0] = true;
                onStarted.accept(v);
            } else if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
                dragging[0] = false;
                if (event.getResult()) {
                    onDropped.accept(v);
                } else {
                    onEnded.accept(v);
                }
            }
            return true;
        });
    }

    public static boolean startDragAndDrop(Context context, View view, String dragType, Uri uri) {
        ClipData clipData = new ClipData(dragType, new String[]{"image/*"}, new ClipData.Item(uri));
        View.DragShadowBuilder shadow = view instanceof ThumbnailView
                ? new PreviewDragShadowBuilder((ThumbnailView) view) : new View.DragShadowBuilder(view);
        return view.startDragAndDrop(clipData, shadow, null,
                View.DRAG_FLAG_GLOBAL | View.DRAG_FLAG_GLOBAL_URI_READ);
    }
}
