package cn.quabevio.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View

import cn.quabevio.R
import cn.quabevio.application.App
import cn.quabevio.base.BaseActivity
import cn.quabevio.database.DataBaseHandler
import cn.quabevio.entity.ChatMessage
import cn.quabevio.entity.ChatMessageNotfi
import cn.quabevio.entity.ImageBean
import cn.quabevio.ui.adapter.ChatAdapter
import cn.quabevio.utils.extra.BitmapUtils
import cn.quabevio.utils.extra.GlideImageLoader
import cn.quabevio.utils.extra.IntentAction
import cn.quabevio.utils.extra.SPHelper
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse

import com.quabevio.imageselecter.config.GalleryConfig
import com.quabevio.imageselecter.config.GalleryPick
import com.quabevio.imageselecter.inter.IHandlerCallBack

import kotlinx.android.synthetic.main.activity_chat.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 聊天: the conversation with one friend (extras uid, name, deviceName, img_top, sex; the push
 * service gives mUid and nickname instead), text and picture messages, and the way to invite the
 * friend to play.
 */
class ChatActivity : BaseActivity() {

    companion object {
        /** Sent by the push service and the play screens when the conversation changed. */
        const val CHATUIUPDATE = "action.chatUIUpdate"

        /** Keeps a message in the local store, with the given read flag. */
        fun saveInLocalDb(context: Context, m: ChatMessage, isRead: String?) {
            DataBaseHandler.getInstance(context)?.saveChatMessagesInLocalDb(ChatMessageNotfi.ChatMessageNotfiList(m.id, m.uid, m.m_uid,
                    m.content, m.img_url, m.type, m.notif_type, m.content_type, isRead, m.is_del, m.add_time))
        }
    }

    private var uid = ""
    private val listData = ArrayList<ChatMessage>()
    private var adapter: ChatAdapter? = null

    private val updateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) = loadData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        registerReceiver(updateReceiver, IntentFilter(CHATUIUPDATE))
        uid = intent.getStringExtra("uid") ?: intent.getStringExtra("mUid") ?: ""
        val name = intent.getStringExtra("name") ?: intent.getStringExtra("nickname")
        if (uid.isEmpty()) {
            finish()
            return
        }
        titleTextView.text = name
        topbarLeftBtn.setOnClickListener { finish() }
        playBtn.setOnClickListener {
            startActivity(Intent(this, PlayInvitationActivity::class.java).putExtra("uid", uid).putExtra("name", name)
                    .putExtra("deviceName", intent.getStringExtra("deviceName"))
                    .putExtra("img_top", intent.getStringExtra("img_top")).putExtra("sex", intent.getStringExtra("sex")))
        }
        adapter = ChatAdapter(listData, this)
        adapter!!.setOnImageClick(object : ChatAdapter.OnImageClickListener {
            override fun onImageClick(view: View, url: String) = BigPicActivity.launch(this@ChatActivity, view, url)
        })
        adapter!!.setOnAvatarClick(object : ChatAdapter.OnAvatarClickListener {
            override fun onAvatarViewClick(view: View, uid: String) {
                startActivity(Intent(this@ChatActivity, PersonDetailActivity::class.java)
                        .putExtra(IntentAction.NAME.FRIEND, uid).putExtra(IntentAction.NAME.TYPE, "chat"))
            }
        })
        listView.adapter = adapter
        sendBtn.setOnClickListener {
            if (chatEdit.text.isNotBlank()) sendMessage(App.ENotifChatContentType_Text, chatEdit.text.toString())
        }
        pictureBtn.setOnClickListener { pickPicture() }
        loadData()
    }

    override fun onResume() {
        super.onResume()
        // The push service refreshes this screen only for messages from this friend.
        SPHelper.getInstance().putStringValue("sender_uid", uid)
    }

    override fun onDestroy() {
        unregisterReceiver(updateReceiver)
        super.onDestroy()
    }

    /**
     * The conversation from the server; what is shown counts as read in the local store.
     */
    private fun loadData() {
        RetrofitFactory.getInstance().chatService.getUserChatMessagesDetail(TheRequest().add("m_uid", uid))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, false, object : SubscriberOnNextListener<TheResponse<ArrayList<ChatMessage>>> {
                    override fun onNext(t: TheResponse<ArrayList<ChatMessage>>) {
                        if (t.code == 200) {
                            listData.clear()
                            t.data?.let { listData.addAll(it) }
                            listData.forEach { saveInLocalDb(this@ChatActivity, it, "1") }
                            showList()
                        } else showShortToast(this@ChatActivity, t.msg!!)
                    }

                    override fun onError(message: String) = showShortToast(this@ChatActivity, message)

                    override fun onError(message: String, data: Any, code: Int) = showShortToast(this@ChatActivity, message)
                }))
    }

    /**
     * Sends a text (content) or a picture (content is the uploaded path) and adds it to the list.
     */
    private fun sendMessage(type: String, content: String) {
        RetrofitFactory.getInstance().chatService.sendMessage(TheRequest().add("m_uid", uid).add("type", type)
                .add("content_type", type).add("notif_type", App.ENotifType_Chat).add("content", content))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, false, object : SubscriberOnNextListener<TheResponse<ArrayList<ChatMessage>>> {
                    override fun onNext(t: TheResponse<ArrayList<ChatMessage>>) {
                        if (t.code == 200) {
                            if (type == App.ENotifChatContentType_Text) chatEdit.setText("")
                            t.data?.forEach {
                                listData.add(it)
                                saveInLocalDb(this@ChatActivity, it, "1")
                            }
                            showList()
                        } else showShortToast(this@ChatActivity, t.msg!!)
                    }

                    override fun onError(message: String) = showShortToast(this@ChatActivity, message)

                    override fun onError(message: String, data: Any, code: Int) = showShortToast(this@ChatActivity, message)
                }))
    }

    private fun showList() {
        adapter!!.notifyDataSetChanged()
        listView.setSelection(listData.size - 1)
    }

    private fun pickPicture() {
        val galleryConfig = GalleryConfig.Builder()
                .imageLoader(GlideImageLoader())
                .iHandlerCallBack(object : IHandlerCallBack {
                    override fun onStart() {}
                    override fun onSuccess(photoList: List<String>) {
                        photoList.firstOrNull()?.let { uploadPicture(it) }
                    }

                    override fun onCancel() {}
                    override fun onFinish() {}
                    override fun onError() = showShortToast(this@ChatActivity, getString(R.string.common_22_txt))
                })
                .provider("cn.quabevio.fileprovider")
                .multiSelect(false, 1)
                .filePath("/Gallery/Pictures")
                .build()
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this)
    }

    private fun uploadPicture(path: String) {
        val image = BitmapUtils.file2StrByBase64(path) ?: return showShortToast(this, getString(R.string.common_391_txt))
        RetrofitFactory.getInstance().userInforService.uploadPicture(TheRequest().add("upload_data", image))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, true, object : SubscriberOnNextListener<TheResponse<ImageBean>> {
                    override fun onNext(t: TheResponse<ImageBean>) {
                        val uploaded = t.data
                        if (t.code == 200 && uploaded != null) sendMessage(App.ENotifChatContentType_Image, uploaded.url)
                        else showShortToast(this@ChatActivity, t.msg ?: getString(R.string.common_22_txt))
                    }

                    override fun onError(message: String) = showShortToast(this@ChatActivity, message)

                    override fun onError(message: String, data: Any, code: Int) = showShortToast(this@ChatActivity, message)
                }))
    }
}
