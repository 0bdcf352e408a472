/*
 * Downloads one book for one user and keeps the shared BookDownloadStateInfo, the database and
 * BookDownloadManager up to date. run restores any saved record and checks that the recorded files
 * still exist. It then picks one path: finish a file that is already downloaded, resume a paused
 * DownloadAPI request, or fetch a download URL and start a new request. It registers itself as the
 * listener for that request; onChanged copies the state into downloadInfo and wakes run, which
 * loops on the manager's lock until the download pauses, fails or completes. cancel and delete set
 * atomic flags that the loop reads and that silence saving and notifying. A completed file is
 * verified, then either unzipped or renamed into place.
 */
package com.mivatec.feature.bookdownload;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.bean.BookResult;
import com.mivatec.feature.cache.BookCacheManager;
import com.mivatec.feature.cache.BookCachePaths;
import com.melnetro.android.AppConfig;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.common.storage.PathHelper;
import com.melnetro.android.core.downloads.api.DownloadAPI;
import com.melnetro.android.core.downloads.api.DownloadListener;
import com.melnetro.android.core.downloads.api.DownloadRequest;
import com.melnetro.android.core.downloads.api.DownloadState;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.FileUtils;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.Utility;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 负责处理单本书的下载
 */
public class BookDownloadTask implements DownloadListener, Runnable {

	private static final boolean DEBUG = AppConfig.DEBUG;

	/**
	 * Written by cancel and delete, usually from a thread other than the one in run, and read in
	 * run's wait loop, so it is atomic.
	 */
	private AtomicBoolean paused = new AtomicBoolean(false);

	/**
	 * Once true, nothing resets it, and updateDownloadState and saveDownloadState no longer write
	 * to the database or notify the manager.
	 */
	private AtomicBoolean deleted = new AtomicBoolean(false);

	private final String mUserId;

	private final String bookId;

	/**
	 * Replaced in run by the database record when one exists, so an object returned earlier by
	 * getDownloadInfo may no longer be the one this task updates.
	 */
	private BookDownloadStateInfo downloadInfo;

	public BookDownloadTask(String userId, StartDownloadInfo info) {
		mUserId = userId;

		bookId = info.getBookId();
		downloadInfo = new BookDownloadStateInfo();
		downloadInfo.setUserId(mUserId);
		downloadInfo.setBookId(bookId);
		downloadInfo.setBookName(info.getBookName());
		downloadInfo.setImageUrl(info.getCoverUrl());

		// reset sets the same UI state 2, cancel sets 4 and delete sets 0.
		downloadInfo.setUiState(2);

		if (DEBUG) {
			LogUtils.e("BookDownloadTask", " create BookDownloadTask: bookId= " + bookId + ",userId= " + mUserId);
		}
	}

	/**
	 * Only the UI state is restored; the local state, download state and both flags keep their
	 * values.
	 */
	public void reset() {
		downloadInfo.setUiState(2);
	}

	public String getBookId() {
		return bookId;
	}

	public String getUserId() {
		return mUserId;
	}

