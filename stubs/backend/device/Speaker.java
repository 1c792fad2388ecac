/*
 * Stand-in for the device's speaker behind android.media.MediaPlayer, which the host lacks. Robolectric's own
 * shadow plays any data source it has media info for; this one gives a file path its info from the file
 * itself, as a decoder would: an AMR-NB file plays 20 ms per 32-byte frame after its 6-byte header; a missing
 * or non-AMR file fails in setDataSource like on a device. Tests register it with @Config(shadows = Speaker.class).
 */
package device;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class Speaker extends ShadowMediaPlayer {

	/** The file played last, for tests. */
	public static volatile String lastPlayed;

	@Implementation
	protected void setDataSource(String path) throws IOException {
		File f = new File(path);
		byte[] head = new byte[6];
		try (FileInputStream in = new FileInputStream(f)) {
			if (in.read(head) != 6 || !Arrays.equals(head, "#!AMR\n".getBytes("US-ASCII"))) throw new IOException("not an AMR file: " + path);
		}
		addMediaInfo(DataSource.toDataSource(path), new MediaInfo((int) ((f.length() - 6) / 32 * 20), 0));
		super.setDataSource(path);
		lastPlayed = path;
	}
}
