/*
 * Declares an abstract main-thread API that loads an image URL at a maximum size and scale type,
 * returning a cancellable request that reports its URL.
 */
package app.image;

import android.widget.ImageView;

import androidx.annotation.MainThread;

public abstract class ImageLoader {
    @MainThread
    public abstract Request load(String url, Callback callback, int maxWidth, int maxHeight, ImageView.ScaleType scaleType);

    public interface Callback {

    }

    public abstract class Request {
        @MainThread
        public abstract void cancel();

        public abstract String getUrl();
    }
}
