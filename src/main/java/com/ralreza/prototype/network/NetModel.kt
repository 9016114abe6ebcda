/*
 * POSTs protobuf bytes to server_url plus a path with one shared OkHttp client. It decodes the
 * reply as a Response and gives its code, msg and data to the NetCallback on OkHttp's thread.
 * Transport errors and unreadable bodies go to onFailure; any reply that decodes goes to
 * onSuccess, whatever its code.
 */
package com.ralreza.prototype.network

import android.content.Context
import com.ralreza.news.tianerkx.R
import com.ralreza.prototype.data.proto.ResponseProto
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

class NetModel(context: Context) {

    private val serverUrl = context.getString(R.string.server_url)

    fun request(path: String, bytes: ByteArray?, callback: NetCallback): Cancelable {
        val body = (bytes ?: ByteArray(0)).toRequestBody(PROTOBUF)
        // The path is appended with no separator, so server_url must end in a slash.
        val call = client.newCall(Request.Builder().url(serverUrl + path).post(body).build())
        call.enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException) = callback.onFailure(e)

            override fun onResponse(call: Call, response: Response) {
                val reply = try {
                    // Protobuf's parse error is an IOException, so a garbled body is caught too;
                    // use closes the response either way.
                    response.use { ResponseProto.Response.parseFrom(it.body!!.bytes()) }
                } catch (e: IOException) {
                    callback.onFailure(e)
                    return
                }
                // What onSuccess throws is its own fault, not the request's: it is not onFailure.
                callback.onSuccess(reply.code, reply.msg, reply.data.toByteArray(), null)
            }
        })
        return Cancelable(call::cancel)
    }
}

private val client = OkHttpClient()

private val PROTOBUF = "application/x-protobuf".toMediaType()
