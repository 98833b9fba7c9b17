/*
 * A process-wide store over a private SharedPreferences file. init must run first, because every
 * other method reads the lateinit mAppStorage, which would otherwise throw. On each init until a
 * referrer has been saved, it connects to the Play Install Referrer service. Its listener stores
 * the referrer and marks it saved. The store also keeps a push time, an FCM token and an FCM
 * registration flag.
 */
package com.smart.utilitty.clean

import android.content.Context
import android.content.SharedPreferences
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener

object ReferrerStore {
    private lateinit var mContext: Context
    private lateinit var mAppStorage: SharedPreferences


    /**
     * Returns -1 when no time was ever set.
     */
    fun getPushTime(): Long {
        return mAppStorage.getLong("push", -1L)
    }

    fun setPushTime(newValue: Long) {
        mAppStorage.edit().apply {
            putLong("push", newValue)
            apply()
        }
    }
    fun init(context: Context) {
        mContext = context
        mAppStorage = context.getSharedPreferences(".gratis_storage", Context.MODE_PRIVATE)

        // ref_saved is written only after a successful OK response, so a failed or non-OK
        // connection is retried on the next init.
        if (!mAppStorage.getBoolean("ref_saved", false)) {
            val client = InstallReferrerClient.newBuilder(mContext).build()
            client.startConnection(ReferrerStateListener(client))
        }
    }
    /**
     * A referrer containing "organic" is not stored, but it still sets ref_saved, so getReferrer
     * returns "" for it.
     */
    private fun saveReferrer(referrer: String) {
        if (!referrer.contains("organic")) {
            mAppStorage.edit().apply {
                putString("ref_str", referrer)
                apply()
            }
        }
        mAppStorage.edit().apply {
            putBoolean("ref_saved", true)
            apply()
        }
    }

    /**
     * The argument is stored under fcm_token.
     */
    fun saveFcmToken(referrer: String) {
        mAppStorage.edit().apply {
            putString("fcm_token", referrer)
            apply()
        }
    }
    fun setFcmRegistered(registered: Boolean) {
        mAppStorage.edit()
            .putBoolean("fcm_registered", registered)
            .apply()
    }

    fun isFcmRegistered(): Boolean {
        return mAppStorage.getBoolean("fcm_registered", false)
    }

    /**
     * Returns "" when nothing was stored.
     */
    fun getReferrer(): String {
        return mAppStorage.getString("ref_str", "") ?: ""
    }

    private class ReferrerStateListener(
        private val referrerClient: InstallReferrerClient
    ) : InstallReferrerStateListener {
        override fun onInstallReferrerSetupFinished(code: Int) {
            when (code) {
                InstallReferrerClient.InstallReferrerResponse.OK -> {
                    try {
                        val referrerName = referrerClient.installReferrer.installReferrer
                        saveReferrer(referrerName)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // The connection is closed whether reading succeeded or threw.
                        referrerClient.endConnection()
                    }
                }

                else -> referrerClient.endConnection()
            }
        }

        /**
         * A disconnect is ignored, with no reconnect attempt.
         */
        override fun onInstallReferrerServiceDisconnected() {}
    }
}
