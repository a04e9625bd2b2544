/*
 * Chooses between the sign-in screen and the main app from Firebase auth state, then builds the
 * main app's tabbed shell around five ViewModels. AppNavigation holds two state values, the
 * current Firebase user and a past-auth flag; it shows AuthScreen until either is set and clears
 * both on sign-out. AuthenticatedAppContent creates the ViewModels under keys that include the
 * user id, so each signed-in user or the guest gets separate instances. MainScreen owns the
 * selected tab and the two bottom-sheet flags, and picks a navigation rail or a bottom bar from
 * the available width. TabContent maps the selected tab to one screen.
 */
package com.example.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.Settings as OutlinedSettings
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.NavigationRailItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.credentials.CredentialManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.example.R
import com.example.data.local.SudokuDatabase
import com.example.data.repository.SudokuRepository
import com.example.logic.Difficulty
import com.example.ui.components.SettingsColumnSheet
import com.example.ui.screens.AuthScreen
import com.example.ui.screens.DailyScreen
import com.example.ui.screens.DashboardScreen
import com.example.ui.screens.HomeScreen
import com.example.ui.screens.LeaderboardScreen
import com.example.ui.screens.PlayScreen
import com.example.ui.screens.StickersScreen
import com.example.ui.screens.signOut
import com.example.ui.theme.LocalThemePalette
import com.example.ui.theme.ThemePalette
import com.example.ui.theme.WarmAmber
import com.example.ui.viewmodel.DailyViewModel
import com.example.ui.viewmodel.DashboardViewModel
import com.example.ui.viewmodel.SocialViewModel
import com.example.ui.viewmodel.StickersViewModel
import com.example.ui.viewmodel.SudokuViewModel
import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.auth
import com.google.firebase.firestore.FirebaseFirestore

@Composable
fun AppNavigation() {
    // Plain remember, not rememberSaveable, so after activity recreation this re-reads
    // Firebase.auth.currentUser instead of restoring a saved value; the listener below then keeps
    // it in step.
    var currentUser by remember { mutableStateOf(Firebase.auth.currentUser) }
    // Past the auth screen, as a guest or signed in: starts true whenever a user is already
    // signed in. rememberSaveable keeps it across activity recreation.
    var isPastAuthScreen by rememberSaveable { mutableStateOf(Firebase.auth.currentUser != null) }

    // Listen for auth state changes
    DisposableEffect(Unit) {
        // Registered once, because the effect key is Unit. It only ever sets isPastAuthScreen to
        // true.
        // A null user alone does not bring back AuthScreen; only onSignedOut clears both values.
        val listener = FirebaseAuth.AuthStateListener { auth ->
            currentUser = auth.currentUser
            if (auth.currentUser != null) {
                isPastAuthScreen = true
            }
        }
        // Firebase also calls the listener once when it is added, so currentUser is refreshed
        // right away even if auth changed before this effect ran.
        Firebase.auth.addAuthStateListener(listener)
        onDispose {
            // Removing the listener when AppNavigation leaves composition stops callbacks from
            // writing into state that no longer belongs to a live composition.
            Firebase.auth.removeAuthStateListener(listener)
        }
    }

    // AuthScreen shows only when there is no Firebase user and the flag is false.
    if (currentUser == null && !isPastAuthScreen) {
        // onAuthSuccess reads the user directly rather than waiting for the listener, so the
        // switch to the app happens at once. onGuestMode only sets the flag, so currentUser stays
        // null and the else branch uses the fallback id.
        AuthScreen(
            onAuthSuccess = {
                currentUser = Firebase.auth.currentUser
                isPastAuthScreen = true
            },
            onGuestMode = {
                isPastAuthScreen = true
            }
        )
    } else {
        // A guest has no Firebase user, so every guest shares this fixed id; the ViewModel keys
        // then become, for example, "sudoku_offline_local_player".
        val uid = currentUser?.uid ?: "offline_local_player"
        // The trailing lambda is onSignedOut. Clearing both values makes the if condition above
        // true again, so the next composition shows AuthScreen.
        AuthenticatedAppContent(uid) {
            currentUser = null
            isPastAuthScreen = false
        }
    }
}

