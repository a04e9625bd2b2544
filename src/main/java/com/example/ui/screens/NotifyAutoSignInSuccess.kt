package com.example.ui.screens

private fun notifyAutoSignInSuccess(onAuthSuccess: () -> Unit) {
    onAuthSuccess()
}
