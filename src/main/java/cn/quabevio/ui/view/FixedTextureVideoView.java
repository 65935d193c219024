/*
 * Plays one video URI through a MediaPlayer that draws onto this TextureView's surface. openVideo
 * builds a player only once both a URI and a Surface exist, so setVideoURI and
 * onSurfaceTextureAvailable may come in either order. Each openVideo call first releases any
 * earlier player. Preparation is asynchronous: start before the prepared callback only sets a
 * flag, and the callback then starts playback. Destroying the surface texture releases both the
 * player and the Surface. setFixedSize replaces normal measuring with an exact size.
 */
package cn.quabevio.ui.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Video view drawn on a TextureView whose size can be fixed with setFixedSize, so the video fills
 * the given box instead of keeping its own aspect ratio.
 */
public class FixedTextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private int fixedWidth;
    private int fixedHeight;
    private Uri uri;
    private Surface surface;
    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private boolean prepared;
    private boolean startWhenPrepared;

    public FixedTextureVideoView(Context context) {
        this(context, null);
    }

    public FixedTextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedTextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    /**
     * Both sizes must be positive to take effect. A zero or negative value falls back to the
     * normal TextureView measure.
     */
    public void setFixedSize(int width, int height) {
        fixedWidth = width;
        fixedHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixedWidth > 0 && fixedHeight > 0) {
            setMeasuredDimension(fixedWidth, fixedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        openVideo();
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    /**
     * With no player yet, or before preparation completes, the request is remembered and carried
     * out in the prepared callback.
     */
    public void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        } else {
            startWhenPrepared = true;
        }
    }

    private void openVideo() {
        if (uri == null || surface == null) {
            return;
        }
        // Any earlier player is dropped, so only one MediaPlayer holds the surface; this also
        // clears prepared.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
                // A start requested earlier runs here, after the caller's own listener, unless
                // that listener has already started playback.
                if (startWhenPrepared && !mp.isPlaying()) {
                    mp.start();
                }
            }
        });
        try {
            mediaPlayer.setDataSource(getContext(), uri);
            mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.w("FixedTextureVideoView", "cannot open " + uri, e);
            release();
        }
    }

    private void release() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // openVideo returns early without a Surface, so this call retries it for a URI that was
        // set earlier.
        surface = new Surface(surfaceTexture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets TextureView release the SurfaceTexture, since the Surface and the
        // player built on it are already gone.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
