package cn.quabevio.ble.common

import android.content.res.XmlResourceParser
import org.xmlpull.v1.XmlPullParser
import java.util.Locale
import java.util.UUID

/**
 * Names of the toy's GATT services and characteristics, read from res/xml/gatt_uuid.xml
 * (<item uuid="..." descr="..."/>); log lines use them.
 */
class GattInfo(xpp: XmlResourceParser) {

    init {
        var event = xpp.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && xpp.name == "item") {
                names[xpp.getAttributeValue(null, "uuid").lowercase(Locale.ROOT)] = xpp.getAttributeValue(null, "descr")
            }
            event = xpp.next()
        }
        xpp.close()
    }

    companion object {
        private val names = HashMap<String, String>()

        @JvmStatic
        fun uuidToName(uuid: UUID): String = names[uuid.toString()] ?: uuid.toString()
    }
}
