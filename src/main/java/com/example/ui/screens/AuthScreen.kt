/*
 * Signs the player in with Google through Credential Manager and then Firebase Auth, or lets them
 * continue as a guest. On entering composition a LaunchedEffect tries one silent request with
 * authorised accounts and calls onAuthSuccess only if both steps succeed. The button runs up to
 * three credential requests in turn, moving on only when no credential exists; the first
 * credential obtained is exchanged for a Firebase session and its paired helper calls
 * onAuthSuccess. Cancellation and errors show a toast and then also call onAuthSuccess. signOut is
 * the reverse path.
 */
package com.example.ui.screens

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialOption
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.NoCredentialException
import com.example.R
import com.example.ui.theme.LocalThemePalette
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.Firebase
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.auth
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * The sign-in screen: Google sign-in through Credential Manager and Firebase Auth, or play as a
 * guest. On open it tries a silent sign-in with an account that already authorised the app.
 */
@Composable
fun AuthScreen(onAuthSuccess: () -> Unit, onGuestMode: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on context so recomposition reuses one manager and a new context gets a new one.
    val credentialManager = remember(context) { CredentialManager.create(context) }
    // Every request built below asks for a Google ID token for this client ID.
    val serverClientId = stringResource(R.string.default_web_client_id)
    val p = LocalThemePalette.current
    // While true the button is swapped for a spinner, so a second tap cannot start a parallel
    // flow.
    var isSigningIn by remember { mutableStateOf(false) }

    // Auto sign-in: a failure only leaves the screen up for the player to choose.
    LaunchedEffect(Unit) {
        try {
            // Authorised accounts only, with auto-select on, so with a single eligible account
            // this can finish without a chooser.
            signInToFirebase(fetchGoogleCredential(credentialManager, context, googleIdRequest(serverClientId, true)))
            notifyAutoSignInSuccess(onAuthSuccess)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.i("AuthScreen", "No automatic sign-in: ${e.message}")
        }
    }

    // Tries the authorised accounts first, then any Google account (retry), then the Sign in with
    // Google flow (fallback); only a missing credential moves on to the next way.
    val signInWithGoogle: () -> Unit = {
        isSigningIn = true
        scope.launch {
            // Each pair is a request and the helper to call once it succeeds; list order is the
            // order of attempts.
            val ways = listOf(
                googleIdRequest(serverClientId, true) to ::notifyGoogleSignInSuccess,
                googleIdRequest(serverClientId, false) to ::notifyGoogleSignInSuccessRetry,
                signInWithGoogleRequest(serverClientId) to ::notifyGoogleSignInSuccessFallback
            )
            try {
                // Example: with no authorised account, way 0 throws NoCredentialException and the
                // loop continues; way 1 offers every Google account, the player picks one,
                // Firebase sign-in succeeds, notifyGoogleSignInSuccessRetry runs and the loop
                // breaks. Any other exception from a request leaves the loop at once and skips the
                // remaining ways.
                for ((index, way) in ways.withIndex()) {
                    val response = try {
                        fetchGoogleCredential(credentialManager, context, way.first)
                    } catch (e: NoCredentialException) {
                        // Only the last way rethrows, sending the missing credential to the
                        // generic error branch.
                        if (index == ways.lastIndex) throw e else continue
                    }
                    // A Firebase failure is not caught in the loop, so no later way is tried once
                    // a credential was obtained.
                    signInToFirebase(response)
                    way.second(onAuthSuccess)
                    break
                }
            } catch (e: GetCredentialCancellationException) {
                // Shows a toast, then notifyGoogleSignInCancelled still calls onAuthSuccess.
                notifyGoogleSignInCancelled({ toast(context, "Sign-in cancelled") }, onAuthSuccess)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w("AuthScreen", "Google sign-in failed", e)
                // Toasts the exception's localized message, or a fixed text when it has none, then
                // calls onAuthSuccess.
                notifyGoogleSignInError({ toast(context, it) }, e, onAuthSuccess)
            } finally {
                // Runs on every outcome, including cancellation, so the button comes back.
                isSigningIn = false
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(p.background)
            .padding(32.dp)
            .testTag("auth_screen"),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Obsidian Sudoku",
            color = p.cellGivenText,
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.headlineMedium
        )
        Text(
            text = "Sign in to keep your games, stats and stickers in the cloud",
            color = p.cellNoteText,
            style = MaterialTheme.typography.bodyMedium
        )
        Spacer(Modifier.height(32.dp))
        if (isSigningIn) {
            CircularProgressIndicator(color = p.primary, modifier = Modifier.testTag("sign_in_progress"))
        } else {
            Button(
                onClick = signInWithGoogle,
                modifier = Modifier.fillMaxWidth().testTag("google_sign_in_button"),
                colors = ButtonDefaults.buttonColors(containerColor = p.primary, contentColor = p.background)
            ) {
                Text("Sign in with Google", fontWeight = FontWeight.Bold)
            }
        }
        Spacer(Modifier.height(12.dp))
        // Shown whatever isSigningIn is, so guest mode can be chosen during a sign-in.
        OutlinedButton(
            onClick = onGuestMode,
            modifier = Modifier.fillMaxWidth().testTag("guest_button")
        ) {
            Text("Continue as Guest", color = p.secondary)
        }
    }
}

/**
 * Signs out of Firebase, clears the saved credential state, then calls onSignedOut.
 */
fun signOut(context: Context, credentialManager: CredentialManager, onSignedOut: () -> Unit, scope: CoroutineScope) {
    // Firebase sign-out runs first, outside the try; a failure to clear the credential state is
    // only logged, so the toast and onSignedOut still run.
    scope.launch {
        Firebase.auth.signOut()
        try {
            credentialManager.clearCredentialState(ClearCredentialStateRequest())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("AuthScreen", "Could not clear the credential state", e)
        }
        toast(context, "Signed out")
        notifySignOutComplete(onSignedOut)
    }
}

/**
 * One flag sets both the account filter and auto-select: true limits the list to accounts that
 * already authorised the app and allows picking one automatically, false offers every Google
 * account with no auto-pick.
 */
private fun googleIdRequest(serverClientId: String, authorizedOnly: Boolean) = credentialRequest(
    GetGoogleIdOption.Builder()
        .setServerClientId(serverClientId)
        .setFilterByAuthorizedAccounts(authorizedOnly)
        .setAutoSelectEnabled(authorizedOnly)
        .build()
)

/**
 * The Sign in with Google option, tried only after both ID requests found nothing.
 */
private fun signInWithGoogleRequest(serverClientId: String) =
    credentialRequest(GetSignInWithGoogleOption.Builder(serverClientId).build())

private fun credentialRequest(option: CredentialOption) =
    GetCredentialRequest.Builder().addCredentialOption(option).build()

/** Signs in to Firebase with the Google ID token that Credential Manager returned. */
private suspend fun signInToFirebase(response: GetCredentialResponse) {
    // createFrom parses the credential's data bundle and throws if it is not a Google ID token,
    // which the callers' generic catch then handles.
    val googleIdToken = GoogleIdTokenCredential.createFrom(response.credential.data)
    // No access token is passed; await suspends until the Firebase task ends and rethrows its
    // failure.
    Firebase.auth.signInWithCredential(GoogleAuthProvider.getCredential(googleIdToken.idToken, null)).await()
}

private fun toast(context: Context, message: String) =
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()

/** The Credential Manager sign-in. */
private suspend fun fetchGoogleCredential(
    credentialManager: CredentialManager,
    activityContext: Context,
    request: GetCredentialRequest,
): GetCredentialResponse = credentialManager.getCredential(activityContext, request)

private fun notifyAutoSignInSuccess(onAuthSuccess: () -> Unit) {
    onAuthSuccess()
}

private fun notifyGoogleSignInCancelled(onAuthCancelled: () -> Unit, onAuthSuccess: () -> Unit) {
    onAuthCancelled()
    // Reports the cancellation, then continues as on success.
    onAuthSuccess()
}

private fun notifyGoogleSignInError(onAuthError: (String) -> Unit, e: Exception, onAuthSuccess: () -> Unit) {
    onAuthError(e.localizedMessage ?: "Sign in failed")
    // Reports the error, then continues as on success.
    onAuthSuccess()
}

/**
 * This and the retry and fallback helpers all just call onAuthSuccess; separate functions let each
 * entry in ways carry its own.
 */
private fun notifyGoogleSignInSuccess(onAuthSuccess: () -> Unit) {
    onAuthSuccess()
}

private fun notifyGoogleSignInSuccessFallback(onAuthSuccess: () -> Unit) {
    onAuthSuccess()
}

private fun notifyGoogleSignInSuccessRetry(onAuthSuccess: () -> Unit) {
    onAuthSuccess()
}

private fun notifySignOutComplete(onSignOutComplete: () -> Unit) {
    onSignOutComplete()
}
