package cn.quabevio.kit

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import cn.quabevio.R
import cn.quabevio.TestServer
import cn.quabevio.ble.EXTRA_BLEDATA
import cn.quabevio.ble.EXTRA_DEVICE
import cn.quabevio.ble.EXTRA_DEVICENAME
import cn.quabevio.ble.FakeToy
import cn.quabevio.ble.sensortag.SensorTagGatt
import cn.quabevio.entity.BLEData
import cn.quabevio.entity.EncodedPlayData
import cn.quabevio.entity.EncodedPlayRecord
import cn.quabevio.entity.PlayPointRecord
import cn.quabevio.screens.Screens.idleFor
import cn.quabevio.ui.activity.PlayActivity
import cn.quabevio.ui.view.DoodleView
import cn.quabevio.utils.extra.CompressUtils
import cn.quabevio.utils.extra.IntentAction
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** The play screen drives the toy's motor: fingers on the doodle view, the mode buttons, or a replay. */
@RunWith(RobolectricTestRunner::class)
class PlayTest {
    /**
     * Builds one event with a pointer per x value, all at y 200, with the down and event times
     * equal; two x values make a two-finger event.
     */
    private fun touch(view: View, action: Int, vararg xs: Float) {
        val t = SystemClock.uptimeMillis()
        // Pointer ids match their index: 0 for the first finger, 1 for the second.
        val ids = xs.indices.map { MotionEvent.PointerProperties().apply { id = it } }.toTypedArray()
        val coords = xs.map { MotionEvent.PointerCoords().apply { x = it; y = 200f } }.toTypedArray()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xs.size, ids, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    @Test
    fun touchAndModeButtonsWriteTheLevelToTheMotor() {
        TestServer.get()
        FakeToy.start()
        val toy = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(FakeToy.ADDRESS)
        shadowOf(toy).setName("PGT821") // as scanned
        // as HomeActivity.startToyActivity opens it
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayActivity::class.java).putExtra(IntentAction.NAME.REPLAY, false)
                .putExtra(EXTRA_DEVICE, toy).putExtra(EXTRA_BLEDATA, null as BLEData?).putExtra(EXTRA_DEVICENAME, "PGT821")
        val play = Robolectric.buildActivity(PlayActivity::class.java, intent).setup().get()
        // Only writes to the IO test characteristic count as motor levels; connecting waits until
        // the screen lets the toy be driven.
        val motor = FakeToy.writesTo(FakeToy.connect { play.controlEnalbed }, SensorTagGatt.UUID_IO_TEST)
        val doodle = play.findViewById<DoodleView>(R.id.doodleView)
        // The mode buttons pulse forever: frames come only as time goes on, and each frame lets the handlers run.
        ShadowChoreographer.setPaused(true)
        // Runs the action, then steps 16 ms frames until a new one-byte write carrying one of the
        // given levels arrives.
        fun sends(vararg levels: Int, action: () -> Unit) {
            val n = motor.size
            action()
            // Only the latest write is checked, so writes in between do not fail the wait; a stop
            // level of 255 is read from a signed byte as -1.
            FakeToy.waitFor { idleFor(16); motor.size > n && motor.last().size == 1 && motor.last()[0].toInt() in levels }
        }

        // One finger down sends 1, two moving fingers send 2, and lifting sends 0.
        sends(1) { touch(doodle, MotionEvent.ACTION_DOWN, 100f) }
        doodle.surfaceDestroyed(doodle.holder) // the screen goes dark under the finger: the next touch checks again
        sends(2) { touch(doodle, MotionEvent.ACTION_MOVE, 100f, 300f) }
        sends(0) { touch(doodle, MotionEvent.ACTION_UP, 100f) }
        Thread.sleep(100) // the last sampled touch reaches the view
        sends(-1) { idleFor(2100) } // the check each second finds no finger: the stop level 255
        FakeToy.waitFor { idleFor(1000); doodle.pointArrays.isEmpty() } // the faded touches are dropped

        sends(0) { play.findViewById<View>(R.id.modeBtn).performClick() }
        assertEquals(View.VISIBLE, play.findViewById<View>(R.id.papaBtnContainer).visibility)
        // Counted here so that any write caused by the touch below would show.
        val n = motor.size
        touch(doodle, MotionEvent.ACTION_MOVE, 100f, 300f) // the buttons have the motor now
        Thread.sleep(200)
        assertEquals(n, motor.size)
        sends(1) { play.findViewById<View>(R.id.papaDabBtn).performClick() }
        sends(3) { play.findViewById<View>(R.id.papaRubBtn).performClick() }
        sends(3) { play.findViewById<View>(R.id.papaMassageBtn).performClick() }
        sends(1) { idleFor(1000) } // massage alternates strong and weak each second
        // Provoke's first write may be either level.
        sends(2, 3) { play.findViewById<View>(R.id.papaProvokeBtn).performClick() }
        sends(0) { idleFor(2800) } // provoke: a burst, then a pause
        sends(0) { play.findViewById<View>(R.id.modeBtn).performClick() }
        sends(1) { touch(doodle, MotionEvent.ACTION_DOWN, 100f) }
        assertTrue(play.findViewById<View>(R.id.papaBtnContainer).visibility != View.VISIBLE)

        // The buttons take the motor mid-touch and give it back: one finger check goes on, and a finger moving
        // more often than once a second is never taken for lifted.
        sends(0) { play.findViewById<View>(R.id.modeBtn).performClick() }
        // Moved while the buttons hold the motor, so no write is waited for.
        touch(doodle, MotionEvent.ACTION_MOVE, 100f)
        sends(0) { play.findViewById<View>(R.id.modeBtn).performClick() }
        sends(1) { touch(doodle, MotionEvent.ACTION_DOWN, 100f) }
        // Writes from here on come after the finger went down.
        val m = motor.size
        // Three moves 700 ms apart span 2.1 s, longer than one check, yet each check sees a recent
        // move.
        repeat(3) { idleFor(700); touch(doodle, MotionEvent.ACTION_MOVE, 100f) }
        Thread.sleep(200)
        idleFor(16)
        // 255 would read as -1 here.
        assertTrue(motor.drop(m).none { it[0].toInt() == -1 })
    }

