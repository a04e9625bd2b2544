/*
 * Checks the sign-in screen of MainActivity under Robolectric: it opens first and is built from
 * the app's own resources. The guest choice leads to the home tab, and the Google button without
 * an account provider falls back to a guest. A Firebase sign-in followed by a sign-out returns to
 * the sign-in screen. Each test gets a freshly launched MainActivity.
 */
package com.example

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule(order = 0) val app = AppProcessRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test fun startShowsSignInScreenWithTheAppResources() {
        rule.onNodeWithTag("auth_screen").assertIsDisplayed()
        rule.onNodeWithText("Sign in with Google").assertIsDisplayed()
        val a = rule.activity
        assertEquals("Obsidian Sudoku", a.getString(R.string.app_name))
        // getResourceName returns package:type/name, so these lines prove that each resource
        // exists under the expected name without depending on its value.
        assertEquals("com.example:string/firestore_database_id", a.resources.getResourceName(R.string.firestore_database_id))
        assertEquals("com.example:string/default_web_client_id", a.resources.getResourceName(R.string.default_web_client_id))
        assertEquals("com.example:style/Theme.MyApplication", a.resources.getResourceName(R.style.Theme_MyApplication))
        assertEquals("com.example:mipmap/ic_launcher_round", a.resources.getResourceName(R.mipmap.ic_launcher_round))
        assertEquals("com.example:xml/backup_rules", a.resources.getResourceName(R.xml.backup_rules))
    }

    @Test fun guestChoiceOpensTheHomeTab() {
        rule.click("guest_button")
        rule.onNodeWithTag("new_game_button").assertIsDisplayed()
        rule.onNodeWithTag("bottom_nav_bar").assertIsDisplayed()
    }

    @Test fun googleButtonWithoutAnAccountProviderEndsInItsErrorPath() {
        rule.click("google_sign_in_button")
        rule.waitForTag("new_game_button")
        // The error is reported, then the app goes on as a guest: nobody is signed in.
        assertNull(FirebaseAuth.getInstance().currentUser)
        // ShadowToast keeps the text of the last toast shown, which is how the reported error is
        // read here.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("no provider"))
    }

    @Test fun aFirebaseSignInOpensTheMainScreenAndSignOutEndsIt() {
        rule.onNodeWithTag("auth_screen").assertIsDisplayed()
        // Signs in on the UI thread. The wait below then needs the app to react to the new user by
        // leaving the auth screen.
        rule.runOnUiThread { AppTestSupport.signIn("player-7") }
        rule.waitForTag("new_game_button")
        rule.click("settings_button")
        rule.click("sign_out_button")
        rule.waitForTag("auth_screen")
        assertNull(FirebaseAuth.getInstance().currentUser)
    }
}
