package cn.quabevio.database

import cn.quabevio.entity.MessageList

import java.util.Comparator

import kotlin.comparisons.compareValues

class RequestFriendsListComparator<T> : Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        // Arguments are swapped, so higher is_online sorts first; a null element throws.
        return compareValues((o1 as MessageList.MessageBean?)!!.is_online, (o as MessageList.MessageBean?)!!.is_online)
    }
}
