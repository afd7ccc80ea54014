package com.cysadex.database

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import max.Logger
import max.OneOffMigrationCoroutine
import max.Preferences

/** The app's database. */
class AppDatabase {
    companion object {
        @JvmField val LOG = Logger(AppDatabase::class.java)

        /** Once per install, opens the old mailbox database so that its COS rows move over. */
        @Suppress("UNCHECKED_CAST")
        fun oneOffMigrateLegacyCosToRoom() {
            if (Preferences.getBoolean("com.cysadex.cp.Columbus.LegacyCosMigrated", false)) return
            // The flag is set before the migration is launched, so it starts at most once per
            // install even if it fails or the process dies midway.
            Preferences.putBoolean("com.cysadex.cp.Columbus.LegacyCosMigrated", true)
            // This runs on the IO dispatcher, and the caller returns at once.
            CoroutineScope(Dispatchers.IO).launch(block = OneOffMigrationCoroutine(null) as suspend CoroutineScope.() -> Unit)
        }
    }
}
