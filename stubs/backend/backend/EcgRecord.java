/*
 * Stand-in for the app's backend, for tests and local runs: writes one synthetic ECG record zip.
 * The zip holds <base>.ecg, <base>.dat and <base>.sport, laid out as the app reads them:
 * - .ecg (api/ECGResultFile): 100-byte header, little-endian (channels short @10, sampling short @12,
 *   start time in seconds int @16, AD units per mV float @20), then 16-bit LE samples, channels interleaved.
 * - .dat (ecg/ECGStroageResult, ecg/ECGLocal): no header, one 40-byte big-endian block per beat in peak order:
 *   12 ST shorts, rhythm, axis, waveform, peak int (sample index), hr, beat type, rhythm2.
 * - .sport (api/SportStatusFile): one 8-byte record per 25 samples, big-endian status short at byte 6.
 */
package backend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class EcgRecord {
	static final int FS = 250;
	static final float ADUNIT = 109.223f;
	// rhythm codes (ecg/FactorConstants) and beat types (ecg/HeartBeatType)
	static final short NORMAL = 1, SP = 8, PVC = 13;
	// lead gains in ECGUtils.LEADER_NAMES order: I II III aVR aVL aVF V1..V6
	private static final double[] GAIN = {0.55, 1.0, 0.45, -0.75, 0.25, 0.7, -0.6, 0.35, 0.85, 1.2, 1.05, 0.85};

	int beats, pvc, sp, avgHr;

	/**
	 * @param abnormal 0 sinus rhythm only; 1 an SP every 8th beat (from the 4th) and a PVC every 8th (from the 8th);
	 *                 2 every 3rd beat premature, PVC and SP in turn
	 * @param moving   second half of the record marked as slow motion in .sport
	 */
	EcgRecord(File zip, String base, int chans, int secs, long beginMs, long seed, int abnormal, boolean moving) throws IOException {
		Random r = new Random(seed);
		int n = secs * FS;
		double[] wave = new double[n];
		List<int[]> res = new ArrayList<>(); // peak, rhythm, beat type, hr
		double rr = 60.0 / (62 + r.nextInt(22));
		double t = 0.35 + r.nextDouble() * 0.3, last = -1;
		long hrSum = 0;
		for (int k = 0; t < secs - 0.45; k++) {
			short code = NORMAL;
			if (last >= 0 && abnormal == 1 && k % 8 == 3) code = SP;
			if (last >= 0 && abnormal == 1 && k % 8 == 7) code = PVC;
			if (last >= 0 && abnormal == 2 && k % 3 == 2) code = k % 6 == 2 ? PVC : SP;
			double ti = code == NORMAL ? t : last + rr * (code == PVC ? 0.62 : 0.72);
			beat(wave, ti, code);
			int hr = (int) Math.round(60 / (last < 0 ? rr : ti - last));
			res.add(new int[]{(int) Math.round(ti * FS), code, code == PVC ? 1 : code == SP ? 2 : 0, hr});
			hrSum += hr;
			if (code == PVC) pvc++;
			if (code == SP) sp++;
			// a PVC is followed by a full compensatory pause, an SP resets the sinus timing
			t = (code == PVC ? last + 2 * rr : ti + rr) + (r.nextDouble() - 0.5) * 0.06 * rr;
			last = ti;
		}
		beats = res.size();
		avgHr = beats == 0 ? 0 : (int) (hrSum / beats);

		ByteBuffer ecg = ByteBuffer.allocate(100 + n * chans * 2).order(ByteOrder.LITTLE_ENDIAN);
		ecg.putShort(10, (short) chans).putShort(12, (short) FS).putInt(16, (int) (beginMs / 1000)).putFloat(20, ADUNIT);
		ecg.position(100);
		for (int i = 0; i < n; i++) {
			for (int c = 0; c < chans; c++) {
				double v = (chans == 1 ? 1.0 : GAIN[c]) * wave[i] + 0.04 * Math.sin(2 * Math.PI * 0.3 * i / FS + c) + 0.016 * (r.nextDouble() - 0.5);
				ecg.putShort((short) Math.max(-32768, Math.min(32767, Math.round(v * ADUNIT))));
			}
		}
		ByteBuffer dat = ByteBuffer.allocate(res.size() * 40);
		for (int[] b : res) {
			dat.position(dat.position() + 24); // ST values left 0
			dat.putShort((short) b[1]).putShort((short) 60).putShort((short) 0).putInt(b[0]);
			dat.putShort((short) b[3]).putShort((short) b[2]).putShort((short) 0);
		}
		int recs = (n + 24) / 25;
		ByteBuffer sport = ByteBuffer.allocate(recs * 8);
		for (int i = 0; i < recs; i++) sport.putShort(i * 8 + 6, (short) (moving && i * 25 >= n / 2 ? 100 : 0));

		zip.getParentFile().mkdirs();
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			z.setLevel(1);
			put(z, base + ".ecg", ecg.array());
			put(z, base + ".dat", dat.array());
			put(z, base + ".sport", sport.array());
		}
	}

	private static void put(ZipOutputStream z, String name, byte[] data) throws IOException {
		z.putNextEntry(new ZipEntry(name));
		z.write(data);
		z.closeEntry();
	}

	/** Adds one beat (in mV) centred on its R peak at second c. */
	private static void beat(double[] w, double c, short code) {
		if (code == PVC) { // no P wave, wide QRS, discordant T
			g(w, c, 1.3, 0.03);
			g(w, c + 0.07, -0.4, 0.03);
			g(w, c + 0.32, -0.35, 0.06);
			return;
		}
		g(w, c - (code == SP ? 0.14 : 0.17), code == SP ? -0.07 : 0.12, 0.022);
		g(w, c - 0.035, -0.08, 0.009);
		g(w, c, 1.05, 0.011);
		g(w, c + 0.035, -0.22, 0.011);
		g(w, c + 0.26, 0.28, 0.045);
	}

	private static void g(double[] w, double c, double amp, double width) {
		int from = Math.max(0, (int) ((c - 4 * width) * FS)), to = Math.min(w.length - 1, (int) ((c + 4 * width) * FS));
		for (int i = from; i <= to; i++) {
			double x = (i / (double) FS - c) / width;
			w[i] += amp * Math.exp(-0.5 * x * x);
		}
	}
}
