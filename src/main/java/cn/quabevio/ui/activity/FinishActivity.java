package cn.quabevio.ui.activity;

import cn.quabevio.base.BaseActivity;

public class FinishActivity extends BaseActivity {

    // Closes itself as soon as it is resumed
    @Override
    protected void onResume() {
        // finish is called before super.onResume, so the activity closes on every resume.
        finish();
        super.onResume();
    }
}
