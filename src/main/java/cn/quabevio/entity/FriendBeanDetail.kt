/*
 * Bundles a FriendBean with a string-to-string image map and Toy list.
 */
package cn.quabevio.entity

data class FriendBeanDetail(
        var img: Map<String, String>,
        var detail: FriendBean,
        var toys_list: List<Toy>//用户拥有的玩具
)
