package cn.quabevio.ble.sensortag

import java.util.UUID

/**
 * The toy's sensor services and characteristics, laid out as on the SensorTag: per sensor a
 * service with data, configuration and period characteristics. The IO service also carries the
 * motor's frequency and duty cycle.
 */
object SensorTagGatt {
    private fun tag(short: String): UUID = UUID.fromString("f000$short-0451-4000-b000-000000000000")

    @JvmField val UUID_IRT_SERV = tag("aa00")
    @JvmField val UUID_IRT_DATA = tag("aa01")
    @JvmField val UUID_IRT_CONF = tag("aa02")
    @JvmField val UUID_IRT_PERI = tag("aa03")

    @JvmField val UUID_ACC_SERV = tag("aa10")
    @JvmField val UUID_ACC_DATA = tag("aa11")
    @JvmField val UUID_ACC_CONF = tag("aa12")
    @JvmField val UUID_ACC_PERI = tag("aa13")

    @JvmField val UUID_HUM_SERV = tag("aa20")
    @JvmField val UUID_HUM_DATA = tag("aa21")
    @JvmField val UUID_HUM_CONF = tag("aa22")
    @JvmField val UUID_HUM_PERI = tag("aa23")

    @JvmField val UUID_BAR_SERV = tag("aa40")
    @JvmField val UUID_BAR_DATA = tag("aa41")
    @JvmField val UUID_BAR_CONF = tag("aa42")
    @JvmField val UUID_BAR_CALI = tag("aa43")
    @JvmField val UUID_BAR_PERI = tag("aa44")

    @JvmField val UUID_TST_SERV = tag("aa60")
    @JvmField val UUID_TST_DATA = tag("aa61")

    @JvmField val UUID_IO_SERV = tag("aa64")
    @JvmField val UUID_IO_TEST = tag("aa65")
    @JvmField val UUID_IO_CONF = tag("aa66")
    @JvmField val UUID_IO_FREQ = tag("aa67")
    @JvmField val UUID_IO_DUCY = tag("aa68")

    @JvmField val UUID_OPT_SERV = tag("aa70")
    @JvmField val UUID_OPT_DATA = tag("aa71")
    @JvmField val UUID_OPT_CONF = tag("aa72")
    @JvmField val UUID_OPT_PERI = tag("aa73")

    @JvmField val UUID_MOV_SERV = tag("aa80")
    @JvmField val UUID_MOV_DATA = tag("aa81")
    @JvmField val UUID_MOV_CONF = tag("aa82")
    @JvmField val UUID_MOV_PERI = tag("aa83")

    @JvmField val UUID_BATTERY_SERV: UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb")
    @JvmField val UUID_BATTERY_DATA: UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb")
}
