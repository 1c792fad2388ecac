package com.elrinex.postoperative.voice;

import com.elrinex.postoperative.cache.Cache;
import com.elrinex.postoperative.cache.FileUtil;
import com.elrinex.postoperative.entity.Question;
import com.elrinex.postoperative.thread.RunableExecutor;
import com.elrinex.postoperative.thread.ViewRunnable;

import java.io.File;
import java.util.HashMap;

/**
 * <p>
 * 语音工具类
 * </p>
 */
public class VoiceDisplayUtil {

	/**
	 * <p>
	 * 下载语音文件的任务
	 * </p>
	 */
	private static class VoiceDownloadTask extends ViewRunnable implements RunableExecutor.PublishListener {
		/**
		 * Stays 0 (NORMAL) until the task publishes progress or ends.
		 */
		private int mStatus;
		private final Question model;
		private VoiceDownloadListener mListener;

		/**
		 * 
		 * @param model
		 * @param mListener
		 *            可为空
		 */
		public VoiceDownloadTask(final Question model, VoiceDownloadListener mListener) {
			super();
			this.model = model;
			this.mListener = mListener;
		}

		@Override
		public void onProgress(int values) {
			// 更新下载状态
			mStatus = VoiceView.DOWNLOADING;
		}

		@Override
		public void endProgress(Object t) {
			// Status becomes SUCCESS only if the file exists afterwards and is not empty; a non-File
			// result leaves the status unchanged. The listener is called either way.
			if (t instanceof File) {
				File f = (File) t;
				if (f.exists() && f.length() > 0) {
					mStatus = VoiceView.SUCCESS;
				} else {
					mStatus = VoiceView.FAILED;
				}
			}
			// 调用回调函数
			if (mListener != null) {
				mListener.onComplete(model);
			}
		}

		@Override
		public void run() {
			super.run();
			File f = getFileByVoiceUrl(model.getPatientId(), model.getAttchmentUri());
			// 先从本地获取
			if (!f.exists() || f.length() <= 0) {
				// The value is ignored; onProgress always sets DOWNLOADING.
				publishProgress(1);
				// 如果文件不存在，就获取
				FileUtil.checkFile(f);
				FileUtil.downloadFile(model.getAttchmentUri(), f);
			}
			end(f);
		}

		/**
		 * @return the mStatus
		 */
		public int getmStatus() {
			return mStatus;
		}

	}

	/**
	 * <p>
	 * 播放语音的任务
	 * </p>
	 */
	private static class VoicePlayVoiceTask extends ViewRunnable implements AudioPlayerManager.VoicePlayListener, RunableExecutor.PublishListener {
		private int mStatus;
		private final Question model;
		private VoiceDownloadListener mListener;
		private AudioPlayerManager playerManager;

		/**
		 * 
		 * @param model
		 * @param mListener
		 *            可为空
		 */
		public VoicePlayVoiceTask(Question model, VoiceDownloadListener mListener) {
			super();
			this.model = model;
			this.mListener = mListener;
			// 创建播放实例
			this.playerManager = new AudioPlayerManager(this);
		}

		@Override
		public void onEnd() {
			// end(null) leads to endProgress, which sets SUCCESS, meaning playback has finished.
			end(null);
		}

		@Override
		public void onProgress() {
			publishProgress(VoiceView.PLAYING);
		}

		@Override
		public void onProgress(int values) {
			// 更新播放状态
			mStatus = values;
		}

		@Override
		public void endProgress(Object t) {
			mStatus = VoiceView.SUCCESS;
			// 调用回调函数
			if (mListener != null) {
				mListener.onComplete(model);
			}
		}

		@Override
		public void run() {
			super.run();
			File f = getFileByVoiceUrl(model.getPatientId(), model.getAttchmentUri());
			playerManager.play(f.getAbsolutePath());
		}

		/**
		 * <p>
		 * 停止播放
		 * </p>
		 */
		public void cancel() {
			// Status is set before stopping so callers see SUCCESS at once.
			mStatus = VoiceView.SUCCESS;
			playerManager.stop();
		}
	}

	public interface VoiceDownloadListener {
		void onComplete(Question model);
	}

	/**
	 * 下载相关
	 */
	private static HashMap<Integer, VoiceDownloadTask> mTasks = new HashMap<Integer, VoiceDisplayUtil.VoiceDownloadTask>();

	/**
	 * 语音播放相关
	 */
	private static VoicePlayVoiceTask mCurrentTask;

