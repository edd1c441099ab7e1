package com.pelbemex

import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import com.facebook.react.bridge.BridgeReactContext
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareDBModuleTest {

    private val app = RuntimeEnvironment.getApplication()
    private val reactContext = BridgeReactContext(app)
    private val module = AppPackage().createNativeModules(reactContext).filterIsInstance<ShareDBModule>().single()

    @Test
    fun ensureDatabaseReadyCreatesTheTablesAndKeepsRows() {
        // The second call runs after a row exists and must keep it, as CREATE TABLE IF NOT EXISTS
        // does.
        assertEquals("resolve" to true, settle { module.ensureDatabaseReady(it) })
        sql(app, "INSERT INTO tblitemmaster (itemcode, itemname) VALUES (?, ?)", "I1", "Masala Dosa")
        assertEquals("resolve" to true, settle { module.ensureDatabaseReady(it) })

        SQLiteDatabase.openDatabase(app.getDatabasePath("dbMPOS.db").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            val tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null).use { c ->
                generateSequence { if (c.moveToNext()) c.getString(0) else null }.toSet()
            }
            val expected = setOf("tblsales", "tblsalesitemdetails", "tblitemmaster", "tblbranchitemmapping", "tblbranchmaster", "tblprintdetails")
            // This compares through intersect because the file also holds other tables, such as
            // tblprintsettings and SQLite's own metadata.
            assertEquals(expected, tables.intersect(expected))
            db.rawQuery("SELECT itemname FROM tblitemmaster WHERE itemcode = 'I1'", null).use { c ->
                c.moveToFirst()
                assertEquals("Masala Dosa", c.getString(0))
            }
        }
    }

    @Test
    fun shareDatabaseBackupNeedsAnActivityAndSharesTheDatabase() {
        // Before onHostResume the context has no current activity.
        assertEquals("reject" to "NO_ACTIVITY", settle { module.shareDatabaseBackup(it) })

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        reactContext.onHostResume(activity)
        assertEquals("resolve" to true, settle { module.shareDatabaseBackup(it) })

        // The chooser wraps the send intent; the stream URI is read from the wrapped intent.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // Reading through the content resolver checks that the FileProvider URI gives a
        // byte-for-byte copy of the database.
        val shared = app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        assertArrayEquals(app.getDatabasePath("dbMPOS.db").readBytes(), shared)
    }
}
