/*
 * Tests the in-app update. The offered version and notes are shown, and the first tap asks for the
 * unknown-sources permission. Once that is granted, the APK is downloaded into the cache and
 * handed to an installer through a FileProvider content URI. downloadUpdateApk is also called
 * directly to check that it rejects unsafe URLs.
 */
package online.evrerio.app

import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.io.IOException
import kotlinx.coroutines.runBlocking
import online.evrerio.app.data.AppUpdateInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode

@RunWith(AndroidJUnit4::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class UpdateTest : AppTest() {
    @Test
    fun updateAsksForThePermissionThenDownloadsToTheInstaller() {
        val scenario = rule.launchHome()
        rule.waitForText("تحديث جديد: 1.1")
        rule.onNodeWithText("تحسينات في السلة وسرعة التحميل.").assertExists()
        rule.onNodeWithText("تحديث").performClick()
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, rule.nextStartedActivity().action)

        val application = RuntimeEnvironment.getApplication()
        shadowOf(application.packageManager).setCanRequestPackageInstalls(true)
        // Moving back through STARTED to RESUMED gives the activity a fresh resume after the
        // grant, before the second tap.
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        rule.onNodeWithText("تحديث").performClick()
        val installer = rule.nextStartedActivity()
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("content://online.evrerio.app.fileprovider/updates/ultra-store-2.apk", installer.dataString)
        val saved = File(application.cacheDir, "updates/ultra-store-2.apk")
        // The download is checked by comparing its length with target/app-resources.ap_.
        assertEquals(File("target/app-resources.ap_").length(), saved.length())
    }

    @Test
    fun onlyHttpsFromAnAllowedHostIsDownloaded() {
        // One URL is plain http and the other is https from another host, and both must fail with
        // the same message.
        for (url in listOf("http://updates.example/a.apk", "https://downloads.example/a.apk")) {
            val update = AppUpdateInfo(2, "1.1", url, "")
            val error = assertThrows(IOException::class.java) {
                runBlocking { downloadUpdateApk(RuntimeEnvironment.getApplication(), update) }
            }
            assertEquals("رابط التحديث غير آمن.", error.message)
        }
    }
}
