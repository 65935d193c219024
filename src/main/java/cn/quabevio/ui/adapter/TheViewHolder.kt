/*
 * Declares TheViewHolder, an empty class with no members or behavior.
 */
package cn.quabevio.ui.adapter

class TheViewHolder
