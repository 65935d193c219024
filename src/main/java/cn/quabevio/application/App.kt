/*
 * Acts as the process-wide Application: onCreate stores the instance in the companion, starts the
 * push, analytics and update settings, and binds the BLE service, whose binder arrives later
 * through serviceConnection. The companion holds shared state, such as the user, the Bluetooth
 * manager, the gender flag and the open activities, plus helpers for process state, MD5 digests
 * and package checks. As its own lifecycle callback, the class keeps each activity in
 * activityLinkedList from creation to destruction so exitAppList can finish them, and refreshes
 * the badge count on each stop. searchStrIdByName maps a fixed message text to a string resource
 * through two index-aligned arrays.
 */
package cn.quabevio.application

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.IBinder
import android.util.Log

import androidx.multidex.MultiDex

import cn.quabevio.R
import cn.quabevio.ble.common.BluetoothLeService
import cn.quabevio.ble.common.GattInfo
import cn.quabevio.database.DataBaseHandler
import cn.quabevio.entity.User
import cn.quabevio.utils.extra.CommonUtils
import cn.quabevio.utils.extra.SPHelper
import cn.quabevio.utils.extra.showToastLong

import com.chaosjohn.fir_im_update.config.UpdateKey
import com.igexin.sdk.PushManager
import com.umeng.commonsdk.UMConfigure

import java.io.File
import java.io.FileInputStream
import java.math.BigInteger
import java.security.MessageDigest
import java.util.LinkedList
import java.util.Locale

/**
 * Registers itself in onCreate as its own ActivityLifecycleCallbacks, so the overrides below see
 * every activity of the process.
 */
