package com.pelbemex

import android.app.Activity
import com.facebook.react.bridge.BridgeReactContext
import com.pelbemex.print.PrintEngine
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The example (README: mvn -q test -Dtest=Example): does the host's part, as React Native and the
 * app's JS side would, and prints what came back.
 */
@RunWith(RobolectricTestRunner::class)
class Example {

    /**
     * This test prints results and asserts nothing; the checks are in the other test classes.
     */
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val reactContext = BridgeReactContext(app)
        val modules = AppPackage().createNativeModules(reactContext)
        // shareDatabaseBackup rejects with NO_ACTIVITY unless a resumed activity is attached
        // first.
        reactContext.onHostResume(Robolectric.buildActivity(Activity::class.java).setup().get())

        val shareDb = modules.filterIsInstance<ShareDBModule>().single()
        val zcsPrinter = modules.filterIsInstance<TvsZcsPrinterModule>().single()
        println("ShareDBModule.ensureDatabaseReady -> " + settle { shareDb.ensureDatabaseReady(it) })
        println("ShareDBModule.shareDatabaseBackup -> " + settle { shareDb.shareDatabaseBackup(it) })
        println("TvsZcsPrinter.isAvailable -> " + settle { zcsPrinter.isAvailable(it) })
        println("TvsZcsPrinter.printText -> " + settle { zcsPrinter.printText("<C>Pelbemex Cafe</C>\nThank you", it) })

        // writeSale stores this socket's port in tblprintdetails, so the bill comes back here.
        NetworkPrinter().use { printer ->
            writeSale(app, printer.port)
            // false asks for the bill; true would print the KOT slip.
            println("PrintEngine.printBill -> " + PrintEngine.printBill(app, "T1", "V1", false))
            // Printer commands shown as <hex>.
            println(printer.received().replace("\r", "").replace(Regex("[\\x00-\\x09\\x0B-\\x1F]")) { "<%02X>".format(it.value[0].code) })
        }
    }
}
