package cn.quabevio.ui.activity

/**
 * The post detail screen under the name its banner, category and system-notice openers use.
 */
class PostsDetailActivity : FeedDetailActivity()