class App: Application(), Application.ActivityLifecycleCallbacks {
    companion object {
        /**
         * Set at the start of onCreate and null before that, so companion callers must handle
         * null.
         */
        var instance: App? = null
        var user: User? = null
        var passcodeRequiredOnResume = false
        /**
         * Filled by initBLE and null until onCreate has run.
         */
        var bluetoothManager: BluetoothManager? = null

        /**
         * Codes are compared as strings, and the content-type groups below reuse the same digits
         * (for example "3" is both a friend-add Ignore and a play Request), so a content code only
         * has meaning next to its notification type.
         */
        val ENotifType_System            = "1"  // 系统通知
        val ENotifType_Community         = "2"  // 社区通知
        val ENotifType_Friend_Add        = "3"  // 新加好友
        val ENotifType_Chat              = "4"  // 聊天消息
        val ENotifType_Play              = "5"  // 钓鸟峰约玩
        val ENotifType_FriendLists       = "6"  // 自己的好友列表

        //                                        发送添加好友的信息的时候
        val ENotifFriendAddContentType_Agree      = "1" //   添加
        val ENotifFriendAddContentType_Refuse     = "2" //   拒绝
        val ENotifFriendAddContentType_Ignore     = "3" //   忽略

        //                                        聊天信息的格式类型
        val ENotifChatContentType_Text   = "1" // 文字
        val ENotifChatContentType_Image  = "2" // 图片
        val ENotifChatContentType_Audio  = "8" // 语音
        val ENotifChatContentType_Video  = "9" // 视频

        //                                        发送玩的通知时的数据
        val ENotifPlayContentType_Request = "3"    // 请求要玩
        val ENotifPlayContentType_Cancel  = "4"    // 取消要玩
        val ENotifPlayContentType_Refuse  = "5"    // 拒绝一起玩
        val ENotifPlayContentType_Agree   = "7"    // 已同意一起玩
        val ENotifPlayContentType_Busy    = "6"    // 忙

        //                                        G E N D E R
        var isFemale = true

        /**
         * A Kotlin var named instance already creates JVM accessors getInstance/setInstance, and
         * passcodeRequiredOnResume creates setPasscodeRequiredOnResume, so these explicit
         * functions need other JVM names to avoid a signature clash.
         */
        @JvmName("instanceOf") fun getInstance(): App? = instance
        @JvmName("requirePasscodeOnResume") fun setPasscodeRequiredOnResume(required: Boolean) { passcodeRequiredOnResume = required }

        /**
         * Returns true as soon as any running process with this package's name has an importance
         * other than foreground; if none match, the result is false.
         */
        fun isApplicationBroughtToBackground(context: Context): Boolean {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val tasks = am.runningAppProcesses
            tasks.filter { it.processName == context.packageName }.forEach {
                if(it.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i("后台", it.processName)
                    return true
                }
            }
            return false
        }

        /**
         * getRunningTasks(1) asks for at most the top task, and the check compares the fully
         * qualified class name of its top activity.
         */
        fun isTopActivity(context: Context, activityName: String): Boolean {
            val _activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val _runningTaskInfos = _activityManager.getRunningTasks(1)
            if(_runningTaskInfos == null || _runningTaskInfos[0].topActivity == null)
                return false

            val _activityName = _runningTaskInfos[0].topActivity!!.className
            return _activityName == activityName
        }

        /**
         * resolveActivity returns null when no activity can handle the intent, which gives false
         * here.
         */
        fun isHaveActivity(context: Context, intent: Intent): Boolean {
            val applicationContext = context.applicationContext
            val pm = applicationContext.packageManager
            val resolveInfo = pm.resolveActivity(intent, 0)
            return resolveInfo != null
        }

        /**
         * Sends a broadcast that carries only the action, with no extras and no target package.
         */
        fun postBroadcastSignalToActivity(context: Context, action: String) {
            val intent = Intent()
            intent.action = action
            context.sendBroadcast(intent)
        }

        /**
         * 计算MD5值
         */
        fun calculateDigest(file: File?): String {
            // The digest is created before the null check, so a null file still pays for the
            // lookup and then yields an empty string.
            val digest = MessageDigest.getInstance("MD5")

            if (file == null) {
                return ""
            }

            val fis = FileInputStream(file)
            val buffer = ByteArray(8192)
            var len = fis.read(buffer)

            // The file is read in 8192-byte chunks; for an empty file the first read returns -1,
            // the loop is skipped and the MD5 of empty input is returned.
            while (len > 0) {
                digest.update(buffer, 0, len)
                len = fis.read(buffer)
            }
            fis.close()

            // BigInteger drops leading zeros, so a digest whose first byte is 0x0f prints 31 hex
            // digits; %32s pads a space on the left and the replace turns it into '0', which keeps
            // the result 32 characters long.
            return String.format(Locale.SIMPLIFIED_CHINESE,"%32s", BigInteger(1, digest.digest()).toString(16)).replace(' ', '0')
        }

        /**
         * A NameNotFoundException means the package is absent, so the method prints the trace and
         * returns false.
         */
        fun isPkgInstalled(context: Context, pkgName: String): Boolean {
            var packageInfo: PackageInfo?
            try {
                packageInfo = context.packageManager.getPackageInfo(pkgName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                packageInfo = null
                e.printStackTrace()
            }

            return packageInfo != null

        }

        /**
         * Filled and emptied by onActivityCreated and onActivityDestroyed, so it holds the
         * activities that are created and not yet destroyed.
         */
        val activityLinkedList = LinkedList<Activity>()

        /**
         * Entry i names the string resource for entry i of strNameList, so the two arrays must
         * stay the same length and in the same order when either is edited.
         */
        val strIdList = arrayOf("common_388_txt", "common_389_txt","common_390_txt","common_391_txt",
                "common_392_txt","common_393_txt","common_394_txt","common_395_txt","common_396_txt",
                "common_397_txt","common_398_txt","common_399_txt","common_400_txt","common_401_txt",
                "common_402_txt","common_403_txt","common_404_txt","common_405_txt","common_406_txt",
                "common_407_txt","common_408_txt","common_409_txt","common_410_txt","common_411_txt",
                "common_412_txt","common_413_txt","common_414_txt","common_415_txt","common_416_txt",
                "common_417_txt","common_418_txt","common_419_txt","common_420_txt","common_421_txt",
                "common_422_txt","common_423_txt","common_424_txt","common_425_txt","common_426_txt",
                "common_427_txt","common_428_txt","common_429_txt","common_430_txt","common_431_txt",
                "common_432_txt","common_433_txt","common_434_txt","common_435_txt","common_436_txt",
                "common_437_txt","common_438_txt","common_439_txt","common_440_txt","common_441_txt",
                "common_442_txt","common_443_txt","common_444_txt","common_445_txt","common_446_txt",
                "common_447_txt","common_448_txt","common_449_txt","common_450_txt","common_451_txt",
                "common_452_txt","common_453_txt","common_454_txt","common_455_txt","common_456_txt",
                "common_457_txt","common_458_txt","common_459_txt","common_460_txt","common_461_txt",
                "common_462_txt","common_463_txt","common_464_txt","common_465_txt","common_466_txt",
                "common_467_txt","common_468_txt","common_469_txt","common_470_txt","common_471_txt",
                "common_472_txt","common_473_txt","common_474_txt","common_475_txt","common_476_txt",
                "common_477_txt","common_478_txt","common_479_txt","common_480_txt","common_481_txt",
                "common_482_txt","common_483_txt","common_484_txt","common_485_txt","common_486_txt",
                "common_487_txt","common_488_txt","common_489_txt","common_490_txt","common_491_txt",
                "common_492_txt","common_493_txt","common_494_txt","common_495_txt","common_496_txt",
                "common_497_txt","common_498_txt","common_499_txt","common_500_txt","common_501_txt",
                "common_502_txt","common_503_txt","common_504_txt","common_505_txt","common_506_txt",
                "common_507_txt","common_508_txt","common_509_txt","common_510_txt","common_511_txt",
                "common_512_txt","common_513_txt","common_514_txt","common_515_txt","common_516_txt",
                "common_517_txt","common_518_txt","common_519_txt","common_520_txt","common_521_txt",
                "common_522_txt","common_523_txt","common_524_txt","common_525_txt","common_526_txt",
                "common_527_txt","common_528_txt","common_529_txt","common_530_txt","common_531_txt",
                "common_532_txt","common_533_txt","common_534_txt","common_535_txt","common_536_txt",
                "common_537_txt","common_538_txt","common_539_txt","common_540_txt","common_541_txt",
                "common_542_txt","common_543_txt","common_544_txt","common_545_txt","common_546_txt",

                "bms_1_txt","bms_2_txt","bms_3_txt","bms_4_txt","bms_5_txt","bms_6_txt","bms_8_txt",
                "bms_9_txt","bms_10_txt","bms_11_txt","bms_12_txt","bms_13_txt","bms_14_txt",
                "bms_15_txt","bms_16_txt","bms_17_txt","bms_18_txt","bms_19_txt","bms_20_txt",
                "bms_21_txt","bms_22_txt","bms_23_txt","bms_24_txt","bms_25_txt","bms_26_txt",
                "bms_27_txt","bms_28_txt","bms_29_txt","bms_30_txt","bms_31_txt","bms_32_txt",
                "bms_33_txt","bms_34_txt","bms_35_txt","bms_36_txt","bms_37_txt","bms_38_txt",
                "bms_39_txt","bms_40_txt","bms_41_txt","common_213_txt","common_160_txt",
                "bms_7_txt", "bms_42_txt", "bms_43_txt", "bms_44_txt", "bms_45_txt", "bms_46_txt",
                "bms_47_txt","common_623_txt", "common_624_txt")

        val strNameList = arrayOf("参数解析发生错误", "参数校验错误", "登录超时或已在其他设备登录", "图片错误", "文件类型错误", "文件上传失败", "上传成功", "上传失败", "上传图片数量过多", "加载微信支付类失败", "版本名称错误", "您上传的图片违规", "您APP版本过低，请前往正规APP市场下载最新版本", "您发送的消息过长，我会迷茫的", "指定的广告类型不存在，请联系管理员", "设备的UUID为空", "设备的TOKEN为空", "设备型号错误", "设备固件版本错误", "请输入手机号码", "请输入密码", "用户不存在", "因为您的违规，系统已经自动把您的帐号冻结，请联系客服！", "密码不正确", "请输入正确的手机号码", "手机号码已存在", "手机号码不存在", "请输入密码", "密码格式不正确", "请输入验证码", "验证码已失效", "验证码不正确", "原密码不能为空", "新密码不能为空", "两次输入密码不一致", "修改失败", "不能自己关注自己", "关注成功", "修改成功", "注册成功", "注册失败", "找回密码成功", "找回密码失败", "取消成功", "登录方式不支持", "第三方id为空", "用户id错误", "安全码不能为空", "安全码长度不合法", "安全码设置失败", "身份证长度不合法", "请上传证件照片", "认证信息上传失败", "认证信息上传成功", "正在等待好友通过邀请", "该用户已经是您的好友", "服务器异常，邀请失败", "该申请已失效", "accept参数错误", "未处于申请状态中", "联系人已存在", "联系人删除成功", "联系人删除失败", "获取联系人失败", "联系人不存在", "编辑联系人失败", "联系人参数不全", "联系人添加失败", "联系人添加成功", "联系人获取成功", "编辑联系人成功", "获取位置信息和电量信息失败", "隐身设置失败", "查找不到对应的好友关系，删除失败", "用户未认证", "登录成功", "请至少上传一张照片", "缺少姓名", "无法添加自己为好友", "该手机号已注册", "未选择性别", "更新状态成功", "更新状态失败", "更新百分比成功", "更新百分比失败", "更新个推id成功", "更新个推id失败", "此设备ID不存在", "已经绑定过此设备", "设备绑定失败", "此用户下暂无设备", "解除设备绑定失败", "输入的啪号不是8位", "您已举报过此用户，请等待核查", "此设备已被绑定或不存在", "此设备不存在", "您已举报过此帖子，请等待核查", "您已举报过此评论，请等待核查", "此用户已在您的黑名单列表中", "此用户没有获取IOT分配设备", "获取不到个推的ClientID", "获取不到个推的DeviceToken", "用户没有设置经期", "最近一次经期记录太遥远了，女神我很凌乱，能否设置下最近这个月的经期", "找不到你此次的玩乐记录", "找不到跟你一起玩的此次的玩乐记录", "错误的帖子id", "缺少评论内容", "错误的评论id", "缺少回复内容", "无权删除不属于您的评论回复", "删除评论回复失败", "无权删除不属于您的评论", "删除评论失败", "缺少举报类型", "缺少被举报ID", "缺少被举报的用户ID", "此贴已屏蔽", "此用户已在您的黑名单中", "此用户已向您发送好友邀请", "缺少贴子标题", "缺少贴子内容", "贴子创建失败", "贴子不存在", "缺少贴子ID", "评论不存在", "缺少贴评论ID", "无权删除不属于您的评论", "删除评论失败", "无权删除不属于您的贴子", "删除贴子失败", "后台管理员还没有添加贴子类别数据", "此用户对此贴子己经点过赞了", "此用户对此贴子还没有点过赞", "此用户对此一级评论己经点过赞了", "暂无贴子数据", "您提交的文字违规", "帖子的所属用户找不到", "提交成功，但没有匹配上", "缺少被发送用户的UID", "缺少消息类型", "缺少文字内容", "缺少图片消息", "你还不是对方好友", "好友数据为空", "消息类型不对", "缺少邀请链接", "您已被该好友拉入黑名单", "该好友已被您拉入黑名单", "用户喜欢的用户不存在", "用户没有互动通知", "用户没有系统通知", "运营人员名下没有机器人", "缺少机器人UID", "用户的好友申请信息为空", "玩累了不妨明天在继续！", "创建产品失败", "缺少被发送用户的UID", "通过IOT查询用户ONLINE状态失败", "新手上路", "新晋车神", "我是老司机", "萌新萝莉", "我是御姐", "万众女神", "手机号码非该账号登录号码", "短信发送失败", "短信内容包含禁止发送内容", "短信服务停止，请联系管理员", "您触发日发送5条短信的限额", "短信平台不支持该手机号", "菜鸟", "没有付出就不会有收获", "入门学徒", "有片就看，有女就撩", "调情高手", "你和加藤鹰就差两只手指", "加藤鹰", "你的手指能让女性疯狂", "冷漠型", "你这么冷你知道么", "猛女型", "静如处女动若惊鸿", "激动型", "就是这么强烈不能自拔", "敏感型", "认真做爱是一种态度", "你不行啊", "换头像说段子，一定能约到", "心都凉了", "换个照片或头像，追你的人会很多", "交友高手", "恭喜你", "人见人爱", "哇你比范冰冰还抢手", "再接再厉", "要相信有缘千里能相遇", "高冷女生", "再接再厉，小鲜肉排成队", "待改善", "普通", "很好", "优秀", "杰出", "完美", "异常", "强壮", "宫寒", "帖子发布功能已关闭", "评论功能已关闭")
    }

    /**
     * Stays null until serviceConnection receives the binder and again after a disconnect, so
     * users must null-check it.
     */
    var bluetoothLeService: BluetoothLeService? = null
    var btAdapter: BluetoothAdapter? = null
    /**
     * Cleared only by bleNotSupported when the device has no Bluetooth adapter.
     */
    var bleSupported = true

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs after super so the base context exists, and loads the secondary dex files before
        // classes from them are needed.
        MultiDex.install(this)
    }

