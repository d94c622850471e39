/*
 * Single-method callback for a tapped article, usable as a Kotlin lambda.
 */
package app.article

/**
 * 文章列表项的点击回调：文章id和文章链接
 */
fun interface ArticleClickListener {
    fun onArticleClick(articleId: Int, url: String?)
}
