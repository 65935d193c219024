/*
 * Lists the user's play records through ToyRecordAdapter. Only when the screen is opened with type
 * 1 does a tap return the picked record to the caller.
 */
package cn.quabevio.ui.activity

import android.content.Intent
import android.os.Bundle

import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import cn.quabevio.entity.Recording
import cn.quabevio.ui.adapter.ToyRecordAdapter
import cn.quabevio.utils.extra.IntentAction
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse

import kotlinx.android.synthetic.main.activity_my_toy_records.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The user's toy play records. Opened with "type" 1, a tapped record is returned with result 112
 * (p_id, p_nickname, url, and the record itself under REPLAY_RECORD).
 */
class MyToyRecordsActivity : BaseActivity() {

    /**
     * The adapter is given this same list, so loadData clears and refills it in place and
     * notifyDataSetChanged then shows the new content.
     */
    private val records = ArrayList<Recording>()
    private var adapter: ToyRecordAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_toy_records)

        topbarLeftBtn.setOnClickListener { finish() }

        adapter = ToyRecordAdapter(this, records)
        listView.adapter = adapter
        listView.emptyView = emptyTextView
        // Any other or missing type leaves the rows without this listener, so taps do nothing
        // here.
        if (intent.getIntExtra("type", 0) == 1) {
            listView.setOnItemClickListener { _, _, position, _ ->
                val record = records[position]
                // The result is set before finish so the caller receives it. The whole record
                // travels as an extra, besides its id, nickname and img_top as url.
                setResult(HomeActivity.RECORDS_RESULT_CODE, Intent()
                        .putExtra("p_id", record.id)
                        .putExtra("p_nickname", record.nickname)
                        .putExtra("url", record.img_top)
                        .putExtra(IntentAction.NAME.REPLAY_RECORD, record))
                finish()
            }
        }
        loadData()
    }

    private fun loadData() {
        RetrofitFactory.getInstance().userInforService
                .getFunRecord(TheRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, true, object : SubscriberOnNextListener<TheResponse<ArrayList<Recording>>> {
                    override fun onNext(t: TheResponse<ArrayList<Recording>>) {
                        // A 200 with null data empties the list. Other codes keep the old list and
                        // toast the message.
                        if (t.code == 200) {
                            records.clear()
                            t.data?.let { records.addAll(it) }
                            adapter?.notifyDataSetChanged()
                        } else {
                            showShortToast(this@MyToyRecordsActivity, t.msg ?: "")
                        }
                    }

                    override fun onError(message: String) {
                        showShortToast(this@MyToyRecordsActivity, message)
                    }

                    override fun onError(message: String, data: Any, code: Int) {
                        showShortToast(this@MyToyRecordsActivity, message)
                    }
                }))
    }
}
