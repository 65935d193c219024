/*
 * Collects a feedback message, contact details and up to four pictures, then posts them in two
 * chained requests. Pictures come from the GalleryPick picker through iHandlerCallBack into
 * imageList, and initImage draws imageList onto four fixed preview slots. The picker opens only
 * after the storage permission check passes. On submit, local files go up as Base64 in a first
 * upload. Paths already under the server's "attms/" prefix are kept as relative paths in
 * httpImageUrl. The upload result is then merged with those paths into a comma-separated img_url
 * for the leaveMessage call.
 */
package cn.quabevio.ui.activity

import android.Manifest
import android.app.Dialog
import android.content.ContentValues.TAG
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import cn.quabevio.entity.ImageBean
import cn.quabevio.ui.view.CommonDialog
import cn.quabevio.utils.extra.BitmapUtils
import cn.quabevio.utils.extra.GlideImageLoader
import cn.quabevio.utils.extra.ImageLoadUtils
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse
import cn.quabevio.utils.retrofit.getHttp

import com.quabevio.imageselecter.config.GalleryConfig
import com.quabevio.imageselecter.config.GalleryPick
import com.quabevio.imageselecter.inter.IHandlerCallBack

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers

class FeedbackActivity : BaseActivity(), View.OnClickListener {

    /**
     * Rebuilt on every picker open, so the picker always starts from the current imageList; it is
     * also reused if the permission arrives later.
     */
    private var galleryConfig: GalleryConfig? = null
    /**
     * Must be set by initGallery before initImageSelecter builds the config, which is why onCreate
     * calls initGallery first.
     */
    private var iHandlerCallBack: IHandlerCallBack? = null
    /**
     * Selected picture paths in slot order; index i is drawn in imageViews[i] and
     * relativeViews[i].
     */
    private val imageList = ArrayList<String>()
    /**
     * Slot containers 0 to 3, added in onCreate in the same order as imageViews so one index
     * addresses both lists.
     */
    private var relativeViews = ArrayList<RelativeLayout>()
    private var imageViews = ArrayList<ImageView>()
    /**
     * Server-relative paths of already-hosted pictures, filled by submit and read inside the
     * upload chain.
     */
    private var httpImageUrl = ArrayList<String>()
    /**
     * Only permission results carrying this request code open the picker.
     */
    private val PERMISSIONS_REQUEST_READ_CONTACTS: Int = 8

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        findViewById<TextView>(R.id.titleTextView).text = this.getString(R.string.common_11_txt)
        findViewById<ImageView>(R.id.topbarLeftBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<TextView>(R.id.feedbackBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                submit()
            }
        })

        // Creates the picker callback before any click can open the picker.
        initGallery()

        findViewById<View>(R.id.delete_picture0).setOnClickListener(this)
        findViewById<View>(R.id.delete_picture1).setOnClickListener(this)
        findViewById<View>(R.id.delete_picture2).setOnClickListener(this)
        findViewById<View>(R.id.delete_picture3).setOnClickListener(this)
        findViewById<ImageView>(R.id.picture4).setOnClickListener(this)
        findViewById<TextView>(R.id.topbarRightTextBtn).setOnClickListener(this)
        this.relativeViews.add(findViewById<RelativeLayout>(R.id.rePicture0))
        this.relativeViews.add(findViewById<RelativeLayout>(R.id.rePicture1))
        this.relativeViews.add(findViewById<RelativeLayout>(R.id.rePicture2))
        this.relativeViews.add(findViewById<RelativeLayout>(R.id.rePicture3))
        this.imageViews.add(findViewById<ImageView>(R.id.picture0))
        this.imageViews.add(findViewById<ImageView>(R.id.picture1))
        this.imageViews.add(findViewById<ImageView>(R.id.picture2))
        this.imageViews.add(findViewById<ImageView>(R.id.picture3))

    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.topbarRightTextBtn, R.id.picture4 -> {     //打开多选相册
                initImageSelecter()
            }
            R.id.delete_picture0 -> {
                // Removing an entry shifts later pictures down one slot; initImage then redraws
                // every slot from the new list.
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
        }

    }

    /**
     * Sorts each picture path into one of two groups: files that BitmapUtils can Base64-encode go
     * to imageBase, and non-empty paths containing getHttp() + "attms/" go to httpImageUrl with
     * that prefix removed. Example: [local.jpg, getHttp() + "attms/a.png"] gives imageBase with
     * one string and httpImageUrl ["a.png"]. Paths that fit neither group are dropped.
     */
    private fun submit() {
        // Cleared so a repeated submit does not resend paths from an earlier attempt.
        httpImageUrl.clear()
        val imageBase = ArrayList<String>()
        for (i in 0 until imageList.size) {
            if (BitmapUtils.file2StrByBase64(imageList[i]) != null) {
                imageBase.add(BitmapUtils.file2StrByBase64(imageList[i]))
            }else if(imageList[i]!= ""){
                if(imageList[i].indexOf(getHttp()+"attms/")!=-1){
                    httpImageUrl.add(imageList[i].replace(getHttp()+"attms/",""))
                }
            }
        }
        // The text is required only when no picture is attached; with pictures, an empty message
        // is still sent.
        if (imageList.size == 0) {

            val leaveWord = findViewById<EditText>(R.id.leaveWord).text.toString()
            if (leaveWord == "") {
                showShortToast(this, this.getString(R.string.common_17_txt))
                return
            }
        }
        upPicture(imageBase)
    }
    /**
     * Uploads the Base64 pictures, then uses flatMap to send the message only after the upload
     * returns, so img_url can include the new server URLs.
     */
    private fun upPicture(imageBase : List<String>){

        RetrofitFactory.getInstance().getUserInforService().uploadPictures(TheRequest().add("upload_data",imageBase))
            .subscribeOn(Schedulers.io())
            .flatMap(object : Func1<Any, Observable<TheResponse<Any>>> {
                override fun call(response: Any): Observable<TheResponse<Any>> {
                    val theResponse = response as TheResponse<*>
                    var imgUrls = ""
                    if(theResponse.data != null) {
                        if ((theResponse.data as ArrayList<*>?)?.size != 0) {
                            // Keeps the combined count at four by dropping the last hosted path
                            // when uploaded plus hosted would exceed it; only one entry is
                            // removed.
                            if (httpImageUrl.size + (theResponse.data as ArrayList<ImageBean>).size > 4) {
                                httpImageUrl.removeAt(httpImageUrl.size - 1)
                            }
                            // Uploaded URLs come first and hosted paths after. Example: uploaded
                            // ["x.jpg"] and hosted ["a.png"] give "x.jpg,a.png," before the
                            // trailing comma is trimmed.
                            for (i in 0 until theResponse.data.size) {
                                if (theResponse.data[i].url != "") {
                                    imgUrls += theResponse.data[i].url + ","
                                }
                            }
                        }
                    }
                    for (i in 0 until httpImageUrl.size) {
                        if(httpImageUrl[i] != ""){
                            imgUrls += httpImageUrl[i] + ","
                        }
                    }

                    return RetrofitFactory.getInstance().getSignInService().leaveMessage(
                        TheRequest()
                            .add("leave_message", findViewById<EditText>(R.id.leaveWord).text.toString())
                            .add("contact_info", findViewById<EditText>(R.id.contactWay).text.toString())
                            .add("img_url", imgUrls.trimEnd(','))
                    )
                }
            }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ProgressSubscriber(this, true, object :
                    SubscriberOnNextListener<TheResponse<Any>> {

                    override fun onError(message: String, error: Any, errorCode: Int) {

                        showShortToast(this@FeedbackActivity, message)
                    }

                    override fun onNext(theResponse: TheResponse<Any>) {
                        // Only code 200 counts as success; any other code shows the server's msg.
                        if (theResponse.code == 200) {
                            CommonDialog.show(this@FeedbackActivity, getString(R.string.common_18_txt), getString(R.string.common_19_txt), getString(R.string.common_20_txt), null, false, object :CommonDialog.OnCloseListener{
                                override fun onClick(dialog: Dialog, confirm: Boolean) {
                                    // Only the confirm button closes the activity; other dialog
                                    // clicks leave the screen open.
                                    if (confirm == true) {
                                        finish();
                                        dialog.dismiss();
                                    }
                                }

                            } )
                        } else {
                            showShortToast(this@FeedbackActivity, theResponse.msg!!)

                        }
                    }

                    override fun onError(message: String) {
                        showShortToast(this@FeedbackActivity, message)
                    }
                })
            )

    }
    /**
     * Passes the current imageList to the picker as its preselected paths and caps the selection
     * at four, matching the four preview slots.
     */
    private fun initImageSelecter() {
        galleryConfig = GalleryConfig.Builder()
            .imageLoader(GlideImageLoader())             // ImageLoader 加载框架（必填）
            .iHandlerCallBack(iHandlerCallBack)         // 监听接口（必填）
            .provider("cn.quabevio.fileprovider")         // provider(必填)
            .pathList(imageList).multiSelect(true, 4)       // 配置选择图片数量
            .maxSize(4)                     // 配置最多选择数量
            .isShowCamera(true)                         // 是否显示拍照按钮
            .filePath("/Gallery/Pictures")          // 图片存放路径
            .build()
        initPermissions()
    }
    private fun initPermissions() {


        // Without WRITE_EXTERNAL_STORAGE, the picker is not opened here; it opens from
        // onRequestPermissionsResult once the grant arrives.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            checkPermissionsStorage()
        }else{
            Log.i(TAG, "不需要授权 ")
            GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this)

        }
    }
    // 回调
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS) { // 匹配requestcode
            // An empty grantResults array counts as a denial, so the picker stays closed.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // 判断是否已授权
                // 申请成功
                Log.i(TAG, "同意授权")
                GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this)
            } else {
                Log.i(TAG, "拒绝授权")
            }
        }
    }
    //显示图片
    private fun initImage() {
        // Shows the first imageList.size slots, then hides the rest from slot 3 down. Example: two
        // pictures show slots 0 and 1 and hide 3 and 2.
        for (i in 0 until (imageList.size)) {
            ImageLoadUtils.displayLocal(this, imageViews[i],imageList[i])
            relativeViews[i].visibility = View.VISIBLE
        }

        for (i in imageViews.size - 1 downTo imageList.size) {
            relativeViews[i].visibility = View.GONE
        }
        // The add button picture4 appears only while a slot is free.
        if(imageList.size < 4){
            findViewById<ImageView>(R.id.picture4).visibility = View.VISIBLE
        }else{
            findViewById<ImageView>(R.id.picture4).visibility = View.GONE
        }
    }
    //获取图片
    private  fun initGallery(){
        this.iHandlerCallBack = object : IHandlerCallBack {
            override fun onStart() {
                Log.i(TAG, "onStart: 开启")
            }

            override fun onSuccess(photoList: List<String>) {

                Log.i(TAG, "onSuccess: 返回数据")
                // The picker returns the whole selection, so it replaces the list rather than
                // appending to it.
                imageList.clear()
                for (s in photoList) {
                    Log.i(TAG, s)
                    imageList.add(s)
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
                showShortToast(this@FeedbackActivity, getString(R.string.common_22_txt))
                Log.i(TAG, "onError: 出错")
            }



        }
    }


}
