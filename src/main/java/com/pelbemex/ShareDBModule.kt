/*
 * Exposes two promise-based methods to React Native JavaScript, each delegating to ShareDBHelper.
 * Each resolves true on success and turns any exception into a rejection with a fixed error code.
 * shareDatabaseBackup also needs a foreground activity.
 */
package com.pelbemex

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class ShareDBModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    
    override fun getName(): String {
        return "ShareDBModule"
    }
    
    @ReactMethod
    fun ensureDatabaseReady(promise: Promise) {
        try {
            ShareDBHelper.ensureDatabaseReady(reactApplicationContext)
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("DB_INIT_ERROR", e.message, e)
        }
    }
    
    @ReactMethod
    fun shareDatabaseBackup(promise: Promise) {
        val activity = reactApplicationContext.currentActivity
        // The activity is checked before the helper runs, so a call made without an activity
        // rejects with NO_ACTIVITY and never reaches ShareDBHelper.
        if (activity == null) {
            promise.reject("NO_ACTIVITY", "Activity not available")
            return
        }
        
        try {
            ShareDBHelper.shareDatabaseBackup(activity, reactApplicationContext)
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("SHARE_DB_ERROR", e.message, e)
        }
    }
}
