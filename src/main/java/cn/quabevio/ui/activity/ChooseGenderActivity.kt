/*
 * Lets a new user pick a gender, highlights the choice, and sends it to the server as sex 2 for
 * female or 1 for male. The two choice buttons only set isFemale and swap the backgrounds of both
 * circles and the finish button. The finish button reads isFemale to build the request. On code
 * 200 the same value is saved to the local user info, HomeActivity opens and this screen closes.
 */
package cn.quabevio.ui.activity

import android.content.Intent
import android.os.Bundle
import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import cn.quabevio.entity.setLocalUserInfoField
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse
import kotlinx.android.synthetic.main.activity_choose_gender.*
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 选择性别
 */
class ChooseGenderActivity : BaseActivity() {
  /**是否是女性*/
  var isFemale = true

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_choose_gender)

    //用户性别
    chooseFemaleBtn.setOnClickListener {
      isFemale = true
      chooseMaleBtn.setBackgroundResource(R.drawable.choose_gender_circle_bg_of_unselect)
      chooseFemaleBtn.setBackgroundResource(R.drawable.choose_gender_circle_bg_of_selected_female)
      finishSetupBtn.setBackgroundResource(R.drawable.bg_of_gradient_female_btn)
    }
    chooseMaleBtn.setOnClickListener {
      isFemale = false
      chooseMaleBtn.setBackgroundResource(R.drawable.choose_gender_circle_bg_of_selected_male)
      chooseFemaleBtn.setBackgroundResource(R.drawable.choose_gender_circle_bg_of_unselect)
      finishSetupBtn.setBackgroundResource(R.drawable.bg_of_gradient_male_btn)
    }

    //完成设置
    finishSetupBtn.setOnClickListener {
      // isFemale starts true, so finishing without tapping either button sends 2.
      RetrofitFactory.getInstance().signInService.checkSex(TheRequest().add("sex", if (isFemale) "2" else "1"))
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(ProgressSubscriber<TheResponse<Any>>(this, isShow = true, listener = object : SubscriberOnNextListener<TheResponse<Any>> {
          // Both error forms only show the message as a toast.
          override fun onError(message: String, data: Any, code: Int) {
            showShortToast(this@ChooseGenderActivity, message)
          }

          override fun onNext(t: TheResponse<Any>) {
            if (200 == t.code) {
              // The local copy is written only after the server accepts the value, so the two
              // agree.
              setLocalUserInfoField("sex", if (isFemale) "2" else "1")
              startActivity(Intent(this@ChooseGenderActivity, HomeActivity::class.java))
              // finish() removes this screen, so going back from HomeActivity does not return to
              // it.
              finish()
            } else {
              // A non-200 response without a message shows an empty toast.
              showShortToast(this@ChooseGenderActivity, t.msg!!)
            }
          }

          override fun onError(message: String) {
            showShortToast(this@ChooseGenderActivity, message)
          }
        }))
    }
  }
}
