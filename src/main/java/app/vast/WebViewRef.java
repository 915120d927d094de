/*
 * Weak reference to a WebView that does not keep the view alive.
 */
package app.vast;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

public final class WebViewRef extends WeakReference<WebView> {
    public WebViewRef(WebView view) {
        super(view);
    }
}
