/*
 * Lets the user edit their profile: avatar, nickname, signature, birthday, province and up to four
 * album pictures, starting from a UserInforTwo passed in the intent under "userdata". Every edit
 * to the text fields or the album goes through changeMessage. It base64-encodes local picture
 * files and keeps the names of pictures already on the server. It uploads the new pictures, joins
 * all picture names into imageUrl, and then upInfor saves every field in one request. The avatar
 * takes a separate path: gallery callback, then handler, then upImage, which chains an upload and
 * a head update. Leaving through the top-bar button or the back key returns MODIFIER_RESULT only
 * if something changed.
 */
package cn.quabevio.ui.activity

import android.app.Activity
import android.content.ContentValues.TAG
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import cn.quabevio.entity.ImageBean
import cn.quabevio.entity.UserInforTwo
import cn.quabevio.entity.setLocalUserInfoField
import cn.quabevio.utils.extra.BitmapUtils
import cn.quabevio.utils.extra.GlideImageLoader
import cn.quabevio.utils.extra.ImageLoadUtils
import cn.quabevio.utils.extra.IntentAction.CODE.MODIFIER_RESULT
import cn.quabevio.utils.extra.IntentAction.CODE.SETUP_NICKNAME
import cn.quabevio.utils.extra.IntentAction.CODE.SETUP_SIGNATURE
import cn.quabevio.utils.extra.IntentAction.NAME
import cn.quabevio.utils.extra.LayoutResizer
import cn.quabevio.utils.extra.SPHelper
import cn.quabevio.utils.extra.getAge
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse
import cn.quabevio.utils.retrofit.getHttp

