package com.example.ui.screens

private fun notifySignOutComplete(onSignOutComplete: () -> Unit) {
    onSignOutComplete()
}
