package cn.quabevio.utils.extra

/**
 * Tags naming which corners to round. They are matched by string value, so each must stay unique.
 */
const val ALL = "ALL"

const val LEFT_TOP = "LEFT_TOP"

const val RIGHT_TOP = "RIGHT_TOP"

const val LEFT_BOTTOM = "LEFT_BOTTOM"

const val RIGHT_BOTTOM = "RIGHT_BOTTOM"

const val LEFT = "LEFT"

const val RIGHT = "RIGHT"

const val TOP = "TOP"

const val BOTTOM = "BOTTOM"

const val CIRCLE = "CIRCLE"
