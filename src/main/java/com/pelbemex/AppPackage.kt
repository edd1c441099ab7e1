package com.pelbemex

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/** Registers the app's native modules with React Native. */
class AppPackage : ReactPackage {

    /**
     * Example and the tests pick each module by type with single(), so each module type may be
     * listed here only once.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(ShareDBModule(reactContext), TvsZcsPrinterModule(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
