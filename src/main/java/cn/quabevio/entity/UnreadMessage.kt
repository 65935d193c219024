package cn.quabevio.entity

/**
 * 未读消息接口的返回；调用方不读取其中字段
 */
class UnreadMessage : EntityBase()
