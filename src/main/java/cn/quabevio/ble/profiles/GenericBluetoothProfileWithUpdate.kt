/*
 * Base for sensor profiles that enable a sensor, turn on data notifications and hand readings on
 * at a throttled rate. Construction builds an Observable whose subscriber is stored in a field, so
 * subclasses push maps through subscriber?.onNext. Sampling passes on the latest map per
 * sampleDuration and delivers it to samplingCallback on the main thread. configureService writes 1
 * to configC and enables notifications on dataC, each with retries; deConfigureService reverses
 * both in one attempt.
 */
package cn.quabevio.ble.profiles

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattService
import android.content.Context
import android.util.Log
import cn.quabevio.ble.common.BluetoothLeService
import cn.quabevio.ble.common.GenericBluetoothProfile
import cn.quabevio.interface_.TheCallback
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

open class GenericBluetoothProfileWithUpdate(context: Context, device: BluetoothDevice,
                                             service: BluetoothGattService, controller: BluetoothLeService)
    :GenericBluetoothProfile(context, device, service, controller ) {

    /**
     * Assigned inside OnSubscribe, which runs on the io scheduler, so it is null briefly after
     * construction and onNext calls through ?. are dropped until then.
     */
    var subscriber :Subscriber<in Map<String, String>>?=null
    var samplingCallback: TheCallback<in Map<String, String>>?=null

    init {
        // With sampleDuration 1000 ms, several maps pushed within one second reach
        // samplingCallback as only the last of them.
        Observable.create<Map<String, String>>(Observable.OnSubscribe<Map<String, String>>{
            cb -> subscriber = cb }  ).sample(sampleDuration,TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( { map-> map?.let {samplingCallback?.execute(map) } } )
        Log.e(profileName, "sampling configured: $sampleDuration ms")
    }

    /**
     * Each step gets at most 10 attempts; try_time-- tests before decrementing, so 10..1 pass.
     * Every failure sleeps 800 ms, up to 8 s per step.
     */
    override fun configureService() {
        var error = 0
        var try_time = 10
        while ((try_time--) > 0) {
            error = mBTLeService.writeCharacteristic(configC, 1.toByte())
            if (error != 0) {
                try {
                    Thread.sleep(800)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                Log.e(profileName, "Sensor config failed: " +
                        configC?.uuid.toString() + " 重试次数：" + try_time )
            }else{
                break
            }
        }
        if (error != 0) {
            if( configC != null )
                Log.e(profileName, "Sensor config failed: " +
                        configC!!.uuid.toString() + " Error: " + error)
        }



        try_time = 10
        while ((try_time--) > 0) {
            error = mBTLeService.setCharacteristicNotification(dataC, true)
            if (error != 0) {
                try {
                    Thread.sleep(800)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                Log.e(profileName, "Sensor notification enable failed: " +
                        dataC?.uuid.toString() + " 重试次数：" + try_time )
            }else{
                break
            }
        }
        if (error != 0) {
            if( dataC != null )
                Log.e(profileName, "Sensor notification enable failed: " +
                        dataC!!.uuid.toString() + " Error: " + error)
        }
        Log.e(profileName, "configured")
        // Set whether or not either step succeeded; failures show only in the log.
        isConfigured = true
    }

    /**
     * Disable the sensortag
     */
    override fun deConfigureService() {
        // One attempt each, without retries; writing 0 to configC undoes the 1 written by
        // configureService.
        var error = mBTLeService.writeCharacteristic(configC, 0.toByte())
        if (error != 0 && configC != null ) {
            Log.e(profileName, "Sensor config failed: " +
                    configC!!.uuid.toString() + " Error: " + error)
        }
        error = mBTLeService.setCharacteristicNotification(dataC, false)
        if (error != 0 && dataC != null ) {
            Log.e(profileName, "Sensor notification enable failed: " +
                    dataC!!.uuid.toString() + " Error: " + error)
        }
        Log.e(profileName, "deconfigured")
        isConfigured = false
    }

    /**
     * Read during this class's init, before subclass initializers run, so an override must not
     * depend on subclass fields.
     */
    open val sampleDuration: Long
        get(){
            return 1000L
        }
}
