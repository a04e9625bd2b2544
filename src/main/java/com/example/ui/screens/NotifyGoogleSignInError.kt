package com.example.ui.screens

private fun notifyGoogleSignInError(onAuthError: (String) -> Unit, e: Exception, onAuthSuccess: () -> Unit) {
    onAuthError(e.localizedMessage ?: "Sign in failed")
    // Reports the error, then continues as on success.
    onAuthSuccess()
}
