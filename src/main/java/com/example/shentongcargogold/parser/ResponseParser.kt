package com.example.shentongcargogold.parser

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import okhttp3.Response
import rxhttp.wrapper.parse.Parser
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Unwraps the backend's reply {"code", "msg", "data"}. The data type is read from the subclass's
 * type argument, so callers pass an anonymous subclass; any code but 200 fails with msg.
 */
abstract class ResponseParser<T> : Parser<T> {

    private val mType: Type =
        (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]

    override fun onParse(response: Response): T {
        val body = response.body?.string() ?: throw IOException("HTTP ${response.code}")
        val reply = JsonParser.parseString(body).asJsonObject
        if (reply.get("code")?.asInt != 200) {
            throw IOException(reply.get("msg")?.asString ?: "HTTP ${response.code}")
        }
        val data: JsonElement? = reply.get("data")
        @Suppress("UNCHECKED_CAST")
        return if (mType == String::class.java) {
            (if (data == null || data.isJsonNull) "" else if (data.isJsonPrimitive) data.asString else data.toString()) as T
        } else {
            Gson().fromJson(data, mType)
        }
    }
}
