/*
 * Downloads the update APK and starts the package installer on it, clearing the offered update
 * only once that activity is launched. The downloading flag covers the whole attempt and is reset
 * in finally; cancellation is rethrown, and other failures become the error message.
 */
package online.evrerio.app

import android.content.Context

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException

import online.evrerio.app.data.AppUpdateInfo

suspend fun downloadAppUpdate(
    context: Context,
    update: AppUpdateInfo,
    downloadingAppUpdate: MutableState<Boolean>,
    availableAppUpdate: MutableState<AppUpdateInfo?>,
    appUpdateError: MutableState<String?>,
) {
    downloadingAppUpdate.value = true
    try {
        val apk = downloadUpdateApk(context, update)
        context.startActivity(packageInstallerIntent(apk))
        availableAppUpdate.value = null
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        appUpdateError.value = e.message ?: "تعذر تنزيل التحديث. حاول مرة أخرى."
    } finally {
        downloadingAppUpdate.value = false
    }
}
