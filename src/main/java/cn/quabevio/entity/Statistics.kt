/*
 * Holds i_likes, likes_me, matched_counts and label text, all as Strings.
 */
package cn.quabevio.entity

data class Statistics(var i_likes: String, var likes_me: String, var matched_counts: String, var label_title: String, var label_detail: String) : EntityBase()
