package com.example.ui.screens

private fun notifyGoogleSignInSuccessRetry(onAuthSuccess: () -> Unit) {
    onAuthSuccess()
}
