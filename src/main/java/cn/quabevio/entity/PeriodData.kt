/*
 * Groups three nullable lists of phase strings under a nullable id, and extends EntityBase.
 */
package cn.quabevio.entity

import java.util.ArrayList

data class PeriodData(
        var id: String?,
        var menstrualPhase: ArrayList<String>?,
        var predictionPhase: ArrayList<String>?,
        var ovulationPhase: ArrayList<String>?
) : EntityBase()
