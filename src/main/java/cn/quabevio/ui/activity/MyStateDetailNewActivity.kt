/*
 * Loads one list of per-user statistics and shows each entry as a formatted text row, keeping the
 * entity beside its row so that a tap can pass it on. The type extra is normalised once and picks
 * three things: the service call, the row formatter and the extra key used for sharing. load is
 * generic over the entity type and refills both lists only from a successful reply.
 */
package cn.quabevio.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter

import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import cn.quabevio.entity.EntityBase
import cn.quabevio.entity.MatchFriendsDetail
import cn.quabevio.entity.UserDesireDetail
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.extra.timeUnitConversion
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse

import kotlinx.android.synthetic.main.activity_my_state_detail_new.*

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Detail of a statistic from MyStateActivity: type "1" lists the match records, type "2" the
 * desire (play) records, under the labels passed as labelTitle and labelDetail. A tapped row is
 * shared with those labels (ShareMyStateNewActivity: "1" with the record as "friend", "2" as "lust").
 */
class MyStateDetailNewActivity : BaseActivity() {

    /**
     * Parallel to records: index i of each describes the same entry, because load clears and fills
     * them together. The item click relies on this to map a position to its entity.
     */
    private val rows = ArrayList<String>()
    private val records = ArrayList<EntityBase>()
    private var adapter: ArrayAdapter<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_state_detail_new)

        topbarLeftBtn.setOnClickListener { finish() }
        labelTitle.text = intent.getCharSequenceExtra("labelTitle")
        labelDetail.text = intent.getCharSequenceExtra("labelDetail")

        // The adapter is backed by rows itself, so load changes the list in place and only has to
        // notify.
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
        listView.adapter = adapter
        // Any value other than "2", including a missing extra, falls back to "1"; that also
        // selects the "friend" key when sharing.
        val type = if (intent.getStringExtra("type") == "2") "2" else "1"
        // The labels are read from the views at tap time, so they carry the text set from the
        // extras above.
        listView.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(this, ShareMyStateNewActivity::class.java).putExtra("type", type)
                    .putExtra(if (type == "2") "lust" else "friend", records[position])
                    .putExtra("labelTitle", labelTitle.text.toString()).putExtra("labelDetail", labelDetail.text.toString()))
        }

        if (type == "2") {
            // Each desire row has add_time on its first line, then total duration, calories and
            // pressure, each after its label.
            load(RetrofitFactory.getInstance().statusService.getUserDesireDetails(TheRequest())) { it: UserDesireDetail ->
                it.add_time + "\n" + getString(R.string.common_202_txt) + " " + timeUnitConversion(it.total_duration) +
                        "   " + getString(R.string.common_154_txt) + " " + it.calories +
                        "   " + getString(R.string.common_153_txt) + " " + it.pressure
            }
        } else {
            // Each match row has the date on its first line, then the three like and match counts,
            // each after its label.
            load(RetrofitFactory.getInstance().statusService.getMatchFriendsDetails(TheRequest())) { it: MatchFriendsDetail ->
                it.date + "\n" + getString(R.string.common_197_txt) + " " + it.i_likes +
                        "   " + getString(R.string.common_199_txt) + " " + it.likes_me +
                        "   " + getString(R.string.common_200_txt) + " " + it.matched_counts
            }
        }
    }

    /**
     * On code 200 the old rows are replaced, and a null data list leaves the screen empty. On any
     * other code the previous rows stay and the message is toasted.
     */
    private fun <T : EntityBase> load(observable: Observable<TheResponse<ArrayList<T>>>, row: (T) -> String) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, true, object : SubscriberOnNextListener<TheResponse<ArrayList<T>>> {
                    override fun onNext(t: TheResponse<ArrayList<T>>) {
                        if (t.code == 200) {
                            rows.clear()
                            records.clear()
                            t.data?.forEach {
                                rows.add(row(it))
                                records.add(it)
                            }
                            adapter?.notifyDataSetChanged()
                        } else {
                            showShortToast(this@MyStateDetailNewActivity, t.msg ?: "")
                        }
                    }

                    override fun onError(message: String) {
                        showShortToast(this@MyStateDetailNewActivity, message)
                    }

                    override fun onError(message: String, data: Any, code: Int) {
                        showShortToast(this@MyStateDetailNewActivity, message)
                    }
                }))
    }
}
