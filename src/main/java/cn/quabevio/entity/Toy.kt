package cn.quabevio.entity

/**
 * A toy a user owns; device_module is its model code, e.g. "PBT821".
 */
data class Toy(var device_module: String?) : EntityBase()
