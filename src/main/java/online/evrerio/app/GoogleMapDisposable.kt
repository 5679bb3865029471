/*
 * Cleanup for a disposable effect that owns a WebView: on dispose it stops any loading, then
 * destroys the view.
 */
package online.evrerio.app

import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult

internal class GoogleMapDisposable(
    private val mapView: WebView
) : DisposableEffectResult {
    override fun dispose() {
        mapView.stopLoading()
        mapView.destroy()
    }

}
