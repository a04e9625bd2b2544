package com.example.ui.screens

private fun notifyGoogleSignInSuccessFallback(onAuthSuccess: () -> Unit) {
    onAuthSuccess()
}
