package com.pelbemex

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import androidx.core.content.FileProvider
import java.io.File

/**
 * Makes dbMPOS.db ready for the print package and shares a backup copy of it.
 */
object ShareDBHelper {

    /**
     * The tests open this same file name through getDatabasePath, so a rename here must be made
     * there too.
     */
    private const val DB_NAME = "dbMPOS.db"

    /** The tables the print package reads, with the columns its queries read; tblprintsettings is made by PrintDatabase. */
    private val TABLES = listOf(
        """
        CREATE TABLE IF NOT EXISTS tblsales (
          transactionno TEXT, voucherno TEXT, branchcode TEXT, transactiondate INTEGER, grandtotal REAL,
          noofitems TEXT, salestime TEXT, cgstamount REAL, sgstamount REAL, discamount REAL, netamount REAL,
          discper REAL, subtotal REAL, taxamount REAL, taxname TEXT, cashamount REAL, creditamount REAL,
          onlineamount REAL, onlineorders TEXT, onlineorderamount REAL, creditcustomeramount REAL,
          modeofpayment INTEGER, customername TEXT, customermobileno TEXT
        )
        """,
        """
        CREATE TABLE IF NOT EXISTS tblsalesitemdetails (
          transactionno TEXT, voucherno TEXT, itemcode TEXT, qty REAL, price REAL, amount REAL,
          basicrate REAL, basicamount REAL
        )
        """,
        "CREATE TABLE IF NOT EXISTS tblitemmaster (itemcode TEXT, itemname TEXT)",
        "CREATE TABLE IF NOT EXISTS tblbranchitemmapping (itemcode TEXT, kot_enabled TEXT)",
        """
        CREATE TABLE IF NOT EXISTS tblbranchmaster (
          branchcode TEXT, branchname TEXT, taxtype TEXT, is_base_currency TEXT, is_taxable TEXT,
          tax_percentage REAL, enablediscount TEXT, kot_enabled TEXT
        )
        """,
        "CREATE TABLE IF NOT EXISTS tblprintdetails (printerip TEXT, printerport TEXT, headertext TEXT, footertext TEXT)",
    )

    /** Creates the database and any missing table; existing tables and rows are kept. */
    fun ensureDatabaseReady(context: Context) {
        val file = context.getDatabasePath(DB_NAME)
        // The databases folder may not exist yet on a fresh install, and opening a file in a
        // missing folder fails; mkdirs does nothing if the folder already exists.
        file.parentFile?.mkdirs()
        // use closes the handle even when a statement throws; the exception still reaches the
        // caller.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            TABLES.forEach { db.execSQL(it.trimIndent()) }
        }
    }

    /** Copies the database to the cache's backup folder and offers it to other apps through the FileProvider. */
    fun shareDatabaseBackup(activity: Activity, context: Context) {
        // copyTo below throws if the source file is missing, so the database is created first.
        ensureDatabaseReady(context)
        val backup = File(File(context.cacheDir, "backup"), "dbMPOS_backup.db")
        // overwrite = true replaces the previous backup, so the cache only ever holds the latest
        // copy.
        context.getDatabasePath(DB_NAME).copyTo(backup, overwrite = true)
        // The authority must be that of a FileProvider that exposes the cache's backup folder;
        // otherwise getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", backup)
        val send = Intent(Intent.ACTION_SEND)
            .setType("application/octet-stream")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // This is started from the activity, because starting an activity from a non-activity
        // context needs FLAG_ACTIVITY_NEW_TASK.
        activity.startActivity(Intent.createChooser(send, "Share database backup"))
    }
}
