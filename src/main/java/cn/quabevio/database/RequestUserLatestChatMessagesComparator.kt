package cn.quabevio.database

import cn.quabevio.entity.MessageList

import java.util.Comparator

import kotlin.comparisons.compareValues

class RequestUserLatestChatMessagesComparator<T> : Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        // Arguments are swapped, giving descending add_time; a non-MessageBean element throws.
        return compareValues((o1 as MessageList.MessageBean).add_time, (o as MessageList.MessageBean).add_time)
    }
}
