package net.ixsabex.gs2d;

/**
 * Hands a pair of runnables to one of two GLThread entry points, selected by mode.
 */
public final class GLThreadDispatcher implements Runnable {
    public final int mode;           // 0 = GLThread.invokePrimary, otherwise GLThread.invokeSecondary
    public final Runnable first;
    public final Runnable second;

    public GLThreadDispatcher(Runnable first, Runnable second, int mode) {
        this.mode = mode; this.first = first; this.second = second;
    }

    @Override
    public void run() {
        // Any mode other than 0 selects invokeSecondary; for example, 1 and -1 both do.
        switch (mode) {
            case 0: GS2DGLSurfaceView.GLThread.invokePrimary(first, second); break;
            default: GS2DGLSurfaceView.GLThread.invokeSecondary(first, second); break;
        }
    }
}
