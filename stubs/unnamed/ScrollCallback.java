package unnamed;

/**
 * Stand-in for a scrolling view's scroll callback (the app's name for it).
 */
public interface ScrollCallback {
    void onScrollLimit(int position, int limit, int delta, boolean reachedEnd);

    void onScrollProgress(int position, int total, int delta, int extra);
}
