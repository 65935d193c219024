/*
 * Declares Test3, an activity that adds nothing to BaseActivity.
 */
package cn.quabevio.utils.extra

import cn.quabevio.base.BaseActivity

class Test3:BaseActivity()
