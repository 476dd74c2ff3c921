package com.server.auditor.ssh.client.synchronization.retrofit

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the REST interfaces of the API server, whose base URL is the "api_server_url" setting
 * (default: the string resource of the same name).
 */
object RetrofitHelper {
    private const val API_SERVER_URL = "api_server_url"

    fun getAuthSyncRestInterface(apiKey: ApiKey): SyncRestInterface =
        authRetrofit(apiKey).create(SyncRestInterface::class.java)

    /** As getAuthSyncRestInterface, but request bodies leave out their null fields. */
    fun getAuthSyncRestInterfaceWithoutSerializeNulls(apiKey: ApiKey): SyncRestInterface =
        authRetrofit(apiKey, GsonBuilder().create()).create(SyncRestInterface::class.java)

    fun getUserRestInterface(apiKey: ApiKey): UserRestInterface =
        authRetrofit(apiKey).create(UserRestInterface::class.java)

    /** The calls made before there is an API key (signed with none). */
    fun getRegularSyncRestInterface(): SyncRestInterface =
        authRetrofit(null).create(SyncRestInterface::class.java)

    fun getLoginRestInterface(): LoginRestInterface =
        authRetrofit(null).create(LoginRestInterface::class.java)

    fun getBaseUrl(): String {
        val defaultUrl = TermiusApplication.getTermiusAppContext().getString(R.string.api_server_url)
        return TermiusStorage.getInstance().sensitiveKeyValueRepository.getString(API_SERVER_URL, defaultUrl)
    }

    private fun authRetrofit(apiKey: ApiKey?, gson: Gson = GsonBuilder().serializeNulls().create()): Retrofit {
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request().newBuilder()
            apiKey?.let { request.header("Authorization", "ApiKey ${it.username}:${it.key}") }
            chain.proceed(request.build())
        }.build()
        return Retrofit.Builder()
            .baseUrl(getBaseUrl())
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }
}
