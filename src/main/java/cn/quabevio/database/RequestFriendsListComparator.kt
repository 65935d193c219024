/*
 * Orders MessageBeans by is_online text, greatest first, nulls last; a null or non-MessageBean
 * element makes the cast throw.
 */
package cn.quabevio.database

import cn.quabevio.entity.MessageList

import java.util.Comparator

import kotlin.comparisons.compareValues

class RequestFriendsListComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((b as MessageList.MessageBean?)!!.is_online, (a as MessageList.MessageBean?)!!.is_online)
    }
}
