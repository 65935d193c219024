/*
 * Shows locally stored system messages as a paged list and opens what a message points to when it
 * is tapped. Every reload goes through loadData, which reads one page from the local database
 * using the shared page and isNeedClearData fields. Pull-to-refresh and the update broadcast both
 * reset to page 1 with clearing, while load-more advances the page and appends. The adapter is
 * built once in onCreate over systemNotifyData, so rows change by mutating that list in place and
 * calling notifyDataSetChanged. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package cn.quabevio.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.quabevio.R
import cn.quabevio.application.App
import cn.quabevio.base.BaseActivity
import cn.quabevio.database.DataBaseHandler
import cn.quabevio.entity.SystemMessage
import cn.quabevio.ui.adapter.SystemNoticeAdapter
import cn.quabevio.utils.extra.IntentAction

import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout

import kotlinx.android.synthetic.main.activity_system_notice.*

class SystemNoticeListActivity : BaseActivity(), SystemNoticeAdapter.OnSystemViewClickListener {

    companion object {
        /**
         * Action the receiver listens for; a broadcast with it makes the list reload from its
         * first page.
         */
        const val SYSTEMNOTIFYUIUPDATE = "action.updateSystemNotify"
    }

    var isRefresh = false
    var mAdapter: SystemNoticeAdapter? = null
    // One-based page index passed to the database query; each load-more adds one and each refresh
    // resets it, so two load-mores after a refresh leave it at 3.
    var page: Int = 1
    var pageSize: Int = 10
    var systemNotifyData = arrayListOf<SystemMessage>()
    // When true, the next loadData replaces the list's contents; when false, it appends to them.
    var isNeedClearData = true

    var reloadSystemNotifyUISignal = UpdateSystemNotifyBroadcastReceiver()

    // Inner class so it can write the activity's paging fields; it does the same reset as
    // pull-to-refresh but leaves the refresh indicator alone.
    inner class UpdateSystemNotifyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            page = 1
            isNeedClearData = true
            loadData()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system_notice)

        val titleTextView = findViewById<TextView>(R.id.titleTextView)
        titleTextView.text = getString(R.string.common_121_txt)
        val back = findViewById<ImageView>(R.id.topbarLeftBtn)
        back.setOnClickListener { finish() }

        refreshLayout.setRefreshHeader(MaterialHeader(this))
        refreshLayout.setEnableAutoLoadMore(false)
        refreshLayout.setEnableScrollContentWhenLoaded(true)
        refreshLayout.setEnableScrollContentWhenRefreshed(true)
        refreshLayout.setOnRefreshListener { refreshLayout: RefreshLayout ->
            page = 1
            isNeedClearData = true
            loadData()
            // loadData runs synchronously, so the header can be closed almost at once; clearing
            // the no-more-data state lets load-more work again after a refresh.
            refreshLayout.layout.postDelayed({
                refreshLayout.finishRefresh()
                refreshLayout.setNoMoreData(false)
            }, 1)
        }
        refreshLayout.setOnLoadMoreListener { refreshLayout: RefreshLayout ->
            page += 1
            isNeedClearData = false
            loadData()
            refreshLayout.layout.postDelayed({
                refreshLayout.finishLoadMore()
            }, 1)
        }

        val intentFilter = IntentFilter()
        intentFilter.addAction(SYSTEMNOTIFYUIUPDATE)
        // From Android 13 an export flag is required; RECEIVER_NOT_EXPORTED stops other apps from
        // delivering this action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(reloadSystemNotifyUISignal, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(reloadSystemNotifyUISignal, intentFilter)
        }

        if (mAdapter == null) {
            mAdapter = SystemNoticeAdapter(this, systemNotifyData)
            listView.adapter = (mAdapter)
            mAdapter?.setOnViewClick(this)
        }
        loadData()
    }

    fun loadData() {
        // A null result from the handler or the query is ignored, and the list stays as it is.
        val data = DataBaseHandler.getInstance(this)?.getLocalSystemMessagesDetailPage(this, page, pageSize)
        if (data != null) {
            // If every returned message is already in the list by the element's equality, nothing
            // changes, so a repeated page is not appended twice; an empty result counts as
            // contained and leaves the list untouched, even on refresh.
            if (!systemNotifyData.containsAll(data)) {
                if (isNeedClearData) {
                    systemNotifyData.clear()
                }
                systemNotifyData.addAll(data)
                mAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(reloadSystemNotifyUISignal)
    }

    // Routes a tapped message by its type code: "5" opens a URL, "3" opens a post using url as the
    // post id, and any other type does nothing.
    override fun onSystemViewClick(view: View, type: String?, title: String?, url: String?) {
        //跳转
        if (type == "5") {
            // A null url, or one containing either shop domain, goes to the shopping app's browser
            // activity when that package is installed; every other case opens the in-app web view.
            if (url == null || (url.indexOf("tmall.com") > -1 || url.indexOf("taobao.com") > -1)) {
                if (App.isPkgInstalled(this, "com.taobao.taobao")) {
                    try {
                        val component = packageManager.getLaunchIntentForPackage("com.taobao.taobao")
                        component?.action = Intent.ACTION_VIEW
                        component?.data = Uri.parse(url)
                        // Overrides the launch intent's target so the URL opens in that package's
                        // browser activity instead of its main screen.
                        component?.setClassName("com.taobao.taobao", "com.taobao.browser.BrowserActivity")
                        component?.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(component)
                    } catch (e: Exception) {
                        // Any failure, such as the activity not being found, is only logged; no
                        // web-view fallback follows.
                        Log.e("SystemNoticeListActivity:gototaobao", e.localizedMessage);
                    }
                } else {
                    startActivity(
                            Intent(this, HTML5WebViewActivity::class.java)
                                    .putExtra("url", url)
                                    .putExtra("title", title)
                    )
                }
            } else {
                startActivity(
                        Intent(this, HTML5WebViewActivity::class.java)
                                .putExtra("url", url)
                                .putExtra("title", title)
                )
            }
        }
        if (type == "3") {
            val intent = Intent(this, PostsDetailActivity::class.java)
            intent.putExtra("post_id", url)
            intent.putExtra("title", title)
            startActivityForResult(intent, IntentAction.CODE.MODIFIER_ABS_REQUEST)
        }
    }

}