	@Override
	public void run() {

		// Clearing the flag lets a cancelled task be run again, but a cancel that arrives before
		// this line is lost.
		paused.set(false);

		if (DEBUG) {
			LogUtils.e("BookDownloadTask", "==========================   download task start ============================= ");
		}

		// A saved record replaces the constructor's object as a whole, together with its name and
		// cover URL.
		BookDownloadStateInfo localInfo = loadDownloadState();
		if (localInfo != null) {
			downloadInfo = localInfo;
		}
		// 检查数据库记录的文件是否存在
		checkDownloadFile(downloadInfo);

		// Three saved cases are tested in order: a locally ready book only sends a notification, a
		// finished download goes straight to verification, and a paused request is resumed under
		// its stored query key.
		boolean isDownloadFinished = downloadInfo.isLocallyReady();
		if (isDownloadFinished) {

			// 下载已经完成，本地已经存在下载文件
			// 更新download info 状态
			updateDownloadState(false);

			if (DEBUG) {
				LogUtils.d("BookDownloadTask", "   checkDownloadState downloadFinished: return");
			}
			return;
		}

		isDownloadFinished = downloadInfo.isDownloadFinished();
		boolean reDownload = true;
		if (isDownloadFinished) {
			// 下载文件存在，是已经下载完成，但用户还没有释放
			finishDownload();
			if (DEBUG) {
				LogUtils.d("BookDownloadTask", "   checkDownloadState unzipFile: restart unzipFile, return");
			}
			return;
		}

		// 没有下载成功，检查内存里面是否正在下载
		if (downloadInfo.isPaused()) {

			// 之前的下载请求未被 DownloadAPI 删除，因此执行重新下载即可，无需重新请求下载地址
			DownloadAPI.getInstance().resumeDownload(Uri.parse(downloadInfo.getDownloadQueryKey()));
			downloadInfo.setLocalState(103); // 开始下载，设置书籍的本地状态
			updateDownloadState(false);
			if (DEBUG) {
				LogUtils.d("BookDownloadTask", "   checkDownloadState paused: restart running");
			}
			// Skipping the fresh start keeps the stored query key, which the listener registration
			// below parses.
			reDownload = false;
		}

		// The partial file is deleted and the old request cancelled before resetState and the new
		// request replace the path and key.
		if (downloadInfo.isFailed()) {
			// 下载失败，删除文件并取消下载请求
			cleanupDownload();

			if (DEBUG) {
				LogUtils.d("BookDownloadTask", "   checkDownloadState: Download File Fail: need reDownload");
			}
		}

		if (DEBUG) {
			LogUtils.e("BookDownloadTask", "   check State finish, ready reDownload: " + downloadInfo.toString());
		}
		if (reDownload) {
			// 重新开始新的下载
			downloadInfo.resetState();
			downloadInfo.setLocalState(101); // 开始
											// DownloadURL
											// ，设置书籍状态
			updateDownloadState(true);

			// 获取下载地址
			boolean reload = loadDownloadUrl();
			// When no URL is obtained, state 102 is saved and run returns before it registers a
			// listener, so it never enters the wait loop.
			if (!reload) {
				downloadInfo.setLocalState(102);
				updateDownloadState(true);
				return;
			}

			if (DEBUG) {
				LogUtils.e("BookDownloadTask", "   downloadBook: download file start ...");
			}
			downloadInfo.setLocalState(103); // 开始下载，设置书籍的本地状态
			// Sets the file path and query key that registerListener below needs.
			startDownloadRequest();
			updateDownloadState(true);

		}
		if (DEBUG) {
			LogUtils.e("BookDownloadTask", "   downloadBook : ready finish, waiting download file...");
		}
		// DownloadAPI reports this request's changes to onChanged, which stores them in
		// downloadInfo and signals the lock that waitDownloadFile blocks on.
		DownloadAPI.getInstance().registerListener(Uri.parse(downloadInfo.getDownloadQueryKey()), BookDownloadTask.this);
		// Each pass blocks until the lock is signalled, then acts on the state last written by
		// onChanged; the loop ends on a requested pause, failure, completion or a pause reported
		// by DownloadAPI.
		while (true) {

			// 检查下载状态，是否应该等待
			waitDownloadFile();

			DownloadState.State state = downloadInfo.getDownloadState();
			if (DEBUG) {
				LogUtils.d("BookDownloadTask", "notify: check download state [start]: state = " + state);
			}

			// 等待期间发生了删除和暂停
			// 等待期间下载已完成/下载失败
			if (state == DownloadState.State.DOWNLOADING || state == DownloadState.State.NOT_START) {

				// onChanged sets local state 103 once bytes arrive, so ordinary progress ticks are
				// not written to the database.
				if (downloadInfo.getLocalState() != 103) {
					// 下载状态为下载中不做存储，降低数据库访问
					saveDownloadState();
				}

				boolean isPaused = paused.get();
				LogUtils.e("BookDownloadTask", "   file downloading, " + downloadInfo.getProgress() + ",mPaused：" + isPaused);
				// A pause from cancel or delete takes effect only here, after the next wake-up;
				// the DownloadAPI request is paused, not cancelled, so a later run can resume it.
				if (isPaused) {
					// 已经暂停，中断下载
					downloadInfo.setUiState(4);
					DownloadAPI.getInstance().pauseDownload(Uri.parse(downloadInfo.getDownloadQueryKey()));
					// 存储
					saveDownloadState();
					break;
				}
				updateDownloadState(false);
			} else if (state == DownloadState.State.DOWNLOAD_FAILED) {
				updateDownloadState(false);
				if (DEBUG) {
					LogUtils.e("BookDownloadTask", "   file download failed, state = " + state);
				}
				break;
			} else if (state == DownloadState.State.DOWNLOADED) {
				finishDownload();
				if (DEBUG) {
					LogUtils.e("BookDownloadTask", "   file downloaded , state = " + state);
				}
				break;
			} else if (state == DownloadState.State.DOWNLOAD_PAUSED) {
				updateDownloadState(false);
				if (DEBUG) {
					LogUtils.e("BookDownloadTask", "   file download paused, state = " + state);
				}
				break;
			} else {
				// 其他状态，继续等待
				if (DEBUG) {
					LogUtils.e("BookDownloadTask", "   file download error state = " + state);
				}
			}

			if (DEBUG) {
				LogUtils.d("BookDownloadTask", "notify: check download state [end]: keep wait download file, state = " + state);
			}
		}
		// Skipped when no query key was recorded.
		if (!TextUtils.isEmpty(downloadInfo.getDownloadQueryKey())) {
			DownloadAPI.getInstance().unregisterListener(Uri.parse(downloadInfo.getDownloadQueryKey()), BookDownloadTask.this);
		}
		if (DEBUG) {
			LogUtils.e("BookDownloadTask", "==========================   download task over ============================= ");
		}
	}

