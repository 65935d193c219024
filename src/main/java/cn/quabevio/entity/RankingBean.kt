/*
 * Groups one detail entry with a read-only list of per-user ranking entries.
 */
package cn.quabevio.entity

data class RankingBean(var detail: DetailBean, var user_data: List<UserDataBean>) : EntityBase() {

    /**
     * Unlike UserDataBean, this entry also carries sex; ranking and like_you stay unparsed
     * strings.
     */
    data class DetailBean(
            var uid: String,
            var img_top: String,
            var nickname: String,
            var sex: String,
            var like_you: String,
            var ranking: String) : EntityBase()

    /**
     * Same fields as DetailBean minus sex; user_data's List type offers no add or remove.
     */
    data class UserDataBean(
            var uid: String,
            var img_top: String,
            var nickname: String,
            var like_you: String,
            var ranking: String) : EntityBase()
}
