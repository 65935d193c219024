package cn.quabevio.entity

//聊天
const val FRIENDDATA = "friendData"
