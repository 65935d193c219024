/*
 * Holds one startup advertisement entry as a mutable data class extending EntityBase.
 */
package cn.quabevio.entity

/**
 * Every field, including is_full and duration, is a raw String, so callers must parse them.
 */
data class StartAds(var ads_module: String,
                    var ads_data_id: String,
                    var ads_app_startup_type: String,
                    var title: String,
                    var intro: String,
                    var click_jump_type: String,
                    var click_jump_content: String,
                    var pic_url: String,
                    var video_url: String,
                    var is_full: String,
                    var duration: String) : EntityBase()
