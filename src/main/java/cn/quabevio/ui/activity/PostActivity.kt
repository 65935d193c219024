/*
 * Composes a community post from text with emoji, up to four pictures and an optional linked
 * record picked in MyToyRecordsActivity. Pictures enter imageList from the "imagePath" extra or
 * from the gallery picker's callback, and initImage mirrors that list onto four fixed slots by
 * index. Submitting splits imageList into local files, which are base64-encoded and uploaded, and
 * server paths already carrying the "${http}attms/" prefix. flatMap then merges the uploaded URLs
 * and the kept server paths into a comma-separated img_url and sends the post with p_id and the
 * text. initGallery must run before any picker opens, and the slot lists must be filled before
 * initImage runs.
 */
package cn.quabevio.ui.activity

import android.Manifest
import android.content.ContentValues.TAG
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import cn.quabevio.entity.ImageBean
import cn.quabevio.ui.view.emoji.EmotionGridViewAdapter
import cn.quabevio.ui.view.emoji.EmotionKeyboard
import cn.quabevio.ui.view.emoji.EmotionPagerAdapter
import cn.quabevio.ui.view.emoji.GlobalOnItemClickManagerUtils
import cn.quabevio.utils.extra.BitmapUtils
import cn.quabevio.utils.extra.EmotionUtils
import cn.quabevio.utils.extra.GlideImageLoader
import cn.quabevio.utils.extra.ImageLoadUtils
import cn.quabevio.utils.extra.IntentAction
import cn.quabevio.utils.extra.LayoutResizer
import cn.quabevio.utils.extra.SPHelper
import cn.quabevio.utils.extra.isEmpty
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.retrofit.http
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse
import com.quabevio.imageselecter.config.GalleryConfig
import com.quabevio.imageselecter.config.GalleryPick
import com.quabevio.imageselecter.inter.IHandlerCallBack
import kotlinx.android.synthetic.main.activity_post.*
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers

class PostActivity : BaseActivity(), View.OnClickListener {

    /**
     * Path from the "imagePath" extra; when present it becomes the first picture shown at startup.
     */
    private var sharePath: String? = null

    /**
     * Request code for the record picker; onActivityResult accepts data only when it comes back
     * together with ROYRECORDS_RESULT_CODE.
     */
    val ROYRECORDS_REQUEST_CODE = 111

    val ROYRECORDS_RESULT_CODE = 112

    /**
     * Rebuilt on every picker open so that pathList reflects the current imageList.
     */
    private var galleryConfig: GalleryConfig? = null
    /**
     * Assigned in initGallery; GalleryConfig captures it at build time, so it must be set before
     * initImageSelecter runs or the picker gets null.
     */
    private var iHandlerCallBack: IHandlerCallBack? = null

    /**
     * Picture paths in slot order: entry i is drawn in imageViews[i] and relativeViews[i], and the
     * picker is configured for at most four.
     */
    private val imageList = ArrayList<String>()

    /**
     * Slot containers, added in onCreate in the same order as imageViews so indices line up.
     */
    private var relativeViews: MutableList<RelativeLayout> = ArrayList()

    private var imageViews: MutableList<ImageView> = ArrayList()
    /**
     * Server-relative paths of pictures that are already uploaded; cleared and rebuilt on every
     * submit, then trimmed and read inside upPicture.
     */
    private var httpImageUrl: MutableList<String> = ArrayList()

    /**
     * Request code matched in onRequestPermissionsResult to open the gallery once storage
     * permission is granted.
     */
    private val PERMISSIONS_REQUEST_READ_CONTACTS = 8

    /**
     * Set in initEmoji during onCreate; onBackPressed dereferences it with !!.
     */
    var mEmotionKeyboard: EmotionKeyboard? = null

