/*
 * Builds a metric line holding a push token plus device and install details, encrypts it and posts
 * it to an API host read from resources. The reply arrives asynchronously and sets the registered
 * flag in ReferrerStore: true only for a successful response, false for an error status or a
 * failed call.
 */
package com.smart.utilitty.clean

import android.content.Context
import android.os.Build
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object PushTokenReporter {

    @JvmStatic
    fun reportPushToken(context: Context, token: String) {
        val feed = StringBuilder()
        // The feed starts with a newline and the metric pair, and each field is then appended as
        // &key=value.
        feed.append("\nmetric=PushToken&value=1")

        val fields = HashMap<String, String>()
        fields["firebasetoken"] = token
        fields["cohort"] = getInstallDate(context)
        fields["type"] = "Token"
        fields["packagename"] = context.packageName
        fields["manufacturer"] = Build.MANUFACTURER
        fields["devicemodel"] = Build.MODEL
        fields["deviceid"] = getAndroidId(context)
        fields["version"] = "2.4"
        fields["AndroidVersion"] = Build.VERSION.RELEASE
        fields["Rdid"] = getAdvertisingId(context)

        val referrer = ReferrerStore.getReferrer()
        fields["referrer"] = referrer
        fields["gclid"] = extractGclid(referrer)

        // HashMap iteration order is unspecified, so the field order in the query may differ
        // between runs.
        for (key in fields.keys) {
            var v: String?
            try {
                v = URLEncoder.encode(fields[key], "utf-8")
            } catch (e: UnsupportedEncodingException) {
                // If UTF-8 encoding throws, the raw value is appended without encoding.
                v = fields[key]
            }

            feed.append("&").append(key).append("=").append(v)
        }

        // The encoded query is encrypted before it is sent
        val encryptor = AesEncryptor(context)
        var output = encryptor.encrypt(feed.toString())
        // A null result from encrypt becomes an empty string, which is still sent.
        if (output == null) output = ""

        val client = ServiceFactory.createService(ApiService::class.java,
                "https://" + context.getString(R.string.api))

        client.sendFeed(output)
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    ReferrerStore.setFcmRegistered(response.isSuccessful)
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    ReferrerStore.setFcmRegistered(false)
                }
            })
    }
}
