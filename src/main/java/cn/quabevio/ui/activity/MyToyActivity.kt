/*
 * Fetches the signed-in user's detail by the uid kept in SPHelper and lists each toy's
 * device_module as a numbered row.
 */
package cn.quabevio.ui.activity

import android.os.Bundle
import android.widget.ArrayAdapter

import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import cn.quabevio.entity.FriendBeanDetail
import cn.quabevio.utils.extra.SPHelper
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse

import kotlinx.android.synthetic.main.activity_my_toy.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The user's own toys, read from the user's detail (the toys_list that PersonDetailActivity shows
 * for others).
 */
class MyToyActivity : BaseActivity() {

    /**
     * Backs the adapter directly; loadData refills it in place and notifies.
     */
    private val rows = ArrayList<String>()
    private var adapter: ArrayAdapter<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_toy)

        topbarLeftBtn.setOnClickListener { finish() }
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
        listView.adapter = adapter
        // The empty view shows whenever rows is empty: before the reply arrives, and when the user
        // has no toys.
        listView.emptyView = emptyTextView
        loadData()
    }

    private fun loadData() {
        RetrofitFactory.getInstance().discoverService
                .getFriendDetail(TheRequest().add("uid", SPHelper.getInstance().getStringValue("uid")))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, true, object : SubscriberOnNextListener<TheResponse<FriendBeanDetail>> {
                    override fun onNext(t: TheResponse<FriendBeanDetail>) {
                        if (t.code == 200) {
                            rows.clear()
                            // Numbering starts at 1, so the toy at index 0 is shown as NO.1. A
                            // null data or toys_list leaves the cleared list empty.
                            t.data?.toys_list?.forEachIndexed { i, toy ->
                                rows.add(getString(R.string.common_292_txt) + " NO." + (i + 1) + "  " + toy.device_module)
                            }
                            adapter?.notifyDataSetChanged()
                        } else {
                            // On failure the previous rows stay on screen.
                            showShortToast(this@MyToyActivity, t.msg ?: "")
                        }
                    }

                    // Errors only toast; the list keeps what it last showed.
                    override fun onError(message: String) {
                        showShortToast(this@MyToyActivity, message)
                    }

                    override fun onError(message: String, data: Any, code: Int) {
                        showShortToast(this@MyToyActivity, message)
                    }
                }))
    }
}
