/*
 * Orders MessageBeans by add_time text, greatest first, null last; requestUserLatestChatMessages
 * uses it to put the newest conversations first.
 */
package cn.quabevio.database

import cn.quabevio.entity.MessageList

import java.util.Comparator

import kotlin.comparisons.compareValues

class RequestUserLatestChatMessagesComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((b as MessageList.MessageBean).add_time, (a as MessageList.MessageBean).add_time)
    }
}
