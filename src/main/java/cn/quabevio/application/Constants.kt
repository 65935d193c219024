/*
 * Holds app-wide constants plus mutable screen metrics, which stay zero until other code assigns
 * them.
 */
package cn.quabevio.application

const val dismissDuration = 1000f

const val WXAPP_ID = "YOUR_WX_APP_ID"

const val FIRID = "YOUR_FIR_ID"
const val FIRTOKEN = "YOUR_FIR_TOKEN"

class Constants {

    companion object {
        var screenWidth = 0
        var screenHeight = 0
        var screenDensity = 0f
        var screenRatio = 0f

        /**
         * JvmName keeps these getters from clashing with the JVM getters generated for the
         * screenWidth and screenHeight properties.
         */
        @JvmName("screenWidthOf") fun getScreenWidth() = screenWidth
        @JvmName("screenHeightOf") fun getScreenHeight() = screenHeight
    }

}
