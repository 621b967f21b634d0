/*
 * Bridges both SurfaceView and TextureView surface callbacks to a VideoPlayerView, passing the
 * current surface size to onSurfaceSizeChanged and reporting 0 by 0 when the surface goes away. On
 * the TextureView path it wraps the SurfaceTexture in a new Surface, hands it to the view and
 * records it as ownedSurface, then clears the view's surface on destruction. The SurfaceHolder
 * path never calls setSurface and only forwards sizes.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

public final class VideoSurfaceListener implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener {
    public final VideoPlayerView videoView;

    public VideoSurfaceListener(VideoPlayerView videoPlayerView) {
        this.videoView = videoPlayerView;
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        this.videoView.onSurfaceSizeChanged(width, height);
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // A size of 0 by 0 marks that no surface is available.
        this.videoView.onSurfaceSizeChanged(0, 0);
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        VideoPlayerView videoPlayerView = this.videoView;
        videoPlayerView.setSurface(null);
        videoPlayerView.onSurfaceSizeChanged(0, 0);
        // Returning true lets TextureView release the SurfaceTexture on return, since the view's
        // surface was cleared first.
        return true;
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        VideoPlayerView videoPlayerView = this.videoView;
        // setSurface takes a Surface, so the SurfaceTexture is wrapped in one.
        Surface surface = new Surface(surfaceTexture);
        videoPlayerView.setSurface(surface);
        // This listener never releases ownedSurface or clears the field, even on destruction.
        videoPlayerView.ownedSurface = surface;
        videoPlayerView.onSurfaceSizeChanged(width, height);
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        this.videoView.onSurfaceSizeChanged(width, height);
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
