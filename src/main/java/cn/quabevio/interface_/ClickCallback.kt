/*
 * Contract for a single click handler that receives the clicked View.
 */
package cn.quabevio.interface_

import android.view.View

interface ClickCallback {
    fun onClick(v: View)
}
