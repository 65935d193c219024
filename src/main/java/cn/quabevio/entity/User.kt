/*
 * Models the signed-in user and keeps its fields as strings in a local key-value store reached
 * through SPHelper.getInstance(). saveUserInfo copies a whole User into the store under the key
 * constants declared here, then reloads deviceName0 and deviceSecret0 from what was stored.
 * setLocalUserInfoField and getLocalUserInfoField later write or read one key at a time. The
 * constants are both store keys and the selectors those two functions switch on, so a key has an
 * effect only if one of their branches names it.
 */
package cn.quabevio.entity

import cn.quabevio.application.deviceName0
import cn.quabevio.application.deviceSecret0
import cn.quabevio.utils.extra.SPHelper
import cn.quabevio.utils.extra.setTheToken

/**
 * The signed-in user as the sign-in services return it.
 */
data class User(
    var token: String = "",
    var nickname: String = "",
    var mobile: String = "",
    var sex: String = "",
    var identity: String = "",
    var img_top: String = "",
    var percentage: String = "",
    var achievement: String = "",
    var password: String = "",
    var add_time: String = "",
    var uid: String = "",
    var deviceName: String = "",
    var deviceSecret: String = "",
    var productKey: String = "",
    var pa_id: String = "",
    var comment_permit: String = "",
    var post_permit: String = ""
) : EntityBase() {
    /**
     * Delegates to the top-level saveUserInfo; the package-qualified name selects that function
     * rather than this member.
     */
    fun saveUserInfo() = cn.quabevio.entity.saveUserInfo(this)
}

/**
 * Keys for the local store and selectors for the field functions below; several, such as
 * CONTINUED, INTERVAL and OADFILE, are not used by any function in this file.
 */
const val UID = "uid"
/**
 * Values of the sex field rather than keys; getLocalUserInfoField compares the stored sex with
 * MALE to choose a default avatar path.
 */
const val MALE = "1"
const val FEMALE = "2"
const val CONTINUED = "continued"
const val MOBILE = "mobile"
const val INTERVAL = "interval"
const val LOGOUTCONTENT = "logoutContent"
const val APPLYID = "applyId"
const val ACHIEVEMENT = "achievement"
const val PAID = "pa_id"
const val SEX = "sex"
const val NICK_NAME = "nickname"
const val SECURITY_CODE = "security_code"
const val IMG_TOP = "img_top"
const val PRODUCTKEY = "productKey"
const val OADFILEMD5 = "oadFileMd5"
const val REFUSECONTENT = "refuseContent"
const val COUNTRYCODE = "countryCode"
const val DEVICENAME = "deviceName"
const val DEVICESECRET = "deviceSecret"
const val CLIENTID = "clientID"
const val ISCOMMENTPERMIT = "isCommentPermit"
const val ISPOSTPERMIT = "isPostPermit"
const val APPLYCONTENT = "applyContent"
const val OADDEVICENAME = "oadDeviceName"
const val DEVICEASSIST = "deviceAssist"
const val OADDEVICEVER = "oadDeviceVersion"
const val MAXPOINT = "maxPoint"
const val ID_ENTITY = "identity"
const val OADFILE = "oadFile"
const val ISDEVCON = "isDevCon"
const val ADD_TIME = "add_time"
const val PERCENTAGE = "percentage"
const val TOKEN = "token"
const val ISBUSYTOGETHER = "isBusyTogether"
const val HIDEDEVICE = "hideDevice"

/**
 * Passes the token to setTheToken first, then writes each User property under its key, with
 * password under SECURITY_CODE and the two permit properties under ISCOMMENTPERMIT and
 * ISPOSTPERMIT. Empty properties are written as empty strings and replace whatever was stored
 * before.
 */
fun saveUserInfo(it: User) {
    setTheToken(it.token)
    SPHelper.getInstance().putStringValue(NICK_NAME, it.nickname)
    SPHelper.getInstance().putStringValue(MOBILE, it.mobile)
    SPHelper.getInstance().putStringValue(SEX, it.sex)
    SPHelper.getInstance().putStringValue(ID_ENTITY, it.identity)
    SPHelper.getInstance().putStringValue(IMG_TOP, it.img_top)
    SPHelper.getInstance().putStringValue(TOKEN, it.token)
    SPHelper.getInstance().putStringValue(PERCENTAGE, it.percentage)
    SPHelper.getInstance().putStringValue(ACHIEVEMENT, it.achievement)
    SPHelper.getInstance().putStringValue(SECURITY_CODE, it.password)
    SPHelper.getInstance().putStringValue(ADD_TIME, it.add_time)
    SPHelper.getInstance().putStringValue(UID, it.uid)
    SPHelper.getInstance().putStringValue(DEVICENAME, it.deviceName)
    SPHelper.getInstance().putStringValue(DEVICESECRET, it.deviceSecret)
    SPHelper.getInstance().putStringValue(PRODUCTKEY, it.productKey)
    SPHelper.getInstance().putStringValue(PAID, it.pa_id)
    SPHelper.getInstance().putStringValue(ISCOMMENTPERMIT, it.comment_permit)
    SPHelper.getInstance().putStringValue(ISPOSTPERMIT, it.post_permit)
    // Read back after the writes above, so the two globals hold what the store now holds; moving
    // these lines earlier would load the values from before this save.
    deviceName0 = SPHelper.getInstance().getStringValue(DEVICENAME)
    deviceSecret0 = SPHelper.getInstance().getStringValue(DEVICESECRET)
}

