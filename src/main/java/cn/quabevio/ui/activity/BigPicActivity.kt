/*
 * Shows one image full screen in portrait, entered through a shared-element transition from the
 * view passed to launch. The URL travels as the EXTRA_URL extra and is drawn by ImageLoadUtils.
 * Tapping the frame or pressing back closes the screen through finishActivity.
 */
package cn.quabevio.ui.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import cn.quabevio.utils.extra.ImageLoadUtils
import kotlinx.android.synthetic.main.activity_big_pic.*

class BigPicActivity : BaseActivity() {

    companion object {

        val EXTRA_URL = "extra_url"

        fun launch(activity: AppCompatActivity, srcView: View, url: String) {
            val intent = Intent(activity, BigPicActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            // Pairs srcView with the view in the new screen that carries the same transition name
            // string.
            val activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(
                activity,
                srcView,
                activity.getString(R.string.transitionName_pic)
            )
            ActivityCompat.startActivity(activity, intent, activityOptions.toBundle())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature and fullscreen flags are set before super.onCreate and
        // setContentView, because window features must be requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_big_pic)

        val url = intent.getStringExtra(EXTRA_URL)

        ImageLoadUtils.display(this, mImageView, url)


        mFrameLayout.setOnClickListener {
            finishActivity()
        }

    }


    override fun onBackPressed() {
        finishActivity()
    }

    fun finishActivity() {
        // Below Lollipop there is no shared-element exit animation, so plain finish is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition()
        } else {
            finish()
        }
    }
}
