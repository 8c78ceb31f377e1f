/*
 * Application entry point. On start it publishes itself through instance, initialises
 * MobileBackend with itself and registers ActivityManager for lifecycle callbacks, so all three
 * are ready before any screen runs. The companion holds the shared save folder and the storage
 * permission names. The instance methods pass account, VIP, product and Alipay order queries
 * straight to MobileBackend and return its responses unchanged.
 */
package com.seltarel.cutpic

import android.Manifest
import android.app.Application
import android.os.Environment
import com.contrast.backend.MobileBackend
import com.contrast.backend.entity.MobileResponse
import com.contrast.backend.entity.response.AliPayOrderResponseData
import com.contrast.backend.entity.response.ObtainUserInfoResponseData
import com.contrast.backend.entity.response.ProductResponseData
import com.contrast.backend.entity.response.VipStatusResponseData
import com.seltarel.cutpic.utils.ActivityManager

class App : Application() {

    companion object {
        /**
         * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
         */
        lateinit var instance: App

        /** The folder every screen saves its pictures to and the gallery scans. */
        val outPutPath: String
            get() = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera"

        /**
         * Read and write of external storage, kept together as one array.
         */
        val mPermission = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before the backend init and the callback registration, so anything run from
        // here on can already reach App.instance.
        instance = this
        MobileBackend.init(this)
        // Registered before the first activity is created, so ActivityManager sees the
        // onActivityCreated of every screen.
        registerActivityLifecycleCallbacks(ActivityManager)
    }

    fun obtainUserInfo(token: String?): MobileResponse<ObtainUserInfoResponseData> =
        MobileBackend.obtainUserInfo(token)

    fun obtainVipStatus(): MobileResponse<VipStatusResponseData> = MobileBackend.obtainVipStatus()

    fun obtainProducts(): MobileResponse<List<ProductResponseData>> = MobileBackend.obtainProducts()

    fun createOrderByAliPay(productId: Int, requestId: String): MobileResponse<AliPayOrderResponseData> =
        MobileBackend.createOrderByAliPay(productId, requestId)
}
