package com.pelbemex

import com.facebook.react.bridge.BridgeReactContext
import com.zcs.sdk.DriverManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class TvsZcsPrinterModuleTest {

    private val module = AppPackage().createNativeModules(BridgeReactContext(RuntimeEnvironment.getApplication()))
        .filterIsInstance<TvsZcsPrinterModule>().single()
    /**
     * DriverManager keeps one instance, so printer and sys state carries over between tests; setUp
     * resets both.
     */
    private val sys = DriverManager.getInstance().baseSysDevice
    private val printer = DriverManager.getInstance().printer

    @Before
    fun setUp() {
        printer.reset()
        sys.setSdkInitStatus()
        // Each test starts on a Z100, the only model on which the module reports itself available.
        ShadowBuild.setModel("Z100")
    }

    @Test
    fun isAvailableOnlyOnZ100() {
        assertEquals("resolve" to true, settle { module.isAvailable(it) })
        ShadowBuild.setModel("SM-A135F")
        assertEquals("resolve" to false, settle { module.isAvailable(it) })
    }

    @Test
    fun printTextPrintsAlignedRowsThenCuts() {
        // <C> centres a row and <R> right-aligns it, an empty line prints as " ", and three blank
        // rows follow the text before the cut.
        val text = "<L>\n<C>Pelbemex Cafe</C>\nMasala Dosa  <B>2</B>\n\n<R>Total 150.00 </R>\n</L>"
        assertEquals("resolve" to true, settle { module.printText(text, it) })

        assertEquals(
            listOf(
                "ALIGN_CENTER|Pelbemex Cafe",
                "ALIGN_NORMAL|Masala Dosa  2",
                "ALIGN_NORMAL| ",
                "ALIGN_OPPOSITE|Total 150.00 ",
                "ALIGN_NORMAL| ",
                "ALIGN_NORMAL| ",
                "ALIGN_NORMAL| ",
            ),
            printer.printedRows,
        )
        // The cut comes from a delayed timer: there is none right after the resolve, and there is
        // one after a second.
        assertEquals(0, printer.cutCount)
        Thread.sleep(1000)
        assertEquals(1, printer.cutCount)

        // No cut when the printer is not ready as the timer fires.
        assertEquals("resolve" to true, settle { module.printText("Bill", it) })
        // The status is read again when the timer fires, and a non-zero status skips the cut.
        printer.setPrinterStatus(-1403)
        Thread.sleep(1000)
        assertEquals(1, printer.cutCount)
    }

    @Test
    fun printTextResolvesFalseWithoutPrintingWhenItCannotPrint() {
        ShadowBuild.setModel("SM-A135F")
        assertEquals("resolve" to false, settle { module.printText("Bill", it) })

        ShadowBuild.setModel("Z100")
        printer.setPrinterStatus(-1403)
        assertEquals("resolve" to false, settle { module.printText("Bill", it) })
        printer.setPrinterStatus(0)
        // The status reads ready here, but the start fails once, as when paper runs out while
        // printing.
        printer.failNextStart(-1403)
        assertEquals("resolve" to false, settle { module.printText("Bill", it) })
        assertEquals(emptyList<String>(), printer.printedRows)
    }

    @Test
    fun printTextPowersOnAndRetriesAFailedInit() {
        // Two failed inits: the module powers on and retries once, and when that also fails it
        // resolves false without printing.
        sys.setSdkInitStatus(-1, -1)
        assertEquals("resolve" to false, settle { module.printText("Bill", it) })
        assertTrue(sys.isPoweredOn)
        assertEquals(emptyList<String>(), printer.printedRows)

        // With one failure, the retry gets 0 and printing goes ahead.
        sys.setSdkInitStatus(-1)
        assertEquals("resolve" to true, settle { module.printText("Bill", it) })
        assertEquals("ALIGN_NORMAL|Bill", printer.printedRows.first())
    }
}