	/**
	 * <p>
	 * 清理以前的任务
	 * </p>
	 */
	public static void clearTasks() {
		// Forgets all download tasks so the next displayVoice starts fresh. Playback is cancelled
		// but mCurrentTask is kept, so playVoice still reports its status, SUCCESS.
		mTasks.clear();
		if (mCurrentTask != null) {
			mCurrentTask.cancel();
		}
	}

	/**
	 * <p>
	 * 停止播放
	 * </p>
	 */
	public static void stopPlay() {
		if (mCurrentTask != null) {
			mCurrentTask.cancel();
			mCurrentTask = null;
		}
	}

	/**
	 * @param data
	 * @param listener
	 *            可以为空
	 * @return 下载状态
	 */
	public static int displayVoice(final Question data, VoiceDownloadListener listener) {
		return displayVoice(false, data, listener);
	}

	/**
	 * @param restart
	 *            true 如果失败，就重试
	 * @param data
	 * @param listener
	 *            可以为空
	 * @return 下载状态
	 */
	public static int displayVoice(boolean restart, final Question data, VoiceDownloadListener listener) {
		// Tasks are keyed by question id. Without restart an existing task's status is returned as
		// is, even FAILED. With restart a new task replaces one that has finished without SUCCESS;
		// a running or successful task is left alone.
		VoiceDownloadTask task = mTasks.get(data.getId());
		if (!restart) {
			if (task != null) {
				return task.getmStatus();
			} else {
				task = new VoiceDownloadTask(data, listener);
				new RunableExecutor(task).executor(task);
				mTasks.put(data.getId(), task);
			}
		} else if (task == null || !task.isRunning() && task.getmStatus() != VoiceView.SUCCESS) {
			// restart 而且任务已经执行完毕
			task = new VoiceDownloadTask(data, listener);
			new RunableExecutor(task).executor(task);
			mTasks.put(data.getId(), task);
		} else {
			return task.getmStatus();
		}
		// A newly launched download always reports DOWNLOADING.
		return VoiceView.DOWNLOADING;
	}

	/**
	 * <p>
	 * 根据患者id判断生成文件夹
	 * </p>
	 * 
	 * @param patientId
	 * @param actionUrl
	 * @return
	 */
	public static File getFileByVoiceUrl(int patientId, String actionUrl) {
		String fileName = VoiceUtils.getFileNameByVoiceUrl(actionUrl);
		return FileUtil.createPathFile(Cache.CACHE_VOICE, patientId, fileName);
	}

	/**
	 * <p>
	 * 播放语音
	 * </p>
	 * 
	 * @param data
	 * @param listener
	 *            可为空
	 * @return <li>{@link VoiceView#SUCCESS}</li> <li>
	 *         {@link VoiceView#PLAYING}</li>
	 */
	public static int playVoice(final Question data, VoiceDownloadListener listener) {
		return playVoice(true, data, listener);
	}

	/**
	 * <p>
	 * 播放语音
	 * </p>
	 * 
	 * @param start
	 * @param data
	 * @param listener
	 *            可为空
	 * @return <li>{@link VoiceView#SUCCESS}</li> <li>
	 *         {@link VoiceView#PLAYING}</li>
	 */
	public static int playVoice(boolean start, final Question data, VoiceDownloadListener listener) {
		// start == false only queries: the current task's status if it is for this question, else
		// SUCCESS.
		if (start) {
			// 只能播放一个语音，并且如果是同一个，顺便停止, 执行顺序不能改变
			if (mCurrentTask != null && mCurrentTask.isRunning() && !mCurrentTask.model.equals(data)) {
				mCurrentTask.cancel();
				mCurrentTask = null;
			}
			// Tapping the question that is playing stops it and falls through to the query below,
			// which returns SUCCESS because mCurrentTask is now null.
			if (mCurrentTask != null && mCurrentTask.isRunning() && mCurrentTask.model.equals(data)) {
				// 如果正在运行，并且model是同一个，就停止
				mCurrentTask.cancel();
				mCurrentTask = null;
			} else {
				// 创建播放语音的任务
				mCurrentTask = new VoicePlayVoiceTask(data, listener);
				// 先初始化
				mCurrentTask.mStatus = VoiceView.PLAYING;
				// 执行
				new RunableExecutor(mCurrentTask).executor(mCurrentTask);
				// Returns PLAYING, set before execution so the caller gets it even before the task
				// runs.
				return mCurrentTask.mStatus;
			}
		}
		if (mCurrentTask != null && mCurrentTask.model.equals(data)) {
			return mCurrentTask.mStatus;
		} else {
			// 当前没有播放该语音
			return VoiceView.SUCCESS;
		}
	}

}