	/**
	 * Only sets the flag and the UI state; the running loop pauses the request after its next
	 * wake-up, and cancel itself notifies the manager without saving.
	 */
	public void cancel() {
		paused.set(true);

		if (DEBUG) {
			LogUtils.e("BookDownloadTask", "call cancel: downloadInfo= " + downloadInfo.toString());
		}
		downloadInfo.setUiState(4);
		updateDownloadState(false);
	}

	/** 标记为已删除，不再写入数据库，也不再发起下载回调 */
	public void delete() {
		deleted.set(true);
		paused.set(true);

		// Sends no notification, and from now on every updateDownloadState call is silent.
		downloadInfo.setUiState(0);
	}

	public BookDownloadStateInfo getDownloadInfo() {
		return downloadInfo;
	}
	
	// --------------下载
	// 下载进度或完成回调
	@Override
	public void onChanged(DownloadState state) {
		if (DEBUG) {
			state.logInfo();
		}
		// Only DOWNLOADING copies byte counts and sets local state 103; every state wakes run so
		// that its loop can react.
		downloadInfo.setDownloadState(state.getState());
		if (downloadInfo.getDownloadState() == DownloadState.State.DOWNLOADING) {
			// 进入下载文件状态
			downloadInfo.setCurrentBytes(state.getCurrentBytes());
			downloadInfo.setTotalBytes(state.getTotalBytes());
			if (downloadInfo.getLocalState() != 103) {
				downloadInfo.setLocalState(103);
			}
		}
		notifyCheckDownloadFile();
	}

	private boolean loadDownloadUrl() {

		boolean reload = true;
		// Integer.valueOf throws NumberFormatException if the book ID is not numeric, and that
		// ends run.
		BookResult BookResult = BookCacheManager.getInstance().fetchBook(Integer.valueOf(getBookId()));
		// A missing result, missing book info or either of the two listed error codes gives the
		// generic error message and a false result.
		if (BookResult == null || BookResult.getBookInfo() == null || TextUtils.equals(BookResult.getErrorCode(), "30005")
				|| TextUtils.equals(BookResult.getErrorCode(), "30003")) {
			reload = false;
			Context context = MelneTroApplication.getAppContext();
			downloadInfo.setErrorMessage(context.getString(R.string.download_tip_error));
			// 无网络，或者网络地址错误
		} else {
			// 开始下载
			BookInfo info = BookResult.getBookInfo();
			downloadInfo.setBagType(1);
			downloadInfo.setBookName(info.getBookName());

			int downloadSize = info.getDownloadBagSize();
			// Requires the larger of 100 MB and twice the package size: a 30 MB package needs 100
			// MB and an 80 MB package needs 160 MB. The doubling is done in long.
			if (!isStorageAvailable(downloadSize)) {

				// 检查存储大小是否可用
				if (DEBUG) {
					LogUtils.e("BookDownloadTask", "   downloadBook Storage Available : error, needSize=" + downloadSize);
				}
				reload = false;

			} else {

				downloadInfo.setDownloadUrl(info.getDownloadUrl());
				downloadInfo.setImageUrl(info.getCoverUrl());
				downloadInfo.setFileSign("");
				if (TextUtils.isEmpty(info.getDownloadUrl())) {
					if (DEBUG) {
						LogUtils.e("BookDownloadTask", "   downloadBook url is empty");
					}
					reload = false;
				}
			}
		}
		return reload;
	}