    /**
     * Id of the linked record; an empty string means none and is still sent as p_id. deleteBtn
     * resets it and onActivityResult fills it.
     */
    private var p_id: String = ""
    private var url: String = ""
    private var nickName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post)
        topbarLeftBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        this.titleTextView.text = ""
        topbarRightTextBtn.text = getString(R.string.common_66_txt)

        initEmoji()
        addImageBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                initImageSelecter()
            }
        })
        // Runs before any click can open the picker, so the callback exists when initImageSelecter
        // builds the config.
        initGallery()
        //照片删除事件
        delete_picture0.setOnClickListener(this)
        delete_picture1.setOnClickListener(this)
        delete_picture2.setOnClickListener(this)
        delete_picture3.setOnClickListener(this)
        picture4.setOnClickListener(this)
        topbarRightTextBtn.setOnClickListener(this)

        recordBtn.setOnClickListener(this)

        // Four slots registered in index order; initImage indexes these lists directly by
        // imageList position.
        relativeViews.add(rePicture0)
        relativeViews.add(rePicture1)
        relativeViews.add(rePicture2)
        relativeViews.add(rePicture3)

        imageViews.add(picture0)
        imageViews.add(picture1)
        imageViews.add(picture2)
        imageViews.add(picture3)

        deleteBtn.setOnClickListener(this)

        // A shared image is shown in slot 0 straight away, and initImage also hides the three
        // empty slots.
        sharePath = intent.getStringExtra("imagePath");
        if (sharePath != null) {
            imageList.add(sharePath!!)
            initImage()
        }

    }


    /**
     * 绑定表情键盘点击事件，设置表情选择及删除回调
     */
    private fun initEmoji() {

        mEmotionKeyboard = EmotionKeyboard.with(this)
                .setEmotionView(findViewById(R.id.ll_emotion_layout))   // 绑定表情面板
                .bindToContent(findViewById(R.id.postContent))                          // 绑定内容view
                .bindToEditText(findViewById(R.id.postContent))                         // 绑定输入框
                .bindToEmotionButton(findViewById(R.id.imog))       // 绑定表情按钮
                .build()

        // Routes emotion grid clicks into postContent; createEmotionGridView later reuses this
        // same manager's listener.
        GlobalOnItemClickManagerUtils.getInstance(this).attachToEditText(findViewById(R.id.postContent))

        // 初始化表情列表
        initEmotion()
    }

    /**
     * 初始化表情控件
     */
    private fun initEmotion() {
        // 获取屏宽
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val screenWidth = metrics.widthPixels
        //间距 12dp
        val spacing = LayoutResizer.dip2px(this, 12F)
        //8 个间距的总宽度
        val totalSpacing = spacing * 8
        // Nine columns share the width after eight gaps, e.g. width 1080 with 36 px spacing gives
        // totalSpacing 288 and itemWidth (1080-288)/9 = 88; gvHeight is then 288+4*88 = 640.
        val itemWidth = (screenWidth - totalSpacing) / 9
        //表情布局的高度定义，
        val gvHeight = totalSpacing + itemWidth * 4
        val gridViews = ArrayList<GridView>() // 每一个gridview作为一个view对象添加到viewpager

        //储存一页的表情名
        var emojis: ArrayList<String> = ArrayList()

        // 软键盘的高度
        val softInputHeight = SPHelper.getInstance().getIntValue("soft_input_height", 0)
        Log.e("PostActivity","softInputHeight"+softInputHeight)

        // Stored only when no value exists yet, so the first value saved (gvHeight+160) persists
        // across later launches.
        if (softInputHeight == 0) {
            SPHelper.getInstance().putIntValue("soft_input_height", gvHeight+160)
        }

        // Names are chunked into pages of 35, and any remainder forms a last page, e.g. 80 names
        // give pages of 35, 35 and 10.
        for (i in EmotionUtils.EMOTION_NAME.indices) {

            var keyWord = EmotionUtils.EMOTION_NAME[i]

            emojis.add(keyWord)

            // 每35个表情作为一组,同时添加到ViewPager对应的view集合中
            if (emojis.size == 35) {
                val gridView = createEmotionGridView(emojis, screenWidth, spacing, itemWidth, gvHeight)
                gridViews.add(gridView)
                emojis = ArrayList()
            }
        }

        // 添加最后剩下的表情
        if (emojis.size > 0) {
            val gridView = createEmotionGridView(emojis, screenWidth, spacing, itemWidth, gvHeight)
            gridViews.add(gridView)
        }

        // 初始化指示器
        ll_point_group.initIndicator(gridViews.size)
        // 将多个GridView添加显示到ViewPager中
        val emotionPagerAdapter = EmotionPagerAdapter(gridViews)
        vp_complate_emotion_layout.adapter = emotionPagerAdapter
        // The pager uses the same width and height as each page so pages are not clipped.
        val params = LinearLayout.LayoutParams(screenWidth, gvHeight)
        vp_complate_emotion_layout.layoutParams = params
    }

    /**
     * 创建显示表情的GridView
     */
    private fun createEmotionGridView(emotionNames: List<String>, gvWidth: Int, padding: Int, itemWidth: Int, gvHeight: Int): GridView {
        val gridView = GridView(this)

        gridView.setSelector(android.R.color.transparent)

        // Must match the divisor 9 used for itemWidth in initEmotion.
        gridView.numColumns = 9
        gridView.setPadding(padding, padding, padding, padding)
        //horizontalSpacing对于GridView来说是水平间距
        gridView.horizontalSpacing = padding
        //verticalSpacing对于GridView来说是垂直间距
        gridView.verticalSpacing = padding * 2
        val params = ViewGroup.LayoutParams(gvWidth, gvHeight)
        gridView.layoutParams = params
        val emotionGridViewAdapter = EmotionGridViewAdapter(this, emotionNames, itemWidth)
        gridView.adapter = emotionGridViewAdapter
        // Every page shares the one listener from the manager attached to postContent in
        // initEmoji.
        val onItemClickListenerProxy = GlobalOnItemClickManagerUtils.getInstance(this).onItemClickListener
        gridView.onItemClickListener = onItemClickListenerProxy
        return gridView
    }

    /**
     * 监听返回键取消显示表情
     */
    override fun onBackPressed() {
        // The activity's normal back handling runs only when the emotion keyboard does not
        // intercept the press.
        if (!mEmotionKeyboard!!.interceptBackPress()) {
            super.onBackPressed();
        }
    }


    /**
     * Delete buttons remove their index and redraw, so later pictures shift left, e.g. deleting
     * slot 1 of [a,b,c] leaves [a,c] in slots 0 and 1.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.addImageBtn -> {
                initImageSelecter()
            }
            R.id.picture4 -> {
                initImageSelecter()
            }
            R.id.delete_picture0 -> {
                imageList.removeAt(0)
                initImage()
            }
            R.id.delete_picture1 -> {
                imageList.removeAt(1)
                initImage()
            }
            R.id.delete_picture2 -> {
                imageList.removeAt(2)
                initImage()
            }
            R.id.delete_picture3 -> {
                imageList.removeAt(3)
                initImage()
            }
            R.id.topbarRightTextBtn -> {
                httpImageUrl.clear()

                var imageBase = ArrayList<String>()

                // Paths that encode to base64 are queued for upload; otherwise a path containing
                // the "${http}attms/" prefix is kept with the prefix stripped, and any other path
                // is dropped.
                for (position in imageList.indices) {
                    if (BitmapUtils.file2StrByBase64(imageList[position]) != null) {
                        imageBase.add(BitmapUtils.file2StrByBase64(imageList[position]))
                    } else {
                        if (imageList[position] != "") {
                            if (imageList[position].indexOf("${http}attms/") != -1) {
                                httpImageUrl.add(imageList[position].replace("${http}attms/", ""))
                            }
                        }
                    }
                }

                // Checked after the loop, so an empty list shows a toast and sends no request.
                if (imageList.size == 0) {
                    var smallTips = getString(R.string.common_67_txt)
                    showShortToast(this, smallTips)
                    return
                } else {

                    // Blocks repeat submits; every error path and every non-200 reply re-enables
                    // it.
                    this.topbarRightTextBtn.isClickable = false
                    upPicture(imageBase)
                }


            }
            R.id.recordBtn -> {
                startActivityForResult(Intent(this, MyToyRecordsActivity::class.java).putExtra("type", 1), ROYRECORDS_REQUEST_CODE)
            }
            R.id.deleteBtn -> {
                val toy_record = findViewById<RelativeLayout>(R.id.toy_record)
                toy_record.visibility = View.GONE
                p_id = ""
            }
        }
    }


    /**
     * 上传图片后发表帖子
     */
    private fun upPicture(imageBase: List<String>) {

        // Uploads the new pictures on the io scheduler, then flatMap chains the post request onto
        // the upload result.
        RetrofitFactory.getInstance()
                .userInforService
                .uploadPictures(TheRequest().add("upload_data", imageBase))
                .subscribeOn(Schedulers.io())
                .flatMap(object : Func1<TheResponse<Any>, Observable<TheResponse<Any>>> {
                    override fun call(response: TheResponse<Any>): Observable<TheResponse<Any>> {

                        var uploadedCount: Int = 0

                        val img_url = StringBuilder()

                        if (response.data != null) {
                            uploadedCount = (response.data as ArrayList<ImageBean>).size
                        }
                        //图片总数超过 4 张时去掉最后一张已上传的图片
                        if (uploadedCount + httpImageUrl.size > 4) {
                            httpImageUrl.removeAt(httpImageUrl.size - 1)
                        }

                        // Uploaded URLs come first, then kept paths; empty ones are skipped, and
                        // the trailing comma is trimmed, giving e.g. "u1,u2,k1".
                        if (response.data != null) {
                            (0 until (response.data as ArrayList<ImageBean>).size)
                                    //过滤为空的图片
                                    .filter { response.data[it].url != "" }
                                    .forEach { img_url.append(response.data[it].url).append(',') }
                        }

                        (0 until httpImageUrl.size)
                                //过滤为空的图片
                                .filter { httpImageUrl[it] != "" }
                                .forEach { img_url.append(httpImageUrl[it] + ",") }

                        return RetrofitFactory.getInstance()
                                .communityService
                                .getAddPost(TheRequest()
                                        .add("p_id", p_id)
                                        .add("content", findViewById<EditText>(R.id.postContent).text.toString())
                                        .add("img_url", img_url.toString().trimEnd(',')))
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, true, object : SubscriberOnNextListener<TheResponse<Any>> {

                    // Failure callback that also carries data and a code; like the one-argument
                    // form, it toasts and re-enables submit.
                    override fun onError(errMsg: String, data: Any, code: Int) {
                        showShortToast(this@PostActivity, errMsg)
                        topbarRightTextBtn.isClickable = true
                    }

                    override fun onNext(t: TheResponse<Any>) {
                        // On code 200, the response data is toasted, MODIFIER_RESULT is returned
                        // to the caller and the screen closes; any other code re-enables submit
                        // and shows msg.
                        if (t.code == 200) {
                            showShortToast(this@PostActivity, t.data!!.toString())
                            setResult(IntentAction.CODE.MODIFIER_RESULT)
                            finish()
                        } else {
                            topbarRightTextBtn.isClickable = true
                            showShortToast(this@PostActivity, t.msg!!)
                        }


                    }

                    override fun onError(errMsg: String) {
                        showShortToast(this@PostActivity, errMsg)
                        topbarRightTextBtn.isClickable = true
                    }
                }))

    }

    /**
     * 打开图片选择器
     */
    private fun initImageSelecter() {
        // pathList preselects the current pictures; onSuccess then replaces imageList with
        // whatever the picker returns.
        galleryConfig = GalleryConfig.Builder()
                .imageLoader(GlideImageLoader()) // ImageLoader 加载框架
                .iHandlerCallBack(iHandlerCallBack) // 监听接口
                .provider("cn.quabevio.fileprovider")   // provider
                .pathList(imageList)                         // 记录已选的图片
                .multiSelect(true, 4)  // 多选，最多 4 张
                .maxSize(4)                                  // 配置多选时的多选数量
                .isShowCamera(true)                      // 显示相机按钮
                .filePath("/Gallery/Pictures")          // 图片存放路径
                .build()
        // The gallery opens only after the permission step, either at once or from
        // onRequestPermissionsResult.
        initPermissions()
    }

    /**
     * 设置读取SD权限
     */
    private fun initPermissions() {
        //检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            //申请权限
            checkPermissionsStorage()
        } else {
            Log.i(TAG, "不需要授权 ")
            // 已经拥有权限，直接打开图库
            GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this)
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSIONS_REQUEST_READ_CONTACTS -> {
                // An empty grantResults array counts as a denial, and the gallery stays closed.
                if ((!grantResults.isEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    Log.i(TAG, "同意授权")
                    GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this)

                } else {
                    Log.i(TAG, "拒绝授权")
                    // 权限被用户拒绝了
                }
            }
        }

    }


    /**
     * Slots 0 to size-1 get pictures and are shown. The loop hides slots from 3 down to size, e.g.
     * with size 2 it hides 3, then 2, and breaks; with size 4 it hides nothing. The add tile shows
     * only while fewer than four are set.
     */
    private fun initImage() {
        (0 until imageList.size).forEach {
            ImageLoadUtils.displayLocal(this, imageViews[it], imageList[it])
            relativeViews[it].visibility = View.VISIBLE
        }
        var i = imageViews.size - 1
        while (i >= imageList.size) {
            relativeViews[i].visibility = View.GONE
            if (i == imageList.size) {
                break
            }
            i--
        }
        if (imageList.size < 4) {
            picture4.visibility = View.VISIBLE
        } else {
            picture4.visibility = View.GONE
        }

    }


    private fun initGallery() {
        // Log-only callbacks apart from onSuccess, which replaces imageList wholesale and redraws,
        // and onError, which shows a toast.
        iHandlerCallBack = object : IHandlerCallBack {
            override fun onStart() {
                Log.i(TAG, "onStart: 开启")
            }

            override fun onSuccess(photoList: List<String>) {
                Log.i(TAG, "onSuccess: 返回数据")
                imageList.clear()
                for (path in photoList) {
                    Log.i(TAG, path)
                    imageList.add(path)
                }
                initImage()
            }

            override fun onCancel() {
                Log.i(TAG, "onCancel: 取消")
            }

            override fun onFinish() {
                Log.i(TAG, "onFinish: 结束")
            }

            override fun onError() {
                showShortToast(this@PostActivity, getString(R.string.common_22_txt))
                Log.i(TAG, "onError: 出错")
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Both codes must match; the data and its extras are then dereferenced without null
        // checks.
        if (requestCode == ROYRECORDS_REQUEST_CODE && resultCode == ROYRECORDS_RESULT_CODE) {
            p_id = data!!.getStringExtra("p_id")
            nickName = data.getStringExtra("p_nickname")
            url = data.getStringExtra("url")
            // The record card appears only for a non-empty id, and its label wraps the nickname
            // between two string resources.
            if (!isEmpty(p_id)) {
                ImageLoadUtils.displayHead(this, avatarView, url)
                val toy_record = findViewById<RelativeLayout>(R.id.toy_record)
                toy_record.visibility = View.VISIBLE
                postFromName.text = getString(R.string.common_82_txt) + nickName + getString(R.string.common_83_txt)
            }
        }
    }


}
