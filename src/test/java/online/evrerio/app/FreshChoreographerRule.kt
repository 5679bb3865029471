package online.evrerio.app

import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.compose.runtime.MonotonicFrameClock
import androidx.compose.ui.platform.AndroidUiDispatcher
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.rules.ExternalResource

/**
 * Compose's process-wide UI dispatchers keep the Choreographer of the first test and "already
 * scheduled" flags whose callbacks Robolectric drops between tests, so a later test would never get
 * idle. This re-binds them to the current test's Choreographer; it is the outermost rule.
 */
class FreshChoreographerRule : ExternalResource() {
    override fun before() {
        val choreographer = Choreographer.getInstance()
        for (context in listOf(AndroidUiDispatcher.Main, AndroidUiDispatcher.CurrentThread)) {
            val dispatcher = context[ContinuationInterceptor] as AndroidUiDispatcher
            set(dispatcher, "choreographer", choreographer)
            set(dispatcher, "handler", Handler(Looper.getMainLooper()))
            set(dispatcher, "scheduledTrampolineDispatch", false)
            set(dispatcher, "scheduledFrameDispatch", false)
            context[MonotonicFrameClock]?.let { set(it, "choreographer", choreographer) }
            dispatcher.dispatch(EmptyCoroutineContext, Runnable {})
            dispatcher.postFrameCallback(Choreographer.FrameCallback {})
        }
    }

    private fun set(target: Any, name: String, value: Any) {
        target.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(target, value)
    }
}
