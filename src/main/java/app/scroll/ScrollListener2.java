package app.scroll;

/** Told by BitmapSource when its preview stops growing (stop()), so the display can move the preview on. */
public interface ScrollListener2 {
    void onStop();
}
