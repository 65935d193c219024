/*
 * Lets the user edit one piece of text passed in through the launching Intent and hands the edited
 * text back as a RESULT_OK extra under the same CONTENT key. onCreate reads the title, the
 * starting text, the field height and an optional length cap from the Intent. It then wires two
 * exits: the back button, which asks for confirmation only when the text differs from what was
 * passed in, and the save button in the top bar. Both exits run the same check, which rejects
 * empty text when the title equals the common_55_txt string, and they share one isResult flag.
 */
package cn.quabevio.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import cn.quabevio.ui.view.CommonDialog
import cn.quabevio.utils.extra.IntentAction
import cn.quabevio.utils.extra.showShortToast
import kotlinx.android.synthetic.main.activity_setup_info.*

/**
  * 编辑信息页面
 */
class SetupInfoActivity : BaseActivity() {
    // Taken from the MAX_LENGTH extra; 0 or less means no counter, no filter and no watcher are
    // set up.
    var maxLength : Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup_info)
        val title = intent.getStringExtra(IntentAction.NAME.TITLE) ?: ""
        val content = intent.getStringExtra(IntentAction.NAME.CONTENT) ?: ""
        val editTextHeight = intent.getIntExtra(IntentAction.NAME.EDITTEXT_HEIGHT, ViewGroup.LayoutParams.WRAP_CONTENT)
        maxLength = intent.getIntExtra(IntentAction.NAME.MAX_LENGTH, 0)
        // Shared by both click handlers; each handler resets it to true before checking, so a
        // rejected earlier attempt does not block a later one.
        var isResult = true

        findViewById<TextView>(R.id.titleTextView).text = title
        findViewById<ImageView>(R.id.topbarLeftBtn).setOnClickListener {
            // Compares against the text passed in, so leaving with unedited text closes at once
            // without setting a result, and the caller gets the default RESULT_CANCELED.
            if(content != editText.text.toString()){
                CommonDialog.show(this,getString(R.string.common_60_txt), "",getString(R.string.common_61_txt), getString(R.string.common_100_txt), true, CommonDialog.OnCloseListener { dialog, confirm ->
                    if(confirm) {
                        dialog.dismiss()
                        isResult = true
                        if(title == getString(R.string.common_55_txt) && editText.length() == 0){
                            showShortToast(this, getString(R.string.common_59_txt))
                            isResult = false
                        }
                        if(isResult){
                            setResult(Activity.RESULT_OK, Intent().putExtra(IntentAction.NAME.CONTENT,editText.text.toString()))
                        }
                        finish()
                    }else{
                        // Declining the dialog discards the edits: the page closes with no result
                        // set.
                        dialog.dismiss()
                        finish()
                    }
                })
            }else {
                finish()
            }
        }
        findViewById<TextView>(R.id.topbarRightTextBtn).text = getString(R.string.common_4_txt)
        findViewById<TextView>(R.id.topbarRightTextBtn).setOnClickListener{
            isResult = true
            if(title == getString(R.string.common_55_txt) && editText.length() == 0){
                showShortToast(this, getString(R.string.common_59_txt))
                isResult = false
            }
            // Unlike the back path, a failed check keeps the page open so the user can fix the
            // text.
            if(isResult){
                setResult(Activity.RESULT_OK, Intent().putExtra(IntentAction.NAME.CONTENT,editText.text.toString()))
                finish()
            }
        }
        editText.setText(content.toCharArray(),0,content.length)
        editText.layoutParams.height = editTextHeight
        // Runs after setText so the index equals the text length, which puts the cursor at the
        // end.
        editText.setSelection(content.length)
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        if(maxLength > 0){
            charactersRemaining.visibility = View.VISIBLE
            // Example: maxLength 20 with starting text "hello" shows 15.
            charactersRemaining.text = (maxLength - content.length).toString()
            // Caps typed or pasted input at maxLength chars; it is set after setText, so it does
            // not cut the starting text.
            editText.filters = arrayOf(InputFilter.LengthFilter(maxLength))
            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Recomputed from the whole text on every edit, so deletions raise the count
                    // again.
                    charactersRemaining.text = (maxLength - editText.text.toString().length).toString()
                }
            })
        }
    }

    /**
     * 计算分享内容的字数，一个汉字=两个英文字母
     * 一个中文=两个英文字符
     *
     * @param etstring 输入的字符串
     */
    private fun calculateLength(etstring: String): Int {
        val st = etstring.toCharArray();
        var varlength = 0
        for (i in 0..(st.size - 1)) {

            if ((st[i] >= '\u2e80' && st[i] <= '\ufe4f') || (st[i] >= '\ua13f' && st[i] <= '\uaa40') || st[i].toInt() >= 128)
            {
                // 中文字符
                varlength += 2;
            } else {
                // 英文字符
                varlength += 1;
            }
        }
        Log.d("TextChanged", "varlength = $varlength")
        return varlength
    }
}