    /**
     * Scans strNameList for an exact match and resolves the resource with the same index at run
     * time. Some texts occur twice (for example "请输入密码"), so the first index wins. It returns 0
     * when nothing matches, and getIdentifier also returns 0 for an unknown name. It needs
     * instance, so it must not run before onCreate.
     */
    fun searchStrIdByName(name: String): Int {
        for (i in strNameList.indices) {
            if (strNameList[i] == name)
                return instance!!.resources.getIdentifier(strIdList[i], "string", instance?.packageName)
        }

        return 0
    }

    override fun onCreate() {
        super.onCreate()

        // Set first, so code reached during the SDK and helper setup below that reads App.instance
        // sees this object.
        instance = this
        //GeTui
        initGeTuiSdk()

        initScreenConstants()

        CommonUtils.init(this)

        // get gender
        isFemale = SPHelper.instance.getStringValue("sex") != "1"

        // Registration happens here, so activities created before this point are never added to
        // activityLinkedList.
        registerActivityLifecycleCallbacks(this)

        // Fir
        UpdateKey.API_TOKEN = "YOUR_FIR_API_TOKEN"
        UpdateKey.APP_ID = "YOUR_FIR_APP_ID"

        // umeng
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null)

        // Runs last; the BLE service reference is filled only later, after the asynchronous bind
        // completes.
        initBLE()
    }

    private fun initGeTuiSdk() {
        Log.d("APP","initializing GeTui sdk...")
        PushManager.getInstance().initialize(this)
    }

    fun getInstance(): App? = instance

    private fun initScreenConstants() {
        val dm = resources.displayMetrics
        Constants.screenHeight = dm.heightPixels
        Constants.screenWidth = dm.widthPixels
        Constants.screenDensity = dm.density
        // Float division keeps the fraction: 2340 by 1080 pixels gives about 2.17, while integer
        // division would give 2.
        Constants.screenRatio = dm.heightPixels.toFloat() / dm.widthPixels

    }

    private fun initBLE() {
        bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        btAdapter = bluetoothManager!!.adapter
        // Without an adapter, the method flags BLE as unsupported and skips both the service bind
        // and the GATT UUID parsing.
        if (btAdapter == null) {
            bleNotSupported()
            return
        }

        startBluetoothLeService()

        // Builds GattInfo from the gatt_uuid XML resource; the new object is not stored here.
        GattInfo(resources.getXml(R.xml.gatt_uuid))
    }

    private fun startBluetoothLeService() {
        val gattServiceIntent = Intent(this, BluetoothLeService::class.java)
        // bindService returns at once; the service object arrives later in onServiceConnected, and
        // BIND_AUTO_CREATE starts the service if it is not already running.
        val bound = bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
        if (!bound) {
            showToastLong(this, "Bind to BluetoothLeService failed")
        }
    }

    private fun bleNotSupported() {
        showToastLong(this, getString(R.string.common_262_txt))
        // Screens can read this flag to learn that the BLE features are unavailable on this
        // device.
        bleSupported = false
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
            // Any binder that is not the service's LocalBinder is ignored, which leaves
            // bluetoothLeService unchanged.
            if (iBinder !is BluetoothLeService.LocalBinder) return

            bluetoothLeService = iBinder.getService()
            // If initialize returns false, only a toast is shown, and bluetoothLeService still
            // holds the service.
            if (bluetoothLeService == null || !bluetoothLeService!!.initialize()) {
                showToastLong(this@App, "Unable to initialize BluetoothLeService")
            }
        }

        override fun onServiceDisconnected(componentName: ComponentName?) {
            // Called when the service process ends unexpectedly, not on a normal unbind, so the
            // reference is cleared to avoid using a dead service.
            bluetoothLeService = null
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    /**
     * Fires on every activity start, including moves between this app's own screens, not only when
     * the app returns from the background.
     */
    override fun onActivityStarted(activity: Activity) {
        Log.e("App", "app 回到前台")
    }

    /**
     * Paired with onActivityCreated, so finished activities leave the list and exitAppList will
     * not touch them again.
     */
    override fun onActivityDestroyed(activity: Activity) {
        activityLinkedList.remove(activity)
    }

    /**
     * Runs on each activity stop, including a switch to another of this app's activities, so the
     * badge is refreshed from the local unread count each time.
     */
    override fun onActivityStopped(activity: Activity) {
        Log.e("App", "app 进入后台")

        // Assumes DataBaseHandler.getInstance returns non-null, or the call throws.
        val badgeNum = DataBaseHandler.getInstance(this)!!.userAllUnreadNotifFromLocalDb
        PushManager.getInstance().setHwBadgeNum(this, badgeNum)
    }

    /**
     * Adds activities in creation order, so exitAppList finishes the oldest first.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activityLinkedList.add(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    /**
     * Calls finish on each activity still in the list.
     */
    public fun exitAppList() {
        for (activity in activityLinkedList)
            activity.finish()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The if governs only the next line, which reads resources and so runs the font-scale
        // check in getResources.
        if (newConfig.fontScale != 1f)//非默认值
        resources
        super.onConfigurationChanged(newConfig)
    }

    override fun getResources(): Resources {
        val res = super.getResources()
        // When the system font scale is not 1, a context with the default configuration is created
        // from the base context before res is returned.
        if (res.configuration.fontScale != 1f) {//非默认值
        val newConfig = Configuration()
            newConfig.setToDefaults()//设置默认
            baseContext.createConfigurationContext(newConfig)
        }
        return res
    }
}