	private void startDownloadRequest() {
		// 创建下载请求，发起下载
		DownloadRequest request = new DownloadRequest(DownloadRequest.toUri(downloadInfo.getDownloadUrl()));
		String destDir = PathHelper.getBookDir(mUserId, bookId);
		String filePath = BookCachePaths.buildDownloadingPath(mUserId, bookId);
		request.setDestinationDir(destDir, filePath);
		request.setShowRunningNotification(false);

		// The returned Uri, stored as the query key, is later used to resume, pause, cancel and
		// listen to this request.
		Uri resId = DownloadAPI.getInstance().doDownload(request);
		// 增加下载状态记录

		downloadInfo.setFilePath(destDir + filePath);
		downloadInfo.setDownloadQueryKey(resId.toString());
	}

	/**
	 * 对于删除的情况，不写入数据库，也不执行回调状态更新
	 * 
	 * @param save
	 *            是否更新写入数据库
	 */
	private void updateDownloadState(boolean save) {
		// With save false, only the manager is notified; once the task is deleted, both steps are
		// skipped.
		if (!deleted.get() && save) {
			saveDownloadState();
		}
		if (!deleted.get()) {
			BookDownloadManager.getInstance().notifyDownloadState(downloadInfo);
		}
	}

	// 文件下载完成，检查文件完整性
	private void finishDownload() {
		// After a successful sign check, default bags are unzipped and other bags are renamed. A
		// failed check, unzip or rename deletes the file, cancels the request and records 102;
		// success records 106.
		downloadInfo.setLocalState(104);
		updateDownloadState(true);

		boolean checkFileSuccess = checkFileSign();
		boolean unzipSuccess = false;
		if (checkFileSuccess) {
			if (DEBUG) {
				LogUtils.e("BookDownloadTask", "============= check File sign success");
			}

			if (downloadInfo.isDefaultBag()) {
				downloadInfo.setLocalState(104);
				updateDownloadState(true);
				unzipSuccess = unzipFile();
				if (unzipSuccess) {
					downloadInfo.setLocalState(106);
				} else {
					downloadInfo.setLocalState(105);
				}
			} else {
				unzipSuccess = renameDownloadFile();
				if (DEBUG) {
					LogUtils.e("BookDownloadTask", "============= download finish：" + downloadInfo.toString());
				}
			}
		}

		if (!unzipSuccess) {
			// 校验失败或者释放失败：删除文件
			cleanupDownload();
			downloadInfo.resetState();
			downloadInfo.setLocalState(102);
		} else {
			// 成功释放
			downloadInfo.setLocalState(106);
		}
		// 写入成功/失败状态
		updateDownloadState(true);
	}

	/**
	 * Each step is skipped when its path or key is empty, so this is also called on records that
	 * never started a request.
	 */
	private void cleanupDownload() {
		if (!TextUtils.isEmpty(downloadInfo.getFilePath())) {
			FileUtils.deleteFile(new File(downloadInfo.getFilePath()));
		}
		if (!TextUtils.isEmpty(downloadInfo.getDownloadQueryKey())) {
			DownloadAPI.getInstance().cancelDownload(Uri.parse(downloadInfo.getDownloadQueryKey()));
		}
	}

	private boolean checkFileSign() {
		return DownloadHelper.verifyFileSign(downloadInfo);
	}

	// 解压正式下载包
	private boolean unzipFile() {
		if (DEBUG) {
			LogUtils.d("BookDownloadTask", "============= download release file: start");
		}
		boolean result;

		// Extracts the downloaded file into this user's audio directory for the book.
		String audioDir = BookCachePaths.buildAudioDownloadDir(mUserId, bookId);
		result = FileUtils.unZipFile(downloadInfo.getFilePath(), audioDir, true);
		if (DEBUG) {
			LogUtils.e("BookDownloadTask", "============= download release finish result: " + result);
		}
		return result;
	}

