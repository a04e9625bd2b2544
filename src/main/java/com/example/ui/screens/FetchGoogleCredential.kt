package com.example.ui.screens

import android.content.Context
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse

/** The Credential Manager sign-in. */
private suspend fun fetchGoogleCredential(
    credentialManager: CredentialManager,
    activityContext: Context,
    request: GetCredentialRequest,
): GetCredentialResponse = credentialManager.getCredential(activityContext, request)