    /** The play screen replaying these recorded points for 2 s, as the play records open it, on the toy. */
    private fun replay(points: String): PlayActivity {
        TestServer.get()
        FakeToy.start()
        val toy = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(FakeToy.ADDRESS)
        shadowOf(toy).setName("PGT821")
        // The recorded points are read from this shared holder, not from the intent.
        EncodedPlayData.getInstance().data = EncodedPlayRecord(points, "5")
        // The duration is in seconds and counts down on the play screen.
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayActivity::class.java).putExtra(IntentAction.NAME.REPLAY, true)
                .putExtra(IntentAction.NAME.DURATION, "2").putExtra(EXTRA_DEVICE, toy).putExtra(EXTRA_DEVICENAME, "PGT821")
        val play = Robolectric.buildActivity(PlayActivity::class.java, intent).setup().get()
        // Returns once the countdown has started.
        FakeToy.connect { play.seconds > 0 } // the replay's clock is set once the toy is there
        return play
    }

    @Test
    fun replayStopsItsClockAtTheEnd() {
        // A single stroke holding one point.
        val record = PlayPointRecord("800", "400", listOf(listOf(intArrayOf(100, 200))), "", "0.5")
        // The points arrive as gzip of their JSON, as the records hold them.
        val play = replay(CompressUtils.compressForGzip(Gson().toJson(record)))
        // 5 s is well past the 2 s replay, so any further counting would show.
        idleFor(5000)
        assertTrue(play.isFinishing)
        assertEquals(0, play.seconds) // counted down from 2, and no further
    }

    @Test
    fun replayOfPointsThatDoNotDecodeStops() {
        // Fails to decompress, so there are no points to replay.
        val play = replay("not gzip")
        FakeToy.waitFor { idleFor(100); play.isFinishing }
        assertTrue(play.seconds > 0) // at once, not when its time has run out
    }
}
