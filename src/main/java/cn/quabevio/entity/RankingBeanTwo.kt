/*
 * Holds a ranking result: one detail record alongside a mutable list of per-user entries, with
 * every value kept as a String.
 */
package cn.quabevio.entity

data class RankingBeanTwo(var detail: DetailBean,var user_data: MutableList<UserDataBean>) : EntityBase() {

    data class DetailBean(var uid: String,var img_top: String,var nickname: String,var sex: String,
                          var like_you: String,var ranking: String,var total_score: String) : EntityBase()

    /**
     * Has the same fields as DetailBean except sex.
     */
    data class UserDataBean(var uid: String,var img_top: String,var nickname: String,var like_you: String,
                                var ranking: String,var total_score: String) : EntityBase()

}
