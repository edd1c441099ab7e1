package com.pelbemex

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.facebook.react.bridge.Promise
import java.io.Closeable
import java.lang.reflect.Proxy
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** Calls a module method with a Promise and waits for it: ("resolve", value) or ("reject", code). */
fun settle(call: (Promise) -> Unit): Pair<String, Any?> {
    // complete keeps only the first settlement, so a later resolve or reject is ignored.
    val settled = CompletableFuture<Pair<String, Any?>>()
    // Every Promise method is answered the same way: its name ("resolve" or "reject") and its
    // first argument, which is the code for reject.
    val promise = Proxy.newProxyInstance(Promise::class.java.classLoader, arrayOf(Promise::class.java)) { _, method, args ->
        settled.complete(method.name to args?.firstOrNull())
        null
    } as Promise
    call(promise)
    // A module that never settles fails the test after 10 seconds with a TimeoutException instead
    // of hanging.
    return settled.get(10, TimeUnit.SECONDS)
}

/** A network printer listening on 127.0.0.1: what the first connection sends it. */
class NetworkPrinter : Closeable {
    /**
     * Port 0 lets the system pick a free port; the backlog is 1 because only one connection is
     * read.
     */
    private val server = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))
    /**
     * readBytes returns only when the client closes the socket, so received() waits until the
     * print code has finished and closed its connection.
     */
    private val received = CompletableFuture.supplyAsync { server.accept().use { it.getInputStream().readBytes() } }

    val port: Int get() = server.localPort

    /**
     * ISO-8859-1 maps each byte to one char, so printer command bytes survive unchanged for
     * comparison.
     */
    fun received(): String = String(received.get(10, TimeUnit.SECONDS), Charsets.ISO_8859_1)

    override fun close() = server.close()
}

/** Runs one statement on dbMPOS.db, values as parameters. */
fun sql(context: Context, statement: String, vararg values: Any?) {
    SQLiteDatabase.openDatabase(context.getDatabasePath("dbMPOS.db").path, null, SQLiteDatabase.OPEN_READWRITE).use {
        // Values are bound as parameters, so text containing quotes needs no escaping.
        it.execSQL(statement, values)
    }
}

/**
 * Writes what the app's JS side writes for one bill: sale T1/V1 at branch B1 with two items (only
 * Masala Dosa goes to the kitchen), and printer details pointing at 127.0.0.1 and [printerPort].
 */
fun writeSale(context: Context, printerPort: Int) {
    // The tables must exist before the inserts below.
    ShareDBHelper.ensureDatabaseReady(context)
    // Amounts are tax-inclusive at 5%: subtotal 142.86 = 150 / 1.05, and tax 7.14 is split into
    // 3.57 CGST and 3.57 SGST.
    sql(
        context,
        """
        INSERT INTO tblsales (transactionno, voucherno, branchcode, transactiondate, grandtotal, noofitems, salestime,
          cgstamount, sgstamount, discamount, netamount, discper, subtotal, taxamount, taxname, cashamount,
          creditamount, onlineamount, onlineorders, onlineorderamount, creditcustomeramount, modeofpayment,
          customername, customermobileno)
        VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """,
        "T1", "V1", "B1", 1765526400000L, 150.0, "2", "12:30", 3.57, 3.57, 0.0, 150.0, 0.0, 142.86, 7.14, "VAT",
        150.0, 0.0, 0.0, "", 0.0, 0.0, 1, "Asha", "9876543210",
    )
    // basicrate and basicamount are the pre-tax values, for example 60 / 1.05 = 57.14 and 120 /
    // 1.05 = 114.29.
    val item = "INSERT INTO tblsalesitemdetails (transactionno, voucherno, itemcode, qty, price, amount, basicrate, basicamount) VALUES ('T1', 'V1', ?, ?, ?, ?, ?, ?)"
    sql(context, item, "I1", 2.0, 60.0, 120.0, 57.14, 114.29)
    sql(context, item, "I2", 1.0, 30.0, 30.0, 28.57, 28.57)
    sql(context, "INSERT INTO tblitemmaster (itemcode, itemname) VALUES ('I1', 'Masala Dosa'), ('I2', 'Filter Coffee')")
    // Only I1 has kot_enabled '1', so a KOT slip lists Masala Dosa alone.
    sql(context, "INSERT INTO tblbranchitemmapping (itemcode, kot_enabled) VALUES ('I1', '1'), ('I2', '0')")
    sql(
        context,
        """
        INSERT INTO tblbranchmaster (branchcode, branchname, taxtype, is_base_currency, is_taxable, tax_percentage,
          enablediscount, kot_enabled)
        VALUES ('B1', 'Main Branch', 'inclusive', '1', '1', 5, 'false', 'true')
        """,
    )
    sql(
        context,
        "INSERT INTO tblprintdetails (printerip, printerport, headertext, footertext) VALUES ('127.0.0.1', ?, 'Pelbemex Cafe', 'Thank you')",
        printerPort.toString(),
    )
}
