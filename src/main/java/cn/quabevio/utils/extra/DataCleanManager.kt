package cn.quabevio.utils.extra

import android.content.Context
import android.os.Environment

import java.io.File
import java.util.Locale

/**
 * Sizes and clears the app's caches and stored settings.
 */
object DataCleanManager {
    fun cleanInternalCache(context: Context) {
        // Only the contents go; the cache folder itself stays.
        deleteChildren(context.cacheDir)
    }

    fun cleanExternalCache(context: Context) {
        // externalCacheDir may be null; deleteChildren then does nothing.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) deleteChildren(context.externalCacheDir)
    }

    /**
     * Empties every preferences file of the app, through SharedPreferences so no cached copy
     * writes the old values back.
     */
    fun cleanSharedPreference(context: Context) {
        // No shared_prefs folder gives null and nothing is cleared. The files stay, emptied;
        // commit writes each one before the next.
        File(context.applicationInfo.dataDir, "shared_prefs").listFiles()?.filter { it.name.endsWith(".xml") }?.forEach {
            context.getSharedPreferences(it.name.removeSuffix(".xml"), Context.MODE_PRIVATE).edit().clear().commit()
        }
    }

    fun getFolderSize(file: File?): Long {
        if (file == null || !file.exists()) return 0
        if (file.isFile) return file.length()
        // A folder that cannot be listed counts as 0.
        return file.listFiles()?.sumOf { getFolderSize(it) } ?: 0
    }

    /**
     * Bytes as text: under 1 KB gives "0K", else KB, MB, GB or TB with two decimals.
     */
    fun getFormatSize(size: Double): String {
        // E.g. 500 gives "0K", 1536 gives "1.50KB" and 1048576 gives "1.00MB". Locale.US keeps "."
        // as the decimal point on every device.
        var value = size / 1024
        if (value < 1) return "0K"
        for (unit in arrayOf("KB", "MB", "GB")) {
            if (value < 1024) return String.format(Locale.US, "%.2f%s", value, unit)
            value /= 1024
        }
        return String.format(Locale.US, "%.2fTB", value)
    }

    private fun deleteChildren(dir: File?) {
        dir?.listFiles()?.forEach { it.deleteRecursively() }
    }
}
