/*
 * Describes an image by URL, with width and height stored as strings.
 */
package cn.quabevio.entity

data class ImageBean(
    var url: String,
    var width: String,
    var height: String
) : EntityBase()
