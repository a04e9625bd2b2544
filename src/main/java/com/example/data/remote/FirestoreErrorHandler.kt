/*
 * Turns a failed Firestore call into a JSON report that pairs the error text, operation type and
 * path with the current Firebase user's identity and providers, logs it at error level, and
 * returns that string.
 */
package com.example.data.remote

import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import org.json.JSONArray
import org.json.JSONObject

fun handleFirestoreError(exception: Exception, operationType: OperationType, path: String?): String {
    val auth = FirebaseAuth.getInstance()
    val currentUser = auth.currentUser

    // With no signed-in user the safe calls yield null, so providerInfo becomes an empty array.
    val providerInfo = currentUser?.providerData?.map {
        JSONObject().apply {
            put("providerId", it.providerId)
            put("email", it.email)
        }
    } ?: emptyList()

    val errInfoJson = JSONObject().apply {
        put("error", exception.message ?: exception.toString())
        put("operationType", operationType.value)
        put("path", path)
        put("authInfo", JSONObject().apply {
            // org.json's put removes a key whose value is null, so a signed-out report omits these
            // fields.
            put("userId", currentUser?.uid)
            put("email", currentUser?.email)
            put("emailVerified", currentUser?.isEmailVerified)
            put("tenantId", currentUser?.tenantId)
            put("providerInfo", JSONArray(providerInfo))
        })
    }

    val errorString = errInfoJson.toString()
    Log.e("FirestoreError", "Firestore Error: $errorString")
    return errorString
}
