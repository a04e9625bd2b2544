package com.example.ui.screens

private fun notifyGoogleSignInCancelled(onAuthCancelled: () -> Unit, onAuthSuccess: () -> Unit) {
    onAuthCancelled()
    // Reports the cancellation, then continues as on success.
    onAuthSuccess()
}
