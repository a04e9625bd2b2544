package com.example.ui.screens

private fun notifyGoogleSignInSuccess(onAuthSuccess: () -> Unit) {
    onAuthSuccess()
}
