/*
 * Drives a firmware update over BLE through one OTA service: the command characteristic found at
 * construction carries every command and packet, and write and read acknowledgements from the GATT
 * layer advance a state machine. DFUMode("INIT") loads the firmware file into the shared packet
 * parser and sends PREPARE. After that, each acknowledged write sends START, the next packet or
 * the end command, chosen by the mode stored before that write. When the next packet index reaches
 * a multiple of 16, a blocking read replaces the write, and the read acknowledgement resumes
 * sending. The mode and parser live in the companion, so all instances share one transfer.
 */
package cn.quabevio.ble.profiles

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.Context
import android.content.Intent
import android.util.Log
import cn.quabevio.ble.LogEnable
import cn.quabevio.ble.common.BluetoothLeService
import cn.quabevio.ble.common.GenericBluetoothProfile
import cn.quabevio.ble.util.OtaPacketParser
import cn.quabevio.utils.extra.SPHelper
import java.io.File
import java.io.FileInputStream
import java.util.UUID

class TLOADProfile(context: Context, device: BluetoothDevice,
                   service: BluetoothGattService, controller: BluetoothLeService) : GenericBluetoothProfile(context, device, service, controller) {

    /**
     * Keeps the last characteristic whose UUID string equals the command UUID; if none matches,
     * dataC keeps whatever value the base class gave it.
     */
    init {
        var chara_arr : List<BluetoothGattCharacteristic>
        chara_arr = service.characteristics
        for(chara in chara_arr)
        {
            if(chara.uuid.toString().equals(PxT82x_oad_command_UUID)){
                dataC = chara
            }
        }
    }


    /**
     * Notifications are only logged; the transfer moves forward only on write and read
     * acknowledgements.
     */
    override fun didUpdateValueForCharacteristic(c: BluetoothGattCharacteristic?) {
        Log.e("TLOADProfile","didUpdateValueForCharacteristic")
    }

    override fun didWriteValueForCharacteristic(c: BluetoothGattCharacteristic) {
        // The mode is set before each write, so here it names the command that was just
        // acknowledged: PREPARE is followed by START, START by the first packet, the last packet by
        // the end command.
        if (c.uuid == ota_data){//对写的通知
            Log.e("TLOADProfile","didWriteValueForCharacteristic")
            // TAG_OTA_END, set by sendOtaEndCommand, and the initial 0xFF match no branch, so
            // acknowledgements in those modes do nothing.
            when(otaControlMode) {
                TAG_OTA_PREPARE -> DFUMode("TAG_OTA_PREPARE")
                TAG_OTA_START -> DFUMode("TAG_OTA_START")
                TAG_OTA_WRITE -> {
                    Log.d("TAG_OTA_WRITE", "Called")
                    // A true result means a read-back was issued instead, and sending resumes from
                    // didReadValueForCharacteristic.
                    if (!sendvalidateOta())
                    {
                        sendNextOtaPacketCommand(0)
                    }
                }
                // The last packet's acknowledgement sends the end command and resets the parser.
                TAG_OTA_LAST -> DFUMode("TAG_OTA_LAST")
            }
        }

    }
    override fun didReadValueForCharacteristic(c: BluetoothGattCharacteristic) {
        if (c.uuid == ota_data){//对读的通知
            Log.e("TLOADProfile","didReadValueForCharacteristic")
            // Only a read issued by sendvalidateOta resumes the transfer; reads in any other mode
            // are ignored.
            when(otaControlMode) {
                TAG_OTA_READ -> {
                    Log.d("TAG_OTA_READ", "Called")
                    sendNextOtaPacketCommand(0)
                }
            }

        }
    }

    override fun configureService() {

    }

    override fun deConfigureService() {
    }

    override fun enableService() {

    }

    override fun disableService() {
    }

    override fun didUpdateFirmwareRevision(fwRev : String?) {
        // With OAD logging on, a null revision throws at the !! assertion.
        if (LogEnable.OAD) { Log.e("TL_OAD", fwRev!!) }
    }

    /**
     * The flag becomes the intent action, so receivers tell start, progress and end apart by
     * action and read the percent from OADPERCENT.
     */
    private fun oadUIUpdate(oadUpdateFlag : String,percent : Int)
    {
        var mIntent : Intent = Intent(oadUpdateFlag)
        mIntent.putExtra(OADPERCENT,percent)
        context.sendBroadcast(mIntent)
    }

    //读特征
    fun readData(isBLocking : Boolean) : BluetoothGattCharacteristic
    {
        // No read is issued without a characteristic, but dataC is returned either way.
        if(dataC != null) {
            if (!isBLocking)
            {
                mBTLeService.readCharacteristicWithoutBlocking(dataC)
            }
            else
            {
                mBTLeService.readCharacteristic(dataC)
            }

        }
        return dataC;
    }
    //写数据

    fun writeOtaData(value : ByteArray,isBlocking : Boolean) : Boolean
    {
        // Both service calls return a status code where 0 means success; any other value is logged
        // and reported as false.
        var res : Int
        if (isBlocking) {
            res = mBTLeService.writeCharacteristic(this.dataC, value);
        }
        else
        {
            res = mBTLeService.writeCharacteristicWithoutBlocking(this.dataC, value);
        }
        if (res != 0) {
            Log.e("TLOADProfile", "Error[" + res + "] writing dataC characteristic!");
            return false;
        }
        else
            return true
    }


    /**
     * Runs one step of the transfer named by STEP, and some steps call DFUMode again for the next
     * step; an unknown name does nothing, and a null STEP throws at the log call.
     */
    fun DFUMode(STEP : String?)
    {
        Log.e("STEP",STEP!!)
        when(STEP) {
            "INIT" -> {
                DFUMode("OTABEGIN")
            }

            "OTABEGIN" -> {
                try
                {
                    // A missing file ends the transfer at once, which still broadcasts OADEND with
                    // 100.
                    var file : File = File(appPath)
                    if(file.exists() == false )
                    {
                        DFUMode("TAG_OTA_END")
                        return;
                    }
                    var inputStream: FileInputStream = FileInputStream(file)
                    // The whole file is read into one buffer sized by available() and handed to
                    // the shared parser before anything is sent.
                    var length: Int = inputStream.available()
                    Log.d("size", "" + length)
                    var fileBytes: ByteArray = ByteArray(length)
                    inputStream.read(fileBytes)
                    inputStream.close()
                    mOtaParser.set(fileBytes)
                    oadUIUpdate(OADSTART, 0)
                    // The prepare write's acknowledgement calls DFUMode("TAG_OTA_PREPARE"), which
                    // sends START.
                    Log.d("OTABEGIN", "" + sendOTAPrepareCommand())
                }
                catch (e: Exception){
                    // Any exception while reading the file or sending ends the transfer and clears
                    // the parser.
                    Log.e("InputStream", "Couldn't open file" + e)
                    DFUMode("TAG_OTA_END")
                }
            }

            "TAG_OTA_PREPARE" -> {
                Log.d("TAG_OTA_PREPARE", "Called" + sendOtaStartCommand())
            }

            "TAG_OTA_WRITE" -> {
                Log.d("TAG_OTA_WRITE", "Called")
                if (!sendvalidateOta())
                {
                    sendNextOtaPacketCommand(0)
                }
            }

            "TAG_OTA_START" -> {
                sendNextOtaPacketCommand(0)
                Log.d("TAG_OTA_START", "Called")
            }

            "TAG_OTA_READ" -> {
                Log.d("TAG_OTA_READ", "Called")
                sendNextOtaPacketCommand(0)
            }

            "TAG_OTA_LAST" -> {
                // Sends the end command and resets at once, without waiting for that write's
                // acknowledgement.
                Log.d("TAG_OTA_LAST", "Called")
                sendOtaEndCommand()
                DFUMode("TAG_OTA_END")
            }

            "TAG_OTA_END" -> {
               // Clears the parser and reports 100 percent, whether the transfer finished or
               // stopped early.
               resetOta()
               oadUIUpdate(OADEND,100)
            }
        }
    }


    /**
     * Encodes OTA_PREPARE low byte first, so 0xFF00 becomes 0x00, 0xFF. The mode is set before the
     * blocking write so that the acknowledgement is recognised.
     */
    fun sendOTAPrepareCommand() : Boolean
    {
        Log.d("sendOTAPrepareCommand","Called");
        otaControlMode = TAG_OTA_PREPARE;
        val bytesData : ByteArray = ByteArray(2);
        bytesData[0] = (OTA_PREPARE and 0x00FF).toByte()
        bytesData[1] = (OTA_PREPARE shr 8 and 0x00FF).toByte()
        return writeOtaData(bytesData,true);
    }


    /**
     * Same layout as PREPARE: 0xFF01 is sent as 0x01, 0xFF.
     */
    private fun sendOtaStartCommand() : Boolean
    {
        otaControlMode = TAG_OTA_START;
        Log.d("sendOtaStartCommand","Called");
        val bytesData : ByteArray = ByteArray(2);
        bytesData[0] = (OTA_START and 0x00FF).toByte()
        bytesData[1] = (OTA_START shr 8 and 0x00FF).toByte()
        return writeOtaData(bytesData,true);
    }

    /**
     * Sets the mode by whether this packet is the last, so its acknowledgement either continues or
     * finishes, then writes it without blocking. With no packet left, it finishes directly and
     * returns false.
     */
    private fun sendNextOtaPacketCommand(delay : Int):Boolean {
        var connectSuccess : Boolean = false;
        var parser : OtaPacketParser = mOtaParser;
        if (parser.hasNextPacket()) {
            Log.d("sendNextOtaPacketCommand", "Called" + parser.getIndex() + " " + parser.getProgress());

            if (parser.isLast()){
                otaControlMode = TAG_OTA_LAST;
            }
            else {
                otaControlMode = TAG_OTA_WRITE;
            }
            var packet : ByteArray = parser.getNextPacket();

            connectSuccess = writeOtaData(packet,false);

        }
        else {
            otaControlMode = TAG_OTA_LAST;
            DFUMode("TAG_OTA_LAST")
            Log.e("sendNextOtaPacketCommand", "no packet");
        }
        // Runs after every attempt, including the case with no packet left.
        setOtaProgressChanged();
        return connectSuccess;
    }

    /**
     * Broadcasts only when invalidateProgress returns true, so not every packet produces an
     * intent.
     */
    private fun setOtaProgressChanged() {
        if (mOtaParser.invalidateProgress())
        {
            oadUIUpdate(OADPROGRESS, mOtaParser.getProgress());
        }

    }

    private fun resetOta() {
        mOtaParser.clear();

    }

    /**
     * Builds an 8-byte end frame: the opcode and the index, each low byte first, then the index's
     * bitwise complement. For index 5 this gives 02 FF 05 00 FA FF, and the buffer and its crc16
     * then go to fillCrc.
     */
    private fun sendOtaEndCommand():Boolean{

        Log.d("sendOtaEndCommand", "Called");

        otaControlMode = TAG_OTA_END;
        val index : Int = mOtaParser.getIndex();
        var data : ByteArray = ByteArray(8);
        data[0] = (OTA_END and 0x00FF).toByte()
        data[1] = (OTA_END shr 8 and 0x00FF).toByte()
        data[2] = (index and 0x000000FF).toByte()
        data[3] = (index shr 8 and 0x000000FF).toByte()
        data[4] = (index.inv() and 0x000000FF).toByte()
        data[5] = (index.inv() shr 8 and 0x000000FF).toByte()
        mOtaParser.fillCrc(data, mOtaParser.crc16(data));
        return writeOtaData(data,true);
    }

    /**
     * Pauses when the next index times 16 is a positive multiple of 256. Index 16 gives 256, which
     * triggers a blocking read with mode TAG_OTA_READ; index 17 gives 272 and returns false. Index
     * 0 never triggers.
     */
    private fun sendvalidateOta(): Boolean {
        var parser : OtaPacketParser = mOtaParser;

        var bytenumsize = parser.getNextPacketIndex() * 16

        Log.e("ota onCommandSampled byte length :",bytenumsize.toString())

        if(bytenumsize > 0 && bytenumsize%256 == 0)
        {
            Log.e("onCommandSampled ota read packet " , parser.getNextPacketIndex().toString());
            readData(true);
            otaControlMode = TAG_OTA_READ;
            return true
        }
        else
            return false
    }

    companion object {
        const val OADSTART = "oadUIStart"
        const val OADEND = "oadUIEnd"
        const val OADPROGRESS = "oadUIProgress"
        const val OADPERCENT="oadUIPercent"
        var PxT82x_oad_service_UUID = "00010203-0405-0607-0809-0a0b0c0d1912"
            private set
        var PxT82x_oad_command_UUID = "00010203-0405-0607-0809-0a0b0c0d2b12"//随机读写
            private set
        var TLota_version_service_UUID="0000d0ff-3c17-d293-8e48-14fe2e4da212"
            private set
        var TLota_version_data_UUID = "0000ffd4-0000-1000-8000-00805f9b34fb"
            private set
        /**
         * Parsed once from the command UUID string when the companion loads; the acknowledgement
         * callbacks compare against it.
         */
        val ota_data: UUID = UUID.fromString(PxT82x_oad_command_UUID)
        /**
         * Shared by all instances; the initial 0xFF matches no tag, so callbacks before a transfer
         * starts do nothing.
         */
        var otaControlMode = 0xFF
        /**
         * The firmware file, read from the preference on each use.
         */
        val appPath get() = SPHelper.instance.getStringValue("oadFile")
        var OTA_PREPARE :Int = 0xFF00
            private set
        var OTA_START   :Int = 0xFF01
            private set
        var OTA_END     :Int = 0xFF02
            private set
        /**
         * Holds the loaded firmware and the send position for every instance until resetOta clears
         * it.
         */
        private val mOtaParser: OtaPacketParser = OtaPacketParser()
        private var TAG_OTA_WRITE = 1
        private var TAG_OTA_READ = 2
        private var TAG_OTA_LAST = 3
        private val TAG_OTA_PRE_READ = 4
        private var TAG_OTA_PREPARE = 5
        private var TAG_OTA_START = 7
        private var TAG_OTA_END = 8
        private val TAG_OTA_ENABLE_NOTIFICATION = 9
        private val TAG_GENERAL_READ = 11
        private val TAG_GENERAL_WRITE = 12
        private val TAG_GENERAL_READ_DESCRIPTOR = 13
        private val TAG_GENERAL_ENABLE_NOTIFICATION = 14
        var isReadOk = false
        /**
         * Case-sensitive string comparison; UUID.toString() gives lowercase, which matches the
         * constant.
         */
        fun isCorrectService(service: BluetoothGattService): Boolean {
            return service.uuid.toString().compareTo(PxT82x_oad_service_UUID) == 0
        }
    }
}
