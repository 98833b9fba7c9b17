/*
 * Reads used and total bytes for device storage and for RAM into a Result pair. Storage adds the
 * system partition to external storage when the latter is mounted. RAM comes from the
 * ActivityManager memory snapshot.
 */
package com.smart.utilitty.clean

import android.app.ActivityManager
import android.content.Context
import android.os.Environment
import android.os.StatFs

class DeviceInfo(val context: Context) {

    /**
     * Values compare by both fields, so two snapshots with the same used and total bytes are
     * equal.
     */
    class Result(val bytesUsed: Long, val bytesTotal: Long) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Result) return false
            if (bytesUsed != other.bytesUsed) return false
            if (bytesTotal != other.bytesTotal) return false
            return true
        }

        override fun hashCode(): Int {
            var result = bytesUsed.hashCode()
            result = 31 * result + bytesTotal.hashCode()
            return result
        }

        override fun toString(): String {
            return "DeviceInfoResult(used=$bytesUsed, total=$bytesTotal)"
        }
    }

    companion object {
        @JvmStatic
        fun getStorageInfo(): Result {
            val internal = fromStatFs(StatFs(Environment.getRootDirectory().path))
            // Unmounted external storage counts as zero, so the sum then covers only the system
            // partition.
            val external = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                fromStatFs(StatFs(Environment.getExternalStorageDirectory().path))
            } else {
                Result(0L, 0L)
            }
            return Result(
                internal.bytesUsed + external.bytesUsed,
                internal.bytesTotal + external.bytesTotal
            )
        }

        private fun fromStatFs(statFs: StatFs): Result {
            // Available blocks exclude reserved ones, so reserved space counts as used. For
            // example, 1000 blocks with 250 available at 4096 bytes give 3,072,000 used of
            // 4,096,000.
            val bytesUsed = (statFs.blockCountLong - statFs.availableBlocksLong) * statFs.blockSizeLong
            val bytesTotal = statFs.blockCountLong * statFs.blockSizeLong
            return Result(bytesUsed, bytesTotal)
        }
    }

    fun getMemoryInfo(): Result {
        val memoryInfo = ActivityManager.MemoryInfo()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(memoryInfo)
        // Used RAM is the total minus what the system reports as available. For example, 4,000 MB
        // total with 1,500 MB available gives 2,500 MB used.
        val used = memoryInfo.totalMem - memoryInfo.availMem
        return Result(used, memoryInfo.totalMem)
    }
}
