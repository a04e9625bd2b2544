// Stand-in for Firebase Auth (com.google.firebase.auth), which no registry here serves: a plain local
// sign-in service with only the members this app calls. Nobody is signed in until signInWithCredential
// succeeds; a Google credential signs in the account named in its ID token (a JWT: the claims are read,
// the signature is not checked). Every auth state listener hears every change.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

class FirebaseAuth private constructor() {
    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    private val listeners = CopyOnWriteArrayList<AuthStateListener>()

    /**
     * Returns an already completed Task and never contacts a server, unlike Firebase Auth, whose
     * task completes later. getCredential below also drops the access token.
     */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val user = try {
            val payload = credential.idToken!!.split(".")[1]
            val claims = JSONObject(String(java.util.Base64.getUrlDecoder().decode(payload)))
            FirebaseUser(
                uid = claims.getString("sub"),
                displayName = claims.optString("name").ifEmpty { null },
                email = claims.optString("email").ifEmpty { null },
                isEmailVerified = claims.optBoolean("email_verified"),
                providerId = credential.provider
            )
        } catch (e: Exception) {
            return Tasks.forException(FirebaseAuthException("The supplied auth credential is malformed"))
        }
        setUser(user)
        return Tasks.forResult(AuthResult())
    }

    fun signOut() = setUser(null)

    /**
     * Unlike Firebase Auth, which also calls a new listener right away with the current state,
     * this stub calls a listener only on later sign-ins and sign-outs, and on the calling thread.
     */
    fun addAuthStateListener(listener: AuthStateListener) {
        listeners.add(listener)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners.remove(listener)
    }

    private fun setUser(user: FirebaseUser?) {
        currentUser = user
        listeners.forEach { it.onAuthStateChanged(this) }
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()

class FirebaseAuthException(message: String) : Exception(message)

open class AuthCredential(val provider: String, internal val idToken: String?)

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = AuthCredential("google.com", idToken)
}

class AuthResult

interface UserInfo {
    val providerId: String
    val email: String?
}

class FirebaseUser(
    val uid: String,
    val displayName: String?,
    override val email: String?,
    val isEmailVerified: Boolean,
    providerId: String
) : UserInfo {
    override val providerId: String = "firebase"
    val tenantId: String? = null
    val providerData: List<UserInfo> = listOf(this, ProviderUserInfo(providerId, email))
}

private class ProviderUserInfo(override val providerId: String, override val email: String?) : UserInfo
