/*
 * Pairs one point record with a growable list of control bytes.
 */
package cn.quabevio.entity

data class PlayRecord(var playPointRecord: PlayPointRecord, var playControlRecord: MutableList<Byte>)
