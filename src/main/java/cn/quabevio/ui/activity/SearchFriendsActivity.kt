/*
 * Searches for a single friend by the typed ID and lets the user send a friend request to the
 * result. Each text change that leaves at least six characters in the search box calls
 * searchFriend. searchFriend replaces the contents of mListData with the one returned FriendBean
 * and calls initData. initData creates the list adapter on the first result and only refreshes it
 * afterwards. It then installs a click handler that sends applyFriend for the tapped row and shows
 * a confirmation toast.
 */
package cn.quabevio.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import cn.quabevio.entity.FriendBean
import cn.quabevio.ui.adapter.SearchListAdapter
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SearchFriendsActivity : BaseActivity() {

    /**
     * Holds at most one search result. It is cleared and refilled in place rather than reassigned,
     * because the same object is handed to the adapter and read by the click handler.
     */
    var mListData = java.util.ArrayList<FriendBean>()
    var adapter: SearchListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_friends)
        findViewById<RelativeLayout>(R.id.textView5).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }
        })
        findViewById<LinearLayout>(R.id.clear).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Clearing the text fires afterTextChanged with length 0, which is below the
                // six-character threshold, so no search runs and the last result stays listed.
                findViewById<EditText>(R.id.searchEdit).setText("")
            }
        })
        findViewById<EditText>(R.id.searchEdit).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Search once at least six characters have been entered
                if (s != null && s.length >= 6) {
                    // The search repeats on every further change while the text stays at six or
                    // more characters; for example, typing a seventh character sends a new query
                    // with all seven.
                    searchFriend(s.toString())
                }
            }
        })
    }

    fun searchFriend(paid: String) {
        RetrofitFactory.getInstance()
                .discoverService
                .searchFriends(TheRequest().add("pa_id", paid))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, false, object : SubscriberOnNextListener<TheResponse<FriendBean>> {
                    override fun onError(message: String, data: Any, code: Int) {
                        showShortToast(this@SearchFriendsActivity, message)
                    }

                    override fun onNext(t: TheResponse<FriendBean>) {
                        if (t.code == 200) {
                            // A successful response without data returns early, leaving the
                            // previous result on screen.
                            val data = t.data ?: return
                            mListData.clear()
                            mListData.add(data)
                            initData()
                        } else showShortToast(this@SearchFriendsActivity, t.msg!!)
                    }

                    override fun onError(message: String) {

                    }
                }))
    }

    private fun initData() {
        // The adapter is built on the first result; later results only call notifyDataSetChanged,
        // because they change the list it was given.
        if (adapter == null) {
            adapter = SearchListAdapter(this, mListData)
            findViewById<ListView>(R.id.listView).adapter = adapter
        } else {
            adapter?.notifyDataSetChanged()
        }
        // The listener is set again on every result, each time replacing the previous one.
        findViewById<ListView>(R.id.listView).onItemClickListener = object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                RetrofitFactory.getInstance()
                        .discoverService
                        .applyFriend(TheRequest().add("pa_id",mListData[position].pa_id))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ProgressSubscriber(this@SearchFriendsActivity,false,object :SubscriberOnNextListener<TheResponse<FriendBean>>{
                            override fun onError(message: String, data: Any, code: Int) {
                                showShortToast(this@SearchFriendsActivity,message)
                            }

                            override fun onNext(t: TheResponse<FriendBean>) {
                                if(t.code== 200){
                                    // A 200 response with null data shows no confirmation toast.
                                    if(t.data ==null)return
                                    showShortToast(this@SearchFriendsActivity,getString(R.string.common_118_txt))
                                }else showShortToast(this@SearchFriendsActivity,t.msg!!)

                            }

                            override fun onError(message: String) {
                                showShortToast(this@SearchFriendsActivity,message)
                            }

                        }))
            }
        }
    }
}