import com.bigkoo.pickerview.OptionsPickerView
import com.bigkoo.pickerview.TimePickerView
import com.quabevio.imageselecter.config.GalleryConfig
import com.quabevio.imageselecter.config.GalleryPick
import com.quabevio.imageselecter.inter.IHandlerCallBack

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_modify_my_info.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ModifyMyInfoActivity : BaseActivity(), View.OnClickListener {

    // DATA SOURCE
    var userData: UserInforTwo? = null          // 用户信息数据源
    /**
     * Set to true by changeMessage and by the avatar handler, and never reset. It is read only
     * when leaving, to decide whether to return MODIFIER_RESULT.
     */
    var isChange:Boolean = false
    // YEAR MONTH DAY(TimePickerView)
    var birthday = Calendar.getInstance()
    // LOCATION EXPECT(OptionsPickerView)
    var location: String = "外太空"
    /**
     * The picker's first-column index (options1) indexes straight into this list.
     * setSelectOptions(4) pre-selects the entry at index 4.
     */
    val locationList = listOf("北京市", "天津市", "上海市", "重庆市", "河北省", "山西省", "辽宁省", "吉林省", "黑龙江省", "江苏省", "浙江省", "安徽省", "福建省", "江西省", "山东省", "河南省", "湖北省", "湖南省", "广东省", "海南省", "四川省", "贵州省", "云南省", "陕西省", "甘肃省", "青海省", "台湾省", "内蒙古自治区", "广西壮族自治区", "西藏自治区", "宁夏回族自治区", "新疆维吾尔自治区", "香港特别行政区", "澳门特别行政区")
    // PERMISSIONS PARAM
    private val PERMISSIONS_REQUEST_READ_CONTACTS = 8

    // IMAGE PARAM(ImageSelector)
    var age:Int=0
    /**
     * Holds two kinds of entries: server URLs built as getHttp() + "attms/" + name for pictures
     * loaded from userData, and local file paths returned by the gallery. Entry i is drawn in
     * imageViews[i] inside relativeViews[i].
     */
    private val imageList = ArrayList<String>()
    /**
     * Rebuilt on each avatar or album click and then read by initPermissions. The gallery
     * therefore opens with whichever config was built last.
     */
    private var galleryConfig: GalleryConfig? = null
    /**
     * Album callback: it replaces imageList. iHandlerCallBackTwo is the avatar callback. Both are
     * assigned in initGallery, and the builders read them only when a click happens.
     */
    private var iHandlerCallBack: IHandlerCallBack? = null
    private var iHandlerCallBackTwo: IHandlerCallBack? = null
    /**
     * The first path from the avatar selection, read by the handler when it calls upImage.
     */
    private var headImage: String = ""
    private var relativeViews: MutableList<RelativeLayout> = ArrayList()
    private var imageViews: MutableList<ImageView> = ArrayList()
    /**
     * Server-side names (without the getHttp() + "attms/" prefix) of pictures that are already
     * uploaded, followed by the names returned by uploadPictures. Cleared at the start of every
     * changeMessage.
     */
    private var httpImageUrl: MutableList<String> = ArrayList()
    /**
     * A comma-joined list of picture names sent as img_url. It is emptied before each upload and
     * filled in upPicture's callbacks. upInfor trims the trailing comma.
     */
    val imageUrl = StringBuilder()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_my_info)
        // Null when the extra is absent. initViewData then shows a toast and finishes.
        userData = intent.getSerializableExtra("userdata") as UserInforTwo?
        titleTextView.text = getString(R.string.common_52_txt)
        topbarRightTextBtn.visibility = View.GONE
        // initViewData must run before anything reads userData, because it fills imageList and the
        // slot lists.
        initViewData()
        initListener()
        initGallery()
        // Calendar months are zero-based. This fixed date only sets where the picker opens; it is
        // not taken from userData.
        birthday.set(1993,8,27)
        // Only the year, month and day columns are shown (setType), within the years 1940–2012.
        // changeMessage runs before age is recomputed. This works because upInfor reads age later,
        // in a main-thread callback of the upload.
        val birthdayPicker = TimePickerView.Builder(this, object : TimePickerView.OnTimeSelectListener {
            override fun onTimeSelect(date: Date, view: View) {
                birthdayTextView.text = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
                changeMessage()
                age=getAge(birthdayTextView.text.toString())
            }
        }).setType(booleanArrayOf(true, true, true, false, false, false))
                .setSubmitText(getString(R.string.common_58_txt))
                .setCancelText(getString(R.string.common_100_txt))
                .setSubCalSize(14)
                .setSubmitColor(0xFFFF0000.toInt())
                .setDate(birthday)
                .setRange(1940, 2012)
                .build()

        birthdayContainer.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                birthdayPicker.show()
            }
        })

        // Only one level of options is set, so options2 and options3 go unused.
        val locationPicker = OptionsPickerView.Builder(this, OptionsPickerView.OnOptionsSelectListener { options1, option2, options3, v ->
            location = locationList.get(options1)
            locationTextView.text = location.toString()
            changeMessage()
        })
                .setSubmitText(getString(R.string.common_58_txt))
                .setCancelText(getString(R.string.common_100_txt))
                .setSubCalSize(14)
                .setSubmitColor(0xFFFF0000.toInt())
                .setSelectOptions(4)
                .build()
        locationPicker.setPicker(locationList)

        locationContainer.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                locationPicker.show()
            }
        })
    }

    private fun initListener() {
        // Finishes without saving anything itself, because every edit has already been sent by
        // changeMessage or upImage.
        topbarLeftBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if(isChange){
                    setResult(MODIFIER_RESULT)
                }
                finish()
            }
        })

        headerContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Avatar config: a single selection, cropped to a 1:1 square of 500×500. The
                // result goes to iHandlerCallBackTwo.
                galleryConfig = GalleryConfig.Builder()
                        // 图片加载引擎
                        .imageLoader(GlideImageLoader())
                        // 设置接口监听
                        .iHandlerCallBack(iHandlerCallBackTwo)
                        // FileProvider 授权名
                        .provider("cn.quabevio.fileprovider")
                        // 是否使用裁剪模块
                        .crop(true,1F,1F, 500, 500)
                        // 是否显示拍摄
                        .isShowCamera(true)
                        // 项目在相册中创建的文件夹
                        .filePath("/Gallery/Pictures")
                        .build()
                initPermissions()

            }
        })

        // The result comes back in onActivityResult under SETUP_NICKNAME. The editor starts with
        // the current text and is limited to 16 characters.
        nicknameContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivityForResult(
                        Intent(this@ModifyMyInfoActivity, SetupInfoActivity::class.java)
                            .putExtra(NAME.TITLE, getString(R.string.common_55_txt))
                            .putExtra(NAME.CONTENT, nicknameTextView.text)
                            .putExtra(NAME.MAX_LENGTH, 16)
                        , SETUP_NICKNAME)
            }
        })

        signatureContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Same editor as for the nickname, but with a 160dp-tall edit box (converted to
                // px) and a limit of 100 characters. The result arrives under SETUP_SIGNATURE.
                startActivityForResult(
                        Intent(this@ModifyMyInfoActivity, SetupInfoActivity::class.java)
                            .putExtra(NAME.TITLE, getString(R.string.common_45_txt))
                            .putExtra(NAME.CONTENT, signatureTextView.text)
                            .putExtra(NAME.EDITTEXT_HEIGHT, LayoutResizer.dip2px(this@ModifyMyInfoActivity, 160f))
                            .putExtra(NAME.MAX_LENGTH, 100)
                        , SETUP_SIGNATURE)
            }
        })

        // The four delete buttons and the add button (picture4) are handled by this class's
        // onClick.
        delete_picture0.setOnClickListener(this)
        delete_picture1.setOnClickListener(this)
        delete_picture2.setOnClickListener(this)
        delete_picture3.setOnClickListener(this)
        picture4.setOnClickListener(this)
        topbarRightTextBtn.setOnClickListener(this)
    }

    private fun initViewData() {
        // Precondition for the rest of the class: every later userData!! depends on this early
        // exit.
        if (userData == null) {
            showShortToast(this, getString(R.string.common_76_txt))
            finish()
            return
        }

        ImageLoadUtils.displayHead(this, avatarView, userData!!.img_top)

        // An empty server nickname falls back to the "nickname" value stored through SPHelper.
        nicknameTextView.text = if (userData!!.nickname != "") userData!!.nickname else SPHelper.getInstance().getStringValue("nickname", "")
        signatureTextView.text = if (userData!!.signature != "") userData!!.signature else ""
        // AGE AND BIRTHDAY
        birthdayTextView.text = if (userData!!.birthday != "")  {
            age = getAge(userData!!.birthday)
            userData!!.birthday
        } else {
            age = getAge("1993-02-04")
            "1993-02-04"
        }
        // An empty province shows a string resource as placeholder text. Because upInfor sends the
        // text of locationTextView, that placeholder text is what gets saved if the user never
        // picks a province.
        locationTextView.text = if (userData!!.province != "") userData!!.province else getString(R.string.common_278_txt)
        // The order matters: slot i must match delete_pictureI in onClick, so that removeAt(i)
        // deletes the picture the user sees there.
        var layout = this.findViewById<RelativeLayout>(R.id.rePicture0)
        relativeViews.add(layout)
        layout = this.findViewById<RelativeLayout>(R.id.rePicture1)
        relativeViews.add(layout)
        layout = this.findViewById<RelativeLayout>(R.id.rePicture2)
        relativeViews.add(layout)
        layout = this.findViewById<RelativeLayout>(R.id.rePicture3)
        relativeViews.add(layout)
        var picture = this.findViewById<ImageView>(R.id.picture0)
        imageViews.add(picture)
        picture = this.findViewById<ImageView>(R.id.picture1)
        imageViews.add(picture)
        picture = this.findViewById<ImageView>(R.id.picture2)
        imageViews.add(picture)
        picture = this.findViewById<ImageView>(R.id.picture3)
        imageViews.add(picture)
        initImage(true)
    }

    /**
     * With isFirst, each non-empty img_0..img_3 is appended with the server prefix, so empty
     * fields leave no gap. For example, if img_0 is "" and img_1 is "a.jpg", then imageList[0]
     * becomes the prefix + "a.jpg", shown in slot 0.
     */
    private fun initImage(isFirst: Boolean) {
        if (isFirst) {
            if (userData!!.img_0 != "") {

                imageList.add(getHttp() + "attms/" + userData!!.img_0)
            }
            if (userData!!.img_1 != "") {
                imageList.add(getHttp() + "attms/" +userData!!.img_1)
            }
            if (userData!!.img_2 != "") {
                imageList.add(getHttp() + "attms/" +userData!!.img_2)
            }
            if (userData!!.img_3 != "") {
                imageList.add(getHttp() + "attms/" +userData!!.img_3)
            }
        }
        // Filled slots are shown and the rest are hidden. For example, with 2 entries, slots 0 and
        // 1 are visible and slots 2 and 3 are gone.
        for (i in 0 until imageList.size) {
            ImageLoadUtils.displayLocal(this, imageViews[i], imageList[i])
            relativeViews[i].visibility = View.VISIBLE
        }
        for (i in imageList.size..imageViews.size - 1) {
            relativeViews[i].visibility = View.GONE
        }
        // The add button stays only while fewer than four pictures are present.
        if (imageList.size < 4) {
            picture4.visibility = View.VISIBLE
        }else{
            picture4.visibility = View.GONE
        }
        // The initial load does not save. Only later calls (deletes and gallery results) trigger a
        // save.
        if(!isFirst){
            changeMessage()
        }
    }

    /**
     * Runs only for RESULT_OK with data. changeMessage then re-sends every field, not just the one
     * edited.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (RESULT_OK == resultCode && data != null) {
            if (requestCode == SETUP_NICKNAME) {
                nicknameTextView.text = data.getStringExtra(NAME.CONTENT)
            } else if (requestCode == SETUP_SIGNATURE) {
                signatureTextView.text = data.getStringExtra(NAME.CONTENT)
            }
            changeMessage()
        }
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.delete_picture0 -> {
                // Each delete removes the entry shown in its slot, then re-renders and saves
                // through initImage(false).
                imageList.removeAt(0)
                initImage(false)
            }
            R.id.delete_picture1 -> {
                imageList.removeAt(1)
                initImage(false)
            }
            R.id.delete_picture2 -> {
                imageList.removeAt(2)
                initImage(false)
            }
            R.id.delete_picture3 -> {
                imageList.removeAt(3)
                initImage(false)
            }
            R.id.picture4 -> {
                // Opens the album picker with the current imageList pre-selected.
                initImageSelecter()
            }
        }
    }

    /**
     * Splits imageList into two groups. Entries for which file2StrByBase64 returns a value are new
     * pictures to upload. Entries that return null and contain the server prefix are kept by name
     * only: for example, the prefix + "x.jpg" becomes "x.jpg" in httpImageUrl. Entries that match
     * neither are dropped.
     */
    private fun changeMessage(){
        isChange=true
        httpImageUrl.clear()
        var base64Image:MutableList<String> = ArrayList()
        for (i in 0 until imageList.size){
            val base64 = BitmapUtils.file2StrByBase64(imageList[i])
            if(base64!=null){
                base64Image.add(base64)
            }else{
                if(imageList[i]!=""){
                    if(imageList[i].indexOf(getHttp() + "attms/")!=-1) {
                        Log.d("IMAGEURL",imageList[i].replace(getHttp() + "attms/",""))
                        httpImageUrl.add(imageList[i].replace(getHttp() + "attms/",""))
                    }
                }
            }
        }
        // More than four new pictures stops here with a toast, and nothing is saved.
        if(base64Image.size>4){
            showShortToast(this,getString(R.string.common_280_txt))
        }else{
            // Emptied here so that names from an earlier save are not appended twice.
            imageUrl.delete(0,imageUrl.length)
            upPicture(base64Image)
        }
    }

    /**
     * Sends the base64 strings as one list under "upload_data". On success, the returned names are
     * added to httpImageUrl, and all the names are joined before upInfor saves the profile.
     */
    private fun upPicture(imageBase:MutableList<String>){
        RetrofitFactory.getInstance()
                .userInforService
                .uploadPictures(TheRequest()
                        .add("upload_data", imageBase)
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, false, object : SubscriberOnNextListener<TheResponse<ArrayList<ImageBean>>> {
                    override fun onNext(b: TheResponse<ArrayList<ImageBean>>) {
                        if (b.code == 200) {
                            if (b.data != null) {
                                if(b.data!!.size>0){
                                    //如果上传的图片与返回的图片多于4张，那么除去本地图片中最后一张图片
                                    if(b.data!!.size+httpImageUrl.size>4){
                                        // Only one existing name is dropped. For example, 3
                                        // existing + 2 returned = 5, which drops the last existing
                                        // one to leave 2 + 2 = 4.
                                        httpImageUrl.removeAt(httpImageUrl.size - 1)
                                    }
                                    for(i in 0 until b.data!!.size) {
                                        if (b.data!![i].url != "") {
                                            httpImageUrl.add(b.data!![i].url)
                                        }
                                    }
                                }
                            }
                            // For example, ["a.jpg", "b.jpg"] builds "a.jpg,b.jpg,". upInfor trims
                            // the final comma.
                            for(i in 0 until httpImageUrl.size) {
                                if (httpImageUrl[i] != "") {
                                    imageUrl.append(httpImageUrl[i] + ",")
                                }
                            }
                            // Runs only after picture names are settled, so img_url reflects both
                            // the kept and the newly uploaded pictures.
                            upInfor()
                        } else {
                            showShortToast(this@ModifyMyInfoActivity, b.msg!!)
                        }
                    }

                    override fun onError(message: String, data: Any, resultCode: Int) {
                        // A resultCode of 200 reaching onError is treated as success with no new
                        // names. Only the existing httpImageUrl entries are joined before saving.
                        if(resultCode==200){
                            for(i in 0 until httpImageUrl.size) {
                                if (httpImageUrl[i] != "") {
                                    imageUrl.append(httpImageUrl[i] + ",")
                                }
                            }
                            upInfor()
                        }else{
                            showShortToast(this@ModifyMyInfoActivity, message)
                        }
                    }

                    override fun onError(message: String) {
                        showShortToast(this@ModifyMyInfoActivity, message)
                    }
                }))
    }

    /**
     * Sends the current text of the views rather than userData, plus age and the trimmed picture
     * list. A code of 200 needs no action. Any other code or error shows a toast.
     */
    fun upInfor(){
        RetrofitFactory.getInstance()
                .userInforService
                .modifyBasicInfo(
                        TheRequest()
                                .add("nickname", nicknameTextView.text.toString())
                                .add("signature", signatureTextView.text.toString())
                                .add("birthday", birthdayTextView.text.toString())
                                .add("province", locationTextView.text.toString())
                                .add("age", age.toString())
                                .add("img_url", imageUrl.toString().trimEnd(','))

                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, false, object : SubscriberOnNextListener<TheResponse<Any>> {
                    override fun onNext(b: TheResponse<Any>) {
                        if (b.code == 200) {
                        } else {
                            showShortToast(this@ModifyMyInfoActivity, b.msg!!)
                        }
                    }
                    override fun onError(message: String, data: Any, code: Int) {
                        showShortToast(this@ModifyMyInfoActivity, message)
                    }
                    override fun onError(message: String) {
                        showShortToast(this@ModifyMyInfoActivity, message)
                    }
                }))
    }

    /**
     * 照片选取设置
     */
    private fun initImageSelecter() {
        // Multi-select is capped at 4, matching the four slots. The returned list replaces
        // imageList entirely in iHandlerCallBack.
        galleryConfig = GalleryConfig.Builder()
                // 图片加载引擎
                .imageLoader(GlideImageLoader())
                // 设置接口监听
                .iHandlerCallBack(iHandlerCallBack)
                // FileProvider 授权名
                .provider("cn.quabevio.fileprovider")
                // 已选中的图片
                .pathList(imageList)
                .multiSelect(true,4)
                .maxSize(4)
                // 是否显示拍摄
                .isShowCamera(true)
                // 项目在相册中创建的文件夹
                .filePath("/Gallery/Pictures")
                .build()
        initPermissions()
    }

    /**
     * With write permission already granted, the gallery opens at once with galleryConfig.
     * Otherwise control passes to checkPermissionsStorage.
     */
    private fun initPermissions() {
        //相册功能需要SD卡的读写权限
        if (ContextCompat.checkSelfPermission(this@ModifyMyInfoActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            checkPermissionsStorage()
        } else {
            Log.i(TAG, "不需要授权 ")
            GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this as Activity)
        }
    }

    /**
     * 图片选取回调
     */
    private fun initGallery() {
        iHandlerCallBack = object : IHandlerCallBack {
            override fun onStart() {
                Log.i(TAG, "onStart: 开启")
            }

            // The selection replaces imageList entirely (it started from the pre-selected
            // pathList). initImage(false) then re-renders and saves.
            override fun onSuccess(photoList: List<String>) {
                Log.i(TAG, "onSuccess: 返回数据")
                imageList.clear()
                for (s in photoList) {
                    Log.i(TAG, s)
                    imageList.add(s)
                }
                initImage(false)
            }

            override fun onCancel() {
                Log.i(TAG, "onCancel: 取消")
            }

            override fun onFinish() {
                Log.i(TAG, "onFinish: 结束")
            }

            override fun onError() {
                showShortToast(this@ModifyMyInfoActivity,getString(R.string.common_22_txt))
                Log.i(TAG, "onError: 出错")
            }
        }
        iHandlerCallBackTwo = object : IHandlerCallBack {
            override fun onStart() {
                Log.i(TAG, "onStart: 开启")
            }

            override fun onSuccess(photoList: List<String>) {
                Log.i(TAG, "onSuccess: 返回数据")
                // Only the first path is used, because the avatar config allows a single cropped
                // picture.
                headImage = photoList[0]
                // The upload does not start here: it starts in the handler's handleMessage, on the
                // looper the handler was created with.
                handler.sendEmptyMessage(0)
            }

            override fun onCancel() {
                Log.i(TAG, "onCancel: 取消")
            }

            override fun onFinish() {
                Log.i(TAG, "onFinish: 结束")
            }

            override fun onError() {
                showShortToast(this@ModifyMyInfoActivity,getString(R.string.common_22_txt))
                Log.i(TAG, "onError: 出错")
            }
        }
    }

    /**
     * Created with the no-argument constructor during activity construction, so it uses the main
     * looper. Message 0 marks a change and uploads headImage.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    isChange=true
                    upImage(headImage)
                }
            }
        }
    }

    /**
     * Two requests are chained: uploadPicture sends the base64 file, and flatMap takes the
     * returned url and sends it to upataUserHead. This local imageUrl shadows the StringBuilder
     * field, so the album list is untouched.
     */
    private fun upImage(path:String){
        var imageUrl:String? = null
        RetrofitFactory.getInstance()
                .userInforService
                .uploadPicture(TheRequest()
                        .add("upload_data",BitmapUtils.file2StrByBase64(path))
                )
                .subscribeOn(Schedulers.io())
                .flatMap { b ->
                    imageUrl = b.data!!.url
                    RetrofitFactory.getInstance()
                        .userInforService
                        .upataUserHead(TheRequest()
                                .add("img",b.data!!.url)
                        )
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, false, object : SubscriberOnNextListener<TheResponse<Any>> {
                    override fun onNext(b: TheResponse<Any>) {
                        if (b.code == 200) {
                            // The avatar and the locally stored "img_top" are updated only after
                            // both requests succeed.
                            ImageLoadUtils.display(this@ModifyMyInfoActivity, avatarView, imageUrl!!)
                            setLocalUserInfoField("img_top",imageUrl!!)
                        } else {
                            showShortToast(this@ModifyMyInfoActivity, b.msg!!)
                        }
                    }

                    override fun onError(message: String, data: Any, resultCode: Int) {
                       // As in upPicture, a resultCode of 200 here is handled like success.
                       if(resultCode==200){
                           ImageLoadUtils.display(this@ModifyMyInfoActivity, avatarView, imageUrl!!)
                           setLocalUserInfoField("img_top",imageUrl!!)
                       }else{
                           showShortToast(this@ModifyMyInfoActivity, message)
                       }
                    }

                    override fun onError(message: String) {
                        showShortToast(this@ModifyMyInfoActivity, message)
                    }
                }))
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key behaves like the top-bar button. Returning true consumes the event so the
        // default back handling does not also run.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            if(isChange){
                setResult(MODIFIER_RESULT)
            }
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