@Composable
fun AuthenticatedAppContent(currentUserId: String, onSignedOut: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on context, so a new CredentialManager is made only when the Context instance changes,
    // not on every recomposition.
    val credentialManager = remember(context) { CredentialManager.create(context) }

    // The key ties the instance to the user: uid "abc" gives "sudoku_abc". The factory runs only
    // when the ViewModelStore has no instance under that key. A different user id yields a fresh
    // instance instead of the previous user's.
    val sudokuViewModel: SudokuViewModel = viewModel(
        key = "sudoku_$currentUserId",
        factory = viewModelFactory {
            initializer {
                // The application comes from the CreationExtras that viewModel() passes in;
                // checkNotNull throws IllegalStateException if that entry is missing.
                val app = checkNotNull(this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                // The database id comes from a string resource and picks which named Firestore
                // database getInstance returns.
                val dbId = app.getString(R.string.firestore_database_id)
                val firestore = FirebaseFirestore.getInstance(dbId)
                val dao = SudokuDatabase.getDatabase(app).sudokuDao()
                // Each of the five initializers builds its own SudokuRepository from the same
                // three inputs, so the ViewModels do not share a repository object.
                val repo = SudokuRepository(firestore, dao, app)
                SudokuViewModel(repo)
            }
        }
    )

    // Built the same way as the SudokuViewModel above; only the key prefix and the ViewModel class
    // differ.
    val dailyViewModel: DailyViewModel = viewModel(
        key = "daily_$currentUserId",
        factory = viewModelFactory {
            initializer {
                val app = checkNotNull(this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val dbId = app.getString(R.string.firestore_database_id)
                val firestore = FirebaseFirestore.getInstance(dbId)
                val dao = SudokuDatabase.getDatabase(app).sudokuDao()
                val repo = SudokuRepository(firestore, dao, app)
                // Daily puzzles themselves are started through sudokuViewModel in TabContent; this
                // ViewModel only backs DailyScreen.
                DailyViewModel(repo)
            }
        }
    )

    val stickersViewModel: StickersViewModel = viewModel(
        key = "stickers_$currentUserId",
        factory = viewModelFactory {
            initializer {
                val app = checkNotNull(this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val dbId = app.getString(R.string.firestore_database_id)
                val firestore = FirebaseFirestore.getInstance(dbId)
                val dao = SudokuDatabase.getDatabase(app).sudokuDao()
                val repo = SudokuRepository(firestore, dao, app)
                // Used by StickersScreen inside the stickers bottom sheet that MainScreen opens.
                StickersViewModel(repo)
            }
        }
    )

    val socialViewModel: SocialViewModel = viewModel(
        key = "social_$currentUserId",
        factory = viewModelFactory {
            initializer {
                val app = checkNotNull(this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val dbId = app.getString(R.string.firestore_database_id)
                val firestore = FirebaseFirestore.getInstance(dbId)
                val dao = SudokuDatabase.getDatabase(app).sudokuDao()
                val repo = SudokuRepository(firestore, dao, app)
                // Feeds the streak badge in the header, the Home and Leaderboard screens, and the
                // settings sheet.
                SocialViewModel(repo)
            }
        }
    )

    val dashboardViewModel: DashboardViewModel = viewModel(
        key = "dashboard_$currentUserId",
        factory = viewModelFactory {
            initializer {
                val app = checkNotNull(this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val dbId = app.getString(R.string.firestore_database_id)
                val firestore = FirebaseFirestore.getInstance(dbId)
                val dao = SudokuDatabase.getDatabase(app).sudokuDao()
                val repo = SudokuRepository(firestore, dao, app)
                // Reached only on the DASHBOARD tab through DashboardScreen.
                DashboardViewModel(repo)
            }
        }
    )

    // signOut receives onSignedOut, which is how signing out resets AppNavigation's state and
    // brings back AuthScreen.
    MainScreen(
        sudokuViewModel = sudokuViewModel,
        dailyViewModel = dailyViewModel,
        stickersViewModel = stickersViewModel,
        socialViewModel = socialViewModel,
        dashboardViewModel = dashboardViewModel,
        onSignOut = {
            signOut(context, credentialManager, onSignedOut, scope)
        }
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(
    sudokuViewModel: SudokuViewModel,
    dailyViewModel: DailyViewModel,
    stickersViewModel: StickersViewModel,
    socialViewModel: SocialViewModel,
    dashboardViewModel: DashboardViewModel,
    onSignOut: () -> Unit = {}
) {
    // Plain remember, so the selected tab goes back to HOME after activity recreation, and
    // whenever AuthenticatedAppContent is recomposed for a new user.
    var currentTab by remember { mutableStateOf(ScreenTab.HOME) }
    // True while the settings sheet is on screen; both the rail button and the header button set
    // it, and only the sheet's onDismiss clears it.
    var showSettingsSheet by remember { mutableStateOf(false) }
    // Set by Home's sticker action rather than by a tab, because stickers open as a sheet over the
    // current tab.
    var showStickersSheet by remember { mutableStateOf(false) }
    // Every color in this shell comes from this palette, except the score badge, which uses
    // WarmAmber.
    val p = LocalThemePalette.current

    // collectAsState makes a new streak or total score recompose the header without touching the
    // tab content's own state.
    val socialUiState by socialViewModel.uiState.collectAsState()
    val sudokuUiState by sudokuViewModel.uiState.collectAsState()

    // Intercept system back: any tab other than Home returns to Home instead of exiting
    BackHandler(enabled = currentTab != ScreenTab.HOME) {
        // Setting the tab to HOME disables this handler on the next composition, so a second back
        // press goes to the default back behavior.
        currentTab = ScreenTab.HOME
    }

    // Responsive Adaptive layout based on width breakpoints
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // Strictly greater: a width of exactly 600.dp takes the compact bottom-bar layout, while
        // 601.dp takes the rail layout.
        if (maxWidth > 600.dp) {
            // Tablet / Wide window: NavigationRail containing nav icons
            Row(modifier = Modifier.fillMaxSize()) {
                // The rail sits left of the content and spans the full height.
                NavigationRail(
                    modifier = Modifier.testTag("navigation_rail"),
                    containerColor = p.surface,
                    contentColor = p.cellGivenText
                ) {
                    // Items appear in the enum's declaration order, the same order the bottom bar
                    // uses, so both layouts list the tabs identically.
                    ScreenTab.entries.forEach { tab ->
                        val isSelected = currentTab == tab
                        NavigationRailItem(
                            selected = isSelected,
                            onClick = { currentTab = tab },
                            icon = {
                                Icon(
                                    imageVector = if (isSelected) tab.selectedIcon else tab.unselectedIcon,
                                    contentDescription = tab.title
                                )
                            },
                            label = { Text(tab.title) },
                            modifier = Modifier.testTag(tab.testTag),
                            colors = NavigationRailItemDefaults.colors(
                                selectedIconColor = p.primary,
                                selectedTextColor = p.primary,
                                unselectedIconColor = p.cellNoteText,
                                unselectedTextColor = p.cellNoteText,
                                indicatorColor = p.surfaceElevated
                            )
                        )
                    }
                    // The weighted spacer takes all spare height in the rail's column, pushing the
                    // settings button to the bottom.
                    Spacer(Modifier.weight(1f))
                    // Opens the same sheet as the header's settings button, which this layout also
                    // shows.
                    IconButton(
                        onClick = { showSettingsSheet = true },
                        modifier = Modifier.testTag("settings_button")
                    ) {
                        Icon(
                            imageVector = Icons.Outlined.OutlinedSettings,
                            contentDescription = "Settings",
                            tint = p.cellNoteText
                        )
                    }
                }
                // Only this column gets the status-bar inset; the rail is not padded, and the
                // header text stays clear of the status bar.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding())
                ) {
                    // Global dynamic header bar
                    TopHeaderBar(
                        tab = currentTab,
                        streak = socialUiState.currentStreak,
                        totalScore = sudokuUiState.totalScore,
                        onOpenSettings = { showSettingsSheet = true },
                        palette = p
                    )
                    // weight(1f) gives the tab content whatever height is left after the header,
                    // rather than letting fillMaxSize take the whole column.
                    Box(modifier = Modifier.fillMaxSize().weight(1f)) {
                        // Both layouts pass identical callbacks. Each navigation lambda only
                        // changes currentTab; onNavigateToStickers instead opens a sheet and
                        // leaves the tab as it is.
                        TabContent(
                            tab = currentTab,
                            sudokuViewModel = sudokuViewModel,
                            dailyViewModel = dailyViewModel,
                            stickersViewModel = stickersViewModel,
                            socialViewModel = socialViewModel,
                            dashboardViewModel = dashboardViewModel,
                            onNavigateToHome = { currentTab = ScreenTab.HOME },
                            onNavigateToPlay = { currentTab = ScreenTab.PLAY },
                            onNavigateToRank = { currentTab = ScreenTab.LEADERBOARD },
                            onNavigateToDashboard = { currentTab = ScreenTab.DASHBOARD },
                            onNavigateToDaily = { currentTab = ScreenTab.DAILY },
                            onNavigateToStickers = { showStickersSheet = true },
                            onStartMatch = { difficulty ->
                                sudokuViewModel.startNewGame(difficulty, isDaily = false)
                                currentTab = ScreenTab.PLAY
                            }
                        )
                    }
                }
            }
        } else {
            // Phone / Compact: NavigationBar at bottom
            Scaffold(
                topBar = {
                    TopHeaderBar(
                        tab = currentTab,
                        streak = socialUiState.currentStreak,
                        totalScore = sudokuUiState.totalScore,
                        onOpenSettings = { showSettingsSheet = true },
                        palette = p,
                        modifier = Modifier.padding(
                            top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
                        )
                    )
                },
                bottomBar = {
                    NavigationBar(
                        modifier = Modifier.testTag("bottom_nav_bar"),
                        containerColor = p.surface,
                        contentColor = p.cellGivenText
                    ) {
                        ScreenTab.entries.forEach { tab ->
                            val isSelected = currentTab == tab
                            NavigationBarItem(
                                selected = isSelected,
                                onClick = { currentTab = tab },
                                icon = {
                                    Icon(
                                        imageVector = if (isSelected) tab.selectedIcon else tab.unselectedIcon,
                                        contentDescription = tab.title
                                    )
                                },
                                label = { Text(tab.title) },
                                modifier = Modifier.testTag(tab.testTag),
                                colors = NavigationBarItemDefaults.colors(
                                    selectedIconColor = p.primary,
                                    selectedTextColor = p.primary,
                                    unselectedIconColor = p.cellNoteText,
                                    unselectedTextColor = p.cellNoteText,
                                    indicatorColor = p.surfaceElevated
                                )
                            )
                        }
                    }
                },
                containerColor = p.background
            ) { innerPadding ->
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPadding)
                ) {
                    // Same call as in the wide layout; innerPadding on the Box keeps the content
                    // clear of the header and the bottom bar.
                    TabContent(
                        tab = currentTab,
                        sudokuViewModel = sudokuViewModel,
                        dailyViewModel = dailyViewModel,
                        stickersViewModel = stickersViewModel,
                        socialViewModel = socialViewModel,
                        dashboardViewModel = dashboardViewModel,
                        onNavigateToHome = { currentTab = ScreenTab.HOME },
                        onNavigateToPlay = { currentTab = ScreenTab.PLAY },
                        onNavigateToRank = { currentTab = ScreenTab.LEADERBOARD },
                        onNavigateToDashboard = { currentTab = ScreenTab.DASHBOARD },
                        onNavigateToDaily = { currentTab = ScreenTab.DAILY },
                        onNavigateToStickers = { showStickersSheet = true },
                        onStartMatch = { difficulty ->
                            sudokuViewModel.startNewGame(difficulty, isDaily = false)
                            currentTab = ScreenTab.PLAY
                        }
                    )
                }
            }
        }
    }

    // Settings sheet
    if (showSettingsSheet) {
        // Drawn after BoxWithConstraints, so the sheet covers either layout. onSignOut passes
        // through unchanged from AuthenticatedAppContent.
        SettingsColumnSheet(
            socialViewModel = socialViewModel,
            onDismiss = { showSettingsSheet = false },
            onSignOut = onSignOut
        )
    }

    // Stickers album sheet
    if (showStickersSheet) {
        // Created inside the if, so each opening gets a fresh state; skipPartiallyExpanded makes
        // the sheet open fully instead of stopping at half height.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // A swipe down or a tap outside calls onDismissRequest, and clearing the flag removes the
        // sheet on the next composition.
        ModalBottomSheet(
            onDismissRequest = { showStickersSheet = false },
            sheetState = sheetState,
            containerColor = p.surface,
            contentColor = p.cellGivenText
        ) {
            Box(Modifier.padding(16.dp)) {
                // The same stickersViewModel instance as in the tabs, so sticker state persists
                // between openings of the sheet.
                StickersScreen(viewModel = stickersViewModel)
            }
        }
    }
}

@Composable
fun TopHeaderBar(
    tab: ScreenTab,
    streak: Int,
    totalScore: Int,
    onOpenSettings: () -> Unit,
    palette: ThemePalette,
    modifier: Modifier = Modifier
) {
    // SpaceBetween puts the title and badge group at the start and the settings button at the end,
    // whatever the width.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // App title and quick badges
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The title is the same on every tab; the tab parameter is not read in this function's
            // body.
            Text(
                text = "Obsidian Sudoku",
                color = palette.cellGivenText,
                fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.titleMedium
            )

            // Streak badge
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .background(palette.secondary.copy(alpha = 0.18f))
                    .padding(horizontal = 8.dp, vertical = 3.dp)
                    .testTag("header_streak_badge")
            ) {
                // Shown for any value, including zero; it reads "🔥 0" before the first streak.
                Text(
                    text = "🔥 $streak",
                    color = palette.secondary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // Total Score badge
            if (totalScore > 0) {
                // Hidden when totalScore is zero or negative: a score of 0 shows no badge, and a
                // score of 120 shows "⭐ 120".
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .background(WarmAmber.copy(alpha = 0.18f))
                        .padding(horizontal = 8.dp, vertical = 3.dp)
                        .testTag("header_score_badge")
                ) {
                    Text(
                        text = "⭐ $totalScore",
                        color = WarmAmber,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        // Settings icon button
        IconButton(
            onClick = onOpenSettings,
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(palette.card)
                .testTag("settings_button")
        ) {
            // The icon is 22.dp inside the 40.dp clipped button, so the card-colored background
            // shows around it.
            Icon(
                imageVector = Icons.Default.Settings,
                contentDescription = "Settings",
                modifier = Modifier.size(22.dp),
                tint = palette.primary
            )
        }
    }
}

@Composable
fun TabContent(
    tab: ScreenTab,
    sudokuViewModel: SudokuViewModel,
    dailyViewModel: DailyViewModel,
    stickersViewModel: StickersViewModel,
    socialViewModel: SocialViewModel,
    dashboardViewModel: DashboardViewModel,
    onNavigateToHome: () -> Unit,
    onNavigateToPlay: () -> Unit,
    onNavigateToRank: () -> Unit,
    onNavigateToDashboard: () -> Unit,
    onNavigateToDaily: () -> Unit,
    onNavigateToStickers: () -> Unit,
    onStartMatch: (Difficulty) -> Unit
) {
    // Only the selected tab's screen is composed, so leaving a tab drops that screen's composition
    // state; state that must survive lives in the ViewModels.
    when (tab) {
        // Home shares sudokuViewModel with Play, so a match started from Home shows up on the Play
        // tab.
        ScreenTab.HOME -> HomeScreen(
            viewModel = sudokuViewModel,
            socialViewModel = socialViewModel,
            onStartMatch = onStartMatch,
            onNavigateToRank = onNavigateToRank,
            onNavigateToDashboard = onNavigateToDashboard,
            onNavigateToDaily = onNavigateToDaily,
            onOpenStickers = onNavigateToStickers
        )
        // PlayScreen shows whatever game sudokuViewModel holds at the moment, whether it was
        // started from Home, from Daily, or earlier.
        ScreenTab.PLAY -> PlayScreen(
            viewModel = sudokuViewModel,
            onBackToHome = onNavigateToHome
        )
        // The dashboard can only switch to the Play tab; it does not start a new game itself.
        ScreenTab.DASHBOARD -> DashboardScreen(
            viewModel = dashboardViewModel,
            onNavigateToPlay = onNavigateToPlay
        )
        // The leaderboard gets no navigation callbacks, so the only way out of it is the tab bar,
        // the rail, or system back.
        ScreenTab.LEADERBOARD -> LeaderboardScreen(socialViewModel = socialViewModel)
        // Daily play uses the shared sudokuViewModel with Difficulty.DAILY and isDaily = true,
        // then switches to PLAY. DailyViewModel is not the one that starts the game.
        ScreenTab.DAILY -> DailyScreen(
            viewModel = dailyViewModel,
            onStartDaily = {
                sudokuViewModel.startNewGame(Difficulty.DAILY, isDaily = true)
                onNavigateToPlay()
            }
        )
    }
}