	// 非默认下载包不解压，更改名称即可
	private boolean renameDownloadFile() {
		String newFileDir = PathHelper.getBookDir(mUserId, bookId);
		String fileNewName = PathHelper.getBookFileName(mUserId, bookId, downloadInfo.getBagType());

		File newFile = new File(newFileDir, fileNewName);
		File downloadFile = new File(downloadInfo.getFilePath());
		// An existing target is deleted first; if that delete fails, the rename is still tried but
		// the result is false. The file path is switched to the new location even when the rename
		// fails.
		boolean checkNewFile = !newFile.exists() || newFile.delete();
		boolean renameFile = downloadFile.renameTo(newFile);
		downloadInfo.setFilePath(newFile.getAbsolutePath());

		if (DEBUG) {
			LogUtils.e("BookDownloadTask", "onDownloadFileFinish: checkNewFile= " + checkNewFile + ", renameFile= " + renameFile);
		}
		return checkNewFile && renameFile;
	}

	// 检查磁盘空间
	private boolean isStorageAvailable(long needSize) {
		// 预留两倍磁盘空间， 最小100M
		return Utility.isExternalStorageAvailable(Math.max(100 * 1024 * 1024, 2 * needSize));
	}

	private void saveDownloadState() {
		// Checks deleted as updateDownloadState does, so direct calls from run are also suppressed
		// after delete.
		if (!deleted.get() && downloadInfo != null) {
			BookDownloadDBControl.getInstance().saveDownloadInfo(downloadInfo);
			if (DEBUG) {
				LogUtils.e("BookDownloadTask", "saveDownloadState: localState=" + downloadInfo.getLocalState() + ", UI state="
						+ downloadInfo.getUiState());
			}
		}
	}

	private BookDownloadStateInfo loadDownloadState() {
		// run checks the same object again after this returns.
		BookDownloadStateInfo localInfo = BookDownloadDBControl.getInstance().findByUserAndBook(mUserId, bookId);
		// 检查数据库记录的文件是否存在
		checkDownloadFile(localInfo);
		return localInfo;
	}

	private void checkDownloadFile(BookDownloadStateInfo info) {
		if (info != null) {

			// A record saved as downloading when no task is waiting on it is marked
			// DOWNLOAD_PAUSED, so the next check and run treat it as paused.
			if (info.getLocalState() == 103
					&& info.getDownloadState() == DownloadState.State.DOWNLOADING) {
				if (DEBUG) {
					LogUtils.e("BookDownloadTask", "checkDownloadFile error state: enter downloading file progress, but not download");
				}
				// 更新下载的异常中断
				info.setDownloadState(DownloadState.State.DOWNLOAD_PAUSED);
			}

			// A non-default bag at 106, or a paused download at 103, whose recorded file is gone
			// drops to local state 100; default bags at 106 are not checked.
			if ((info.getLocalState() == 106 && !info.isDefaultBag())
					|| (info.getLocalState() == 103 && info.getDownloadState() == DownloadState.State.DOWNLOAD_PAUSED)) {

				// 写入文件不存在
				if (!TextUtils.isEmpty(info.getFilePath()) && !(new File(info.getFilePath())).exists()) {
					info.setLocalState(100);
					if (DEBUG) {
						LogUtils.e("BookDownloadTask", "checkDownloadFile file not exists , set to Empty State, file: " + info.getFilePath());
					}
				}
			}
		}
	}

	// wait
	private void waitDownloadFile() {
		if (DEBUG) {
			LogUtils.e("BookDownloadTask", "   waitDownloadFile: localState=" + downloadInfo.getLocalState() + ", UI state="
					+ downloadInfo.getUiState());
		}
		// Blocks until notifyLock is called; in this class, only onChanged calls it.
		BookDownloadManager.getInstance().awaitLock();

	}

	// notify
	private void notifyCheckDownloadFile() {
		if (DEBUG) {
			LogUtils.e("BookDownloadTask", "   notifyCheckDownloadFile: localState=" + downloadInfo.getLocalState() + ", UI state="
					+ downloadInfo.getUiState());
		}
		BookDownloadManager.getInstance().notifyLock();

	}

}
