/*
 * Changes the account email through the user REST interface and reduces the HTTP outcome to a
 * ChangeEmailResult. changeEmail runs the request on the given dispatcher and classifies thrown
 * exceptions, with IOException becoming NetworkError and the rest becoming UnknownError. A
 * successful response becomes Success. Otherwise parseErrorResponse maps the status code and JSON
 * error fields to a specific result. Parsing is wrapped in the same exception handling, so a
 * malformed error body ends as UnknownError instead of escaping.
 */
package com.server.auditor.ssh.client.repositories.username

import com.server.auditor.ssh.client.app.ApiKeyHolder
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeEmailRequest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response
import java.io.IOException

class ChangeUsernameApiRepo(
    private val restApiClientFactory: ApiKeyHolder,
    private val networkDispatcher: CoroutineDispatcher
) {
    sealed class ChangeEmailResult {
        object Success : ChangeEmailResult()

        /**
         * Error with optional field-specific validation errors.
         * Fields are null if no validation error for that field.
         */
        data class BadRequestError(
            val emailError: String? = null,
            val tokenError: String? = null
        ) : ChangeEmailResult()

        object UnknownError : ChangeEmailResult()
        object NetworkError : ChangeEmailResult()
        object Unauthorized : ChangeEmailResult()
        object OtpRequired : ChangeEmailResult()
        object TokenInvalid : ChangeEmailResult()
    }

    suspend fun changeEmail(
        email: String,
        password: String,
        otpToken: String
    ): ChangeEmailResult {
        // Without a user REST interface there is nothing to call, so UnknownError is returned
        // without contacting the server.
        val sync = restApiClientFactory.getUserRestInterface() ?: return ChangeEmailResult.UnknownError

        val response = try {
            val requestBody = ChangeEmailRequest(email, password, otpToken)
            withContext(networkDispatcher) {
                sync.postUserEmail(requestBody)
            }
        } catch (e: JSONException) {
            return ChangeEmailResult.UnknownError
        } catch (e: IOException) {
            return ChangeEmailResult.NetworkError
        } catch (e: Exception) {
            return ChangeEmailResult.UnknownError
        }

        return try {
            when {
                response.isSuccessful -> ChangeEmailResult.Success
                else -> parseErrorResponse(response)
            }
        } catch (e: JSONException) {
            ChangeEmailResult.UnknownError
        } catch (e: IOException) {
            ChangeEmailResult.NetworkError
        } catch (e: Exception) {
            ChangeEmailResult.UnknownError
        }
    }

    /**
     * Parse API error response body to extract field-specific validation errors.
     */
    private fun parseErrorResponse(response: Response<Void>): ChangeEmailResult {
        return when (response.code()) {
            400 -> {
                val errorBody = response.errorBody()?.string()
                // A null error body is parsed as empty text, and any resulting parse failure
                // surfaces as UnknownError in changeEmail.
                val jsonObject = JSONObject(errorBody ?: "")

                // Each field is read as an array of messages and only the first is kept, while a
                // missing key or empty array leaves it null. For example, {"email": ["taken"]}
                // gives BadRequestError(emailError="taken", tokenError=null).
                val emailError = if (jsonObject.has("email")) {
                    jsonObject.getJSONArray("email").let { array ->
                        if (array.length() > 0) array.getString(0) else null
                    }
                } else null

                val tokenError = if (jsonObject.has("security_token")) {
                    jsonObject.getJSONArray("security_token").let { array ->
                        if (array.length() > 0) array.getString(0) else null
                    }
                } else null

                ChangeEmailResult.BadRequestError(
                    emailError = emailError,
                    tokenError = tokenError
                )
            }
            401 -> {
                ChangeEmailResult.Unauthorized
            }
            // A first otp_token message containing "Token is invalid" gives TokenInvalid. A
            // missing key, an empty array or any other message gives OtpRequired.
            487 -> {
                val errorBody = response.errorBody()?.string()
                val jsonObject = JSONObject(errorBody ?: "")
                if (jsonObject.has("otp_token")) {
                    val otpTokenArray = jsonObject.getJSONArray("otp_token")
                    val otpTokenError = if (otpTokenArray.length() > 0) {
                        otpTokenArray.getString(0)
                    } else null

                    if (otpTokenError != null && otpTokenError.contains("Token is invalid")) {
                        ChangeEmailResult.TokenInvalid
                    } else {
                        ChangeEmailResult.OtpRequired
                    }
                } else {
                    ChangeEmailResult.OtpRequired
                }
            }

            else -> {
                ChangeEmailResult.UnknownError
            }
        }
    }
}
