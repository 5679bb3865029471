/*
 * Downloads an update APK from an allowlisted HTTPS host into the app cache, checks its size, and
 * returns it as a FileProvider content URI that packageInstallerIntent can hand to the system
 * installer. The data is written to a .part file first and renamed only after the full download
 * passes its checks. The two permission helpers check the per-app unknown-sources grant, which
 * applies from Android O on, and open its settings screen.
 */
package online.evrerio.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.core.content.FileProvider

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import online.evrerio.app.data.AppUpdateInfo

private const val APK_MIME_TYPE = "application/vnd.android.package-archive"

/**
 * 250 MiB, which is 262,144,000 bytes. It caps both the declared Content-Length and the bytes
 * actually read.
 */
private const val MAX_UPDATE_SIZE_BYTES = 250L * 1024L * 1024L

/**
 * Created on first use and shared. callTimeout limits the whole call, including redirects and the
 * body read, to two minutes, even when each single read stays under 90 seconds.
 */
private val updateHttpClient: OkHttpClient by lazy {
    OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(90, TimeUnit.SECONDS)
        .callTimeout(2, TimeUnit.MINUTES)
        .build()
}

/**
 * Below API 26 the install permission is granted at install time, so this is always true there.
 */
fun canInstallPackagesFromApp(context: Context): Boolean =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.packageManager.canRequestPackageInstalls()

fun installPackagePermissionIntent(context: Context): Intent =
    Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
        data = Uri.parse("package:${context.packageName}")
    }

/**
 * Any failed check throws IOException, so callers must catch it. The work runs on the IO
 * dispatcher.
 */
suspend fun downloadUpdateApk(context: Context, update: AppUpdateInfo): Uri {
    return withContext(Dispatchers.IO) {
        val source = Uri.parse(update.apkUrl)
        // Bad schemes and hosts are rejected before any network access.
        if (source.scheme != "https" || !isAllowedUpdateHost(source.host)) {
            throw IOException("رابط التحديث غير آمن.")
        }

        val updateDirectory = File(context.cacheDir, "updates")
        // mkdirs returns false when the folder already exists, so existence is checked first.
        if (!updateDirectory.exists() && !updateDirectory.mkdirs()) {
            throw IOException("تعذر تجهيز مجلد التحديث.")
        }

        val targetFile = File(updateDirectory, "ultra-store-${update.versionCode}.apk")
        val temporaryFile = File(updateDirectory, "${targetFile.name}.part")
        // Removes any leftover partial file from an earlier interrupted attempt.
        temporaryFile.delete()

        val request = Request.Builder()
            .url(update.apkUrl)
            .get()
            .build()

        updateHttpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw IOException("تعذر تنزيل التحديث (HTTP ${response.code}).")
            }

            // Re-check the final URL, since redirects may have moved the download elsewhere.
            val finalUrl = response.request.url
            // Redirects are followed, so the final host must also pass the allowlist.
            if (!finalUrl.isHttps || !isAllowedUpdateHost(finalUrl.host)) {
                throw IOException("وجهة تنزيل التحديث غير موثوقة.")
            }

            val responseBody = response.body ?: throw IOException("ملف التحديث فارغ.")
            val expectedSize = responseBody.contentLength()
            // contentLength is -1 when the size is unknown. That value passes this check, and the
            // loop alone then bounds the size.
            if (expectedSize == 0L || expectedSize > MAX_UPDATE_SIZE_BYTES) {
                throw IOException("حجم ملف التحديث غير مقبول.")
            }

            var downloadedSize = 0L
            responseBody.byteStream().use { stream ->
                temporaryFile.outputStream().buffered().use { output ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE * 4)
                    while (true) {
                        val read = stream.read(buffer)
                        if (read < 0) break
                        downloadedSize += read
                        // The limit is checked before writing, so no bytes beyond the limit reach
                        // disk.
                        if (downloadedSize > MAX_UPDATE_SIZE_BYTES) {
                            throw IOException("حجم ملف التحديث أكبر من المسموح.")
                        }
                        output.write(buffer, 0, read)
                    }

                    // For example, a declared size of 1000 with only 900 bytes received means the
                    // connection closed early and the download is rejected. When the size is
                    // unknown, only an empty body fails.
                    if (downloadedSize == 0L || (expectedSize > 0L && downloadedSize != expectedSize)) {
                        throw IOException("لم يكتمل تنزيل ملف التحديث.")
                    }
                }
            }
        }

        // An old copy is deleted first, because renameTo can fail when the target already exists.
        if (targetFile.exists() && !targetFile.delete()) {
            throw IOException("تعذر استبدال ملف التحديث السابق.")
        }
        if (!temporaryFile.renameTo(targetFile)) {
            throw IOException("تعذر حفظ ملف التحديث.")
        }

        // Throws IllegalArgumentException if no provider with this authority covers the cache
        // file.
        FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            targetFile
        )
    }
}

fun packageInstallerIntent(updateUri: Uri): Intent = Intent(Intent.ACTION_VIEW).apply {
    setDataAndType(updateUri, APK_MIME_TYPE)
    // This lets the installer read the content URI.
    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
}

/**
 * A null host is rejected. Matching ignores case and is exact, so subdomains are not allowed.
 */
private fun isAllowedUpdateHost(host: String?): Boolean {
    val normalizedHost = host?.lowercase() ?: return false
    return normalizedHost == "cdn.shopify.com" || normalizedHost == "updates.example"
}
