/*
 * Immutable record of an update's version code, name, APK URL and release notes.
 */
package online.evrerio.app.data

data class AppUpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val releaseNotes: String,
)
