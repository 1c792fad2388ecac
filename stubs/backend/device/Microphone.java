/*
 * Stand-in for the device's microphone behind android.media.MediaRecorder, which the host lacks (Robolectric's
 * own shadow keeps only the recorder's state and writes nothing). While "recording" it writes an AMR-NB file
 * of silence to the output path as the device clock runs: the "#!AMR\n" header, then one 32-byte 12.2 kbit/s
 * frame per 20 ms, until stop(). Tests register it with @Config(shadows = Microphone.class).
 */
package device;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {
	private final Handler clock = new Handler(Looper.getMainLooper());
	private FileOutputStream out;
	private long start, frames;

	private final Runnable tick = new Runnable() {
		public void run() {
			write();
			clock.postDelayed(this, 20);
		}
	};

	/** Set by a test to refuse the microphone, as a device does to an app that may not record. */
	public static boolean denied;

	@Implementation
	protected void start() {
		if (denied) throw new RuntimeException("start failed.");
		super.start();
		try {
			out = new FileOutputStream(getOutputPath());
			out.write("#!AMR\n".getBytes("US-ASCII"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		start = SystemClock.uptimeMillis();
		frames = 0;
		clock.postDelayed(tick, 20);
	}

	@Implementation
	protected void stop() {
		super.stop();
		clock.removeCallbacks(tick);
		write();
		try {
			out.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Appends the frames heard since the last call. */
	private void write() {
		byte[] frame = new byte[32];
		frame[0] = 0x3C;
		try {
			for (; frames < (SystemClock.uptimeMillis() - start) / 20; frames++) out.write(frame);
			out.flush();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
