/*
 * Supplies rows for a list backed by a plain list of Ints held in itemDatas, which starts empty
 * until a caller assigns it. Each row inflates list_item_message, and the item id is simply the
 * position.
 */
package cn.quabevio.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

import cn.quabevio.R

class MessageAdapter(
  context: Context
): BaseAdapter() {

  internal var context: Context? = context

  var itemDatas: List<Int> = mutableListOf<Int>()


  override fun getItem(position: Int): Any {
    return itemDatas[position]
  }

  override fun getItemId(position: Int): Long {
    return position.toLong()
  }

  override fun getCount(): Int {
    return itemDatas.size
  }


  override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
    var itemView = convertView
    if (itemView == null) {
      itemView = LayoutInflater.from(context).inflate(R.layout.list_item_message, null)
    }
    val imageView = itemView!!.getViewByID<ImageView>(R.id.imageView)

    // Even positions (0, 2, 4…) get the default avatar; odd positions are not set here.
    if (position % 2 == 0) {
      imageView.setImageResource(R.mipmap.default_avatar)
    }

    return itemView
  }

}
