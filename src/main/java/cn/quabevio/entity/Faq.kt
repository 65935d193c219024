package cn.quabevio.entity

/**
 * FAQ
 *
 * @param question 题目
 * @param answer 回答
 * @param expanded 是否展开
 */
data class Faq(
    var question: String,
    var answer: String,
    var expanded: Boolean = false
) : EntityBase()
