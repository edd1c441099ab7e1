/*
 * Reads and writes the point-of-sale SQLite database that receipt and kitchen printing draw on.
 * Each public method opens its own read-write connection through openDb, which first calls
 * ShareDBHelper.ensureDatabaseReady, and closes it through use before returning. Printer settings
 * live in tblprintsettings, which is created on demand; saving soft-deletes every active row and
 * then inserts a new one, so reading takes the newest undeleted row. Sale headers and item lines
 * are looked up by transaction and voucher number together, and branch flags stored as text are
 * parsed into booleans.
 */
package com.pelbemex.print

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.pelbemex.ShareDBHelper

/**
 * Keeps no connection or cache between calls, so every method pays for one open and close.
 */
object PrintDatabase {

    /**
     * The file name is resolved through context.getDatabasePath, so it lives in the app's own
     * databases directory.
     */
    private const val DB_NAME = "dbMPOS.db"

    /**
     * The returned handle is owned by the caller, and every caller here closes it with use.
     */
    private fun openDb(context: Context): SQLiteDatabase {
        ShareDBHelper.ensureDatabaseReady(context)
        return SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).path, null, SQLiteDatabase.OPEN_READWRITE)
    }

    /**
     * CREATE TABLE IF NOT EXISTS makes repeated calls harmless, which is why both settings methods
     * call this before touching the table.
     */
    fun ensurePrintSettingsTable(context: Context) {
        openDb(context).use { db ->
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS tblprintsettings (
                  id INTEGER PRIMARY KEY AUTOINCREMENT,
                  printer_type INTEGER,
                  printer_type_name TEXT,
                  print_ip_address TEXT,
                  createddate INTEGER,
                  deleteflag INTEGER DEFAULT 0
                )
                """.trimIndent()
            )
        }
    }

    /**
     * Returns null when tblprintdetails has no rows. A null column becomes an empty string, except
     * the port, which falls back to "9100".
     */
    fun getPrintDetails(context: Context): PrintDetails? {
        openDb(context).use { db ->
            db.rawQuery("SELECT printerip, printerport, headertext, footertext FROM tblprintdetails LIMIT 1", null).use { cursor ->
                if (!cursor.moveToFirst()) return null
                return PrintDetails(
                    printerIp = cursor.getString(0) ?: "",
                    printerPort = cursor.getString(1) ?: "9100",
                    headerText = cursor.getString(2) ?: "",
                    footerText = cursor.getString(3) ?: ""
                )
            }
        }
    }

    fun getActivePrintSettings(context: Context): PrintSettingsRow? {
        // Creating the table first stops the query below from failing on a database where settings
        // were never saved.
        ensurePrintSettingsTable(context)
        openDb(context).use { db ->
            db.rawQuery(
                """
                SELECT printer_type, printer_type_name, print_ip_address
                FROM tblprintsettings
                WHERE coalesce(deleteflag, 0) = 0
                ORDER BY id DESC LIMIT 1
                """.trimIndent(),
                null
            ).use { cursor ->
                if (!cursor.moveToFirst()) return null
                // Rows with a null deleteflag count as active through coalesce. The highest id
                // wins, which is the row most recently inserted by savePrintSettings.
                return PrintSettingsRow(
                    printerType = cursor.getInt(0),
                    printerTypeName = cursor.getString(1) ?: "Default",
                    printIpAddress = cursor.getString(2) ?: ""
                )
            }
        }
    }

    /**
     * Any exception raised by the two SQL statements is turned into false. The table check runs
     * before the try, so a failure there propagates instead of returning false.
     */
    fun savePrintSettings(context: Context, printerType: Int, printerTypeName: String, printIpAddress: String): Boolean {
        ensurePrintSettingsTable(context)
        return try {
            openDb(context).use { db ->
                // Soft-delete the previous active settings before inserting the new row
                db.execSQL("UPDATE tblprintsettings SET deleteflag = 1 WHERE coalesce(deleteflag, 0) = 0")
                // Stores createddate as epoch milliseconds. The new row is inserted with
                // deleteflag 0, so it becomes the only active row.
                db.execSQL(
                    """
                    INSERT INTO tblprintsettings
                      (printer_type, printer_type_name, print_ip_address, createddate, deleteflag)
                    VALUES (?, ?, ?, ?, 0)
                    """.trimIndent(),
                    arrayOf<Any>(printerType, printerTypeName, printIpAddress, System.currentTimeMillis())
                )
            }
            true
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Returns null when no sale matches both numbers. Customer name and mobile are coalesced to
     * empty strings in SQL, so they are never null here.
     */
    fun getSalesHeader(context: Context, transactionNo: String, voucherNo: String): SalesHeader? {
        openDb(context).use { db ->
            db.rawQuery(
                """
                SELECT transactionno, voucherno, branchcode, transactiondate, grandtotal, noofitems,
                       salestime, cgstamount, sgstamount, discamount, netamount, discper, subtotal,
                       taxamount, taxname, cashamount, creditamount, onlineamount, onlineorders,
                       onlineorderamount, creditcustomeramount, modeofpayment,
                       coalesce(customername, ''), coalesce(customermobileno, '')
                FROM tblsales
                WHERE transactionno = ? AND voucherno = ?
                LIMIT 1
                """.trimIndent(),
                arrayOf(transactionNo, voucherNo)
            ).use { c ->
                if (!c.moveToFirst()) return null
                // Columns are read by position, so this order must match the SELECT list exactly.
                // A null transaction or voucher number falls back to the argument that was passed
                // in.
                return SalesHeader(
                    transactionNo = c.getString(0) ?: transactionNo,
                    voucherNo = c.getString(1) ?: voucherNo,
                    branchCode = c.getString(2) ?: "",
                    transactionDate = c.getLong(3),
                    grandTotal = c.getDouble(4),
                    noOfItems = c.getString(5) ?: "0",
                    salesTime = c.getString(6) ?: "",
                    cgstAmount = c.getDouble(7),
                    sgstAmount = c.getDouble(8),
                    discAmount = c.getDouble(9),
                    netAmount = c.getDouble(10),
                    discPer = c.getDouble(11),
                    subtotal = c.getDouble(12),
                    taxAmount = c.getDouble(13),
                    taxName = c.getString(14) ?: "GST",
                    cashAmount = c.getDouble(15),
                    creditAmount = c.getDouble(16),
                    onlineAmount = c.getDouble(17),
                    onlineOrders = c.getString(18) ?: "",
                    onlineOrderAmount = c.getDouble(19),
                    creditCustomerAmount = c.getDouble(20),
                    modeOfPayment = c.getInt(21),
                    customerName = c.getString(22) ?: "",
                    customerMobile = c.getString(23) ?: ""
                )
            }
        }
    }

    /**
     * The item name comes from a correlated lookup in tblitemmaster and falls back to the item
     * code when no master row exists. Results are sorted by itemcode.
     */
    fun getSalesItems(context: Context, transactionNo: String, voucherNo: String, kotOnly: Boolean): List<SalesItem> {
        openDb(context).use { db ->
            db.rawQuery(
                """
                SELECT a.itemcode,
                       coalesce((SELECT itemname FROM tblitemmaster WHERE itemcode = a.itemcode), a.itemcode) AS itemname,
                       a.qty, a.price, a.amount, a.basicrate, a.basicamount
                FROM tblsalesitemdetails AS a
                WHERE a.transactionno = ? AND a.voucherno = ?
                ORDER BY a.itemcode
                """.trimIndent(),
                arrayOf(transactionNo, voucherNo)
            ).use { c ->
                val list = mutableListOf<SalesItem>()
                // The cursor starts before the first row, so moveToNext visits each row in turn. A
                // sale with no lines returns an empty list.
                while (c.moveToNext()) {
                    val itemCode = c.getString(0) ?: ""
                    // For KOT printing, skip items not flagged for the kitchen
                    if (kotOnly && !isItemKotEnabled(db, itemCode)) continue
                    list.add(
                        SalesItem(
                            itemCode = itemCode,
                            itemName = c.getString(1) ?: itemCode,
                            qty = c.getDouble(2),
                            price = c.getDouble(3),
                            amount = c.getDouble(4),
                            basicRate = c.getDouble(5),
                            basicAmount = c.getDouble(6)
                        )
                    )
                }
                return list
            }
        }
    }

    /**
     * Reuses the caller's open handle instead of opening a second connection. An item with no
     * mapping row counts as not enabled.
     */
    private fun isItemKotEnabled(db: SQLiteDatabase, itemCode: String): Boolean {
        db.rawQuery("SELECT coalesce(kot_enabled, '0') FROM tblbranchitemmapping WHERE itemcode = ? LIMIT 1", arrayOf(itemCode)).use { c ->
            if (!c.moveToFirst()) return false
            val raw = c.getString(0) ?: "0"
            // Compares case-insensitively: "YES" or "True" give true, while "0", "no" or an empty
            // string give false.
            return raw == "1" || raw.equals("true", true) || raw.equals("yes", true)
        }
    }

    /**
     * Never returns null. An unknown branch gets defaults: named "Branch", tax-inclusive, base
     * currency, not taxable, 0% tax, with discount and KOT both off.
     */
    fun getBranchContext(context: Context, branchCode: String): BranchContext {
        openDb(context).use { db ->
            db.rawQuery(
                """
                SELECT coalesce(branchname, 'Branch'),
                       coalesce(taxtype, 'inclusive'),
                       coalesce(is_base_currency, '1'),
                       coalesce(is_taxable, '0'),
                       coalesce(tax_percentage, 0),
                       coalesce(enablediscount, 'false'),
                       coalesce(kot_enabled, 'false')
                FROM tblbranchmaster
                WHERE branchcode = ?
                LIMIT 1
                """.trimIndent(),
                arrayOf(branchCode)
            ).use { c ->
                if (!c.moveToFirst()) return BranchContext("Branch", "inclusive", true, false, 0.0, false, false)
                // Base currency and taxable are true only for exactly "1". Discount and KOT also
                // accept "true" in any case; for example, "TRUE" gives true and "yes" gives false.
                return BranchContext(
                    branchName = c.getString(0) ?: "Branch",
                    taxType = c.getString(1) ?: "inclusive",
                    isBaseCurrency = c.getString(2) == "1",
                    isTaxable = c.getString(3) == "1",
                    taxPercentage = c.getDouble(4),
                    discountEnabled = c.getString(5).equals("true", true) || c.getString(5) == "1",
                    kotEnabled = c.getString(6).equals("true", true) || c.getString(6) == "1"
                )
            }
        }
    }
}