/**
 * Writes one value only when field is one of the fifteen listed keys; any other key, including
 * ISCOMMENTPERMIT and ISPOSTPERMIT, is ignored without error. Unlike saveUserInfo, it does not
 * refresh deviceName0 or deviceSecret0 when DEVICENAME or DEVICESECRET changes.
 */
fun setLocalUserInfoField(field: String, value: String) {
    when (field) {
        ADD_TIME -> SPHelper.getInstance().putStringValue(ADD_TIME, value)
        MOBILE -> SPHelper.getInstance().putStringValue(MOBILE, value)
        DEVICESECRET -> SPHelper.getInstance().putStringValue(DEVICESECRET, value)
        PERCENTAGE -> SPHelper.getInstance().putStringValue(PERCENTAGE, value)
        SECURITY_CODE -> SPHelper.getInstance().putStringValue(SECURITY_CODE, value)
        ID_ENTITY -> SPHelper.getInstance().putStringValue(ID_ENTITY, value)
        SEX -> SPHelper.getInstance().putStringValue(SEX, value)
        UID -> SPHelper.getInstance().putStringValue(UID, value)
        NICK_NAME -> SPHelper.getInstance().putStringValue(NICK_NAME, value)
        PAID -> SPHelper.getInstance().putStringValue(PAID, value)
        TOKEN -> SPHelper.getInstance().putStringValue(TOKEN, value)
        DEVICENAME -> SPHelper.getInstance().putStringValue(DEVICENAME, value)
        ACHIEVEMENT -> SPHelper.getInstance().putStringValue(ACHIEVEMENT, value)
        PRODUCTKEY -> SPHelper.getInstance().putStringValue(PRODUCTKEY, value)
        IMG_TOP -> SPHelper.getInstance().putStringValue(IMG_TOP, value)
    }
}

/**
 * Returns the stored string for a listed key and an empty string for any key that is not listed.
 */
fun getLocalUserInfoField(field: String): String {
    when (field) {
        //从本地存储取值
        ADD_TIME -> return SPHelper.getInstance().getStringValue(ADD_TIME)
        MOBILE -> return SPHelper.getInstance().getStringValue(MOBILE)
        DEVICESECRET -> return SPHelper.getInstance().getStringValue(DEVICESECRET)
        PERCENTAGE -> return SPHelper.getInstance().getStringValue(PERCENTAGE)
        SECURITY_CODE -> return SPHelper.getInstance().getStringValue(SECURITY_CODE)
        // The permit flags can be read here, but setLocalUserInfoField has no branch for them; in
        // this file only saveUserInfo stores them.
        ISPOSTPERMIT -> return SPHelper.getInstance().getStringValue(ISPOSTPERMIT)
        ID_ENTITY -> return SPHelper.getInstance().getStringValue(ID_ENTITY)
        SEX -> return SPHelper.getInstance().getStringValue(SEX)
        UID -> return SPHelper.getInstance().getStringValue(UID)
        NICK_NAME -> return SPHelper.getInstance().getStringValue(NICK_NAME)
        PAID -> return SPHelper.getInstance().getStringValue(PAID)
        TOKEN -> return SPHelper.getInstance().getStringValue(TOKEN)
        ISCOMMENTPERMIT -> return SPHelper.getInstance().getStringValue(ISCOMMENTPERMIT)
        DEVICENAME -> return SPHelper.getInstance().getStringValue(DEVICENAME)
        ACHIEVEMENT -> return SPHelper.getInstance().getStringValue(ACHIEVEMENT)
        PRODUCTKEY -> return SPHelper.getInstance().getStringValue(PRODUCTKEY)
        // An empty stored avatar falls back to a default path chosen by sex. For example, a stored
        // sex of "1" returns the man image, while "2", an empty sex or any other value returns the
        // woman image.
        IMG_TOP -> {
            var sRet = SPHelper.getInstance().getStringValue(IMG_TOP)
            if (sRet.isEmpty()) {
                sRet = if (SPHelper.getInstance().getStringValue(SEX) == MALE) {
                    "/uploadfile/man_default_img_top.jpg"
                } else {
                    "/uploadfile/woman_default_img_top.jpg"
                }
            }
            return sRet
        }
    }
    return ""
}
