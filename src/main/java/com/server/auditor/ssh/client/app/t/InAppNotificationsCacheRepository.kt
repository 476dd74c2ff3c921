/*
 * getCache and saveCache round-trip one CacheItemsState through Gson under a single key, so each
 * save replaces the whole cache.
 */
package com.server.auditor.ssh.client.app.t

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.server.auditor.ssh.client.app.SensitiveKeyValueRepository
import com.server.auditor.ssh.client.app.repositories.notifications.CacheItemsState

/** The in-app notifications last received, kept in the main settings as JSON. */
class InAppNotificationsCacheRepository(
    private val keyValueRepository: SensitiveKeyValueRepository,
    private val jsonConverter: Gson
) {
    sealed class CacheResultState {
        class Success(val data: CacheItemsState) : CacheResultState()
        object Empty : CacheResultState()
    }

    fun getCache(): CacheResultState {
        // When no string is stored, the result is Empty without any parsing.
        val json = keyValueRepository.getString(CACHE, null) ?: return CacheResultState.Empty
        return try {
            CacheResultState.Success(jsonConverter.fromJson(json, CacheItemsState::class.java))
        } catch (e: JsonParseException) {
            // Malformed JSON counts as Empty, the same as no cache, and the bad string stays
            // stored until the next save.
            CacheResultState.Empty
        }
    }

    fun saveCache(state: CacheItemsState) {
        // The state is serialized whole; nothing merges it with what was cached before.
        keyValueRepository.edit().putString(CACHE, jsonConverter.toJson(state)).apply()
    }

    private companion object {
        const val CACHE = "in_app_notifications_cache"
    }
}
