package com.server.auditor.ssh.client.synchronization.retrofit

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import retrofit2.Response

/** The server's error body, {"detail": "..."} or {"field": ["..."]}; null when it is no JSON object. */
fun Response<*>.errorJson(gson: Gson = Gson()): JsonObject? = try {
    gson.fromJson(errorBody()?.string(), JsonObject::class.java)
} catch (e: JsonParseException) {
    null
}

/** The first message of an error body, or the HTTP code when it has none. */
fun JsonObject?.firstMessage(code: Int): String {
    val first = this?.entrySet()?.firstOrNull()?.value
    return when {
        first != null && first.isJsonPrimitive -> first.asString
        first != null && first.isJsonArray && first.asJsonArray.size() > 0 -> first.asJsonArray[0].asString
        else -> "HTTP $code"
    }
}

/** The seconds of a Retry-After header, 0 without one. */
fun Response<*>.retryAfter(): Int = headers()["Retry-After"]?.toIntOrNull() ?: 0
