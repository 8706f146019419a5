/*
 * Finds junk files on the SD card and deletes the entries the user has checked. The candidates are
 * the paths that ScanSD has already sized. scan() runs on a new RxJava thread and passes each path
 * through the is* checks. Each check that matches appends to its category list and adds to
 * totalSize, while ScanProgress events go to MysSubscribe on the main thread. When the scan ends,
 * the non-empty lists go to the view. clean() counts the checked entries and then deletes them on
 * a plain Thread, posting DepthCleanEvent(-1) after each item and a final non-negative event with
 * the freed total; onEvent receives both on the main thread.
 */
package com.talnovex.CleanSpirit.module.depthCleanUp.presenter;

import android.content.Context;
import android.util.SparseArray;

import com.talnovex.CleanSpirit.app.Presenter.ScanSD;
import com.talnovex.CleanSpirit.app.bean.FileBean;
import com.talnovex.CleanSpirit.model.bean.APKFileData;
import com.talnovex.CleanSpirit.model.bean.AppData;
import com.talnovex.CleanSpirit.model.bean.AppType;
import com.talnovex.CleanSpirit.module.appCache.model.ADFolderData;
import com.talnovex.CleanSpirit.module.appCache.model.CacheFolderData;
import com.talnovex.CleanSpirit.module.appCache.model.EmptyFoldersData;
import com.talnovex.CleanSpirit.module.appCache.model.ImageCacheFolderData;
import com.talnovex.CleanSpirit.module.appCache.model.LogFolderData;
import com.talnovex.CleanSpirit.module.appCache.model.TmpFolderData;
import com.talnovex.CleanSpirit.module.depthCleanUp.DepthCleanView;
import com.talnovex.CleanSpirit.module.depthCleanUp.bean.DepthCleanEvent;
import com.talnovex.CleanSpirit.module.depthCleanUp.bean.WeChatImageCacheFolderData;
import com.talnovex.CleanSpirit.module.depthCleanUp.bean.WeChatVoiceCacheFolderData;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteCleanBean;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DepthCleanPresenter {
	private static final String  TAG                    = "WClean - DepthCleanPresenter";

	/**
	 * Holds one ADFolderData per matching folder; like the other category lists, it is filled on
	 * the scan thread and handed to the view by reference.
	 */
	private        ArrayList<AppData> advertiseFolders   = new ArrayList<AppData>();
	//缓存文件夹
	private        ArrayList<AppData> cacheFolders       = new ArrayList<>();
	//日志文件夹
	private      ArrayList<AppData> crashLogFolders    = new ArrayList<>();
	//空文件夹
	private ArrayList<AppData> emptyFolders = new ArrayList<>();
	/**
	 * Set to the list given to the most recent clean(); the worker thread reads it by index, and
	 * deleteList prunes it in place when a run finishes.
	 */
	private List<ArrayList<AppData>> mDataList;
	//图片缓存文件夹
	private ArrayList<AppData> imageCacheFolders = new ArrayList<>();
	//应用遗留apk
	private ArrayList<AppData> apkFolders    = new ArrayList<>();
	//临时文件
	private ArrayList<AppData> tmpFolders    = new ArrayList<>();

	//微信缓存
	private ArrayList<AppData> weChatImageFolder    = new ArrayList<>();

	/**
	 * Taken once when the presenter is built and indexed as (outer, inner) by every check;
	 * getSize() is multiplied by 1024L before it is stored or summed, except in isEmptyFolder,
	 * which compares the raw value.
	 */
	private SparseArray<List<FileBean>> pathSizeList = ScanSD.getSizePahts();
	private DepthCleanView              depthCleanView;
	private long                totalSize            = 0L;
	/**
	 * The default of 3 is replaced in the constructor by the stored preference; a WeChat image
	 * folder is only collected when its age in whole days is greater than this.
	 */
	private int                 weChatImageDeleteDay = 3;
	/**
	 * Set true by clean() and set back to false only by a final, non-negative DepthCleanEvent that
	 * arrives while a view is attached.
	 */
	private volatile boolean    isCleaning           = false;
	/**
	 * Read by the worker before each item; once set, every remaining inner loop breaks at once,
	 * deleteList is skipped and the final event is still posted.
	 */
	public volatile boolean stopClean = false;
	/**
	 * Expected number of deletions, set by countCleanNum; mHasCleanNum counts up toward it as each
	 * item or path is handled.
	 */
	private int mCleanTotalMum = 0;
	private int mHasCleanNum = 0;

	/**
	 * The isRegistered guard matters because EventBus throws if the same subscriber registers
	 * twice. The whitelist is read from the database only here, so whitelist changes made later
	 * are not seen by this instance.
	 */
	public DepthCleanPresenter(DepthCleanView depthCleanView,Context context) {
		this.depthCleanView = depthCleanView;
		this.weChatImageDeleteDay = (int) SPUtils.get(context, "WE_CACHE_IMAGE_DELETE_DAY",3);
		if (!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		whiteList = CacheDatabase.getLiteOrm().query(WhiteCleanBean.class);
	}

	/**
	 * Call this when the presenter is no longer needed, so that EventBus stops holding it and
	 * delivering DepthCleanEvents to it.
	 */
	public void onDestroy(){
		if (EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
	}


	/**
	 * Matching is a plain string prefix test, so a whitelisted "/sdcard/A" also covers
	 * "/sdcard/AB". A null whitelist treats every path as not whitelisted.
	 */
	private boolean isWhiteFile(String path) {
		boolean isWhite = false;
		if (whiteList!=null){
			for (WhiteCleanBean bean:whiteList
					) {
				if (path.startsWith(bean.getPath())){
					isWhite = true;
					break;
				}
			}
		}
		return isWhite;
	}

	private List<WhiteCleanBean> whiteList;
	/**
	 * Results pile up in the category lists and totalSize, which are never cleared, so a second
	 * scan() adds to what the first one found.
	 */
	public void scan(){
		Observable.create(new Observable.OnSubscribe<ScanProgress>() {
			@Override
			public void call(Subscriber<? super ScanProgress> subscriber) {
				// With nothing to scan, completing at once still runs onScanningOver, so the view
				// gets onScanOver with empty lists.
				if (pathSizeList==null||pathSizeList.size()==0){
					subscriber.onCompleted();
					return;
				}
				WLog.d(TAG,"ScanSD.getTotalFileNum " + ScanSD.getTotalFileNum());
				long count = 0;
				String path;
				// Outer buckets are visited from the highest index down to 0.
				for (int i = pathSizeList.size()-1; i >= 0; i--) {
					WLog.d(TAG,"i " + i);
					for (int j = 0;pathSizeList.get(i) !=null && j < pathSizeList.get(i).size(); j++) {
						if (pathSizeList.get(i).get(j) == null){
							WLog.d(TAG,"continue ");
							continue;
						}
						path = pathSizeList.get(i).get(j).getPath();
						if (path!=null){
							File file = new File(path);
							// Whitelisted paths are skipped before count is increased, so they do
							// not advance the progress percentage.
							if (isWhiteFile(file.getPath())){
								continue;
							}
							else if (file.isDirectory()){
								// The checks short-circuit, so the first match claims the
								// directory and it lands in at most one category. For example,
								// "logcache" ends in "cache" and becomes a cache folder, never a
								// log folder.
								if (isAdvertiseFolder(file,i,j)
										||isCacheFolder(file,i,j)
										||isCrashLogFolder(file,i,j)
										||isEmptyFolder(file,i,j)
										||isImageCacheFolder(file,i,j)
										||isTempFolder(file,i,j)
										||isWeChatImageCacheFolder(file,i,j)
										//不是微信相关 检测是否有应用安装包
										||isAPKFile(file,i,j)){
								}
							}
							else {
								// Plain files can only be collected as APKs.
								isAPKFile(file,i,j);
							}

							count ++;
							// For example, 50 counted out of a total of 200 gives 25. If the total
							// is 0, the double division gives Infinity, and the cast turns that
							// into Integer.MAX_VALUE.
							int progress = (int) ((double)count/ScanSD.getTotalFileNum()*100);
							// The SD root is stripped for display, so "<root>/Download" is shown
							// as "/Download".
							if (path.length()>SDCardUtils.getSDCardPath().length()){
								path = path.substring(SDCardUtils.getSDCardPath().length());
							}
							// Because of onBackpressureDrop, some progress events may never reach
							// the main thread; the final result comes from onCompleted, not from
							// these events.
							subscriber.onNext(new ScanProgress(path,progress,(int) count));
						}
					}
				}
				WLog.d(TAG," weChatImageFolder: " + weChatImageFolder.size());
				subscriber.onCompleted();
			}
		}).subscribeOn(Schedulers.newThread())
				.onBackpressureDrop()
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new MysSubscribe());
	}

	/**
	 * Runs only for the terminal progress of 100 that MysSubscribe builds. Lists are added in a
	 * fixed category order and empty ones are left out, and the view receives the presenter's own
	 * list objects.
	 */
	private void onScanningOver(ScanProgress scanProgress) {
		if (scanProgress.progress >= 100) {
			List<ArrayList<AppData>> lists = new ArrayList<ArrayList<AppData>>();
			if (advertiseFolders.size() > 0) lists.add(advertiseFolders);
			if (cacheFolders.size() > 0) lists.add(cacheFolders);
			if (crashLogFolders.size() > 0) lists.add(crashLogFolders);
			if (emptyFolders.size() > 0) lists.add(emptyFolders);
			if (imageCacheFolders.size() > 0) lists.add(imageCacheFolders);
			if (tmpFolders.size() > 0) lists.add(tmpFolders);
			if (apkFolders.size() > 0) lists.add(apkFolders);
			if (weChatImageFolder.size()>0) {
				lists.add(weChatImageFolder);
			}

			depthCleanView.onScanOver(lists, totalSize);
			depthCleanView.hideProgress();

		}

	}

	/**
	 * The name is lowercased first, so "AppAdvertise" matches, and the exact name
	 * "sns_ad_landingpages" matches too.
	 */
	private boolean isAdvertiseFolder(File file,int index,int index2) {
		boolean ret = false;
		String fileName = file.getName().toLowerCase(Locale.CHINA);
		if (fileName.endsWith("advertise") || fileName.endsWith("advertises") || fileName.equals("sns_ad_landingpages")) {
			ret = true;
			long folderSize = pathSizeList.get(index).get(index2).getSize()*1024L;
			advertiseFolders.add(new ADFolderData(file.getAbsolutePath(),folderSize));
			totalSize += folderSize;
		}
		return ret;
	}

	private boolean isCacheFolder(File file,int index,int index2) {
		boolean ret = false;
		String fileName = file.getName().toLowerCase(Locale.CHINA);
		if (fileName.endsWith("cache") || fileName.endsWith("caches")) {
			ret = true;
			long folderSize = pathSizeList.get(index).get(index2).getSize()*1024L;
			cacheFolders.add(new CacheFolderData(file.getAbsolutePath(),folderSize));
			totalSize += folderSize;
		}
		return ret;
	}

	/**
	 * Only the name's suffix is checked, so a folder named "catalog" or "blog" is also taken as a
	 * log folder.
	 */
	private boolean isCrashLogFolder(File file,int index,int index2) {
		boolean ret = false;
		String fileName = file.getName().toLowerCase(Locale.CHINA);
		if (fileName.endsWith("crash") || fileName.endsWith("crashs") || fileName.endsWith("log") || fileName.endsWith("logs")) {
			ret = true;
			long folderSize = pathSizeList.get(index).get(index2).getSize()*1024L;
			crashLogFolders.add(new LogFolderData(file.getAbsolutePath(),folderSize));
			totalSize += folderSize;
		}
		return ret;
	}

	//空文件夹
	public boolean isEmptyFolder(File folder,int index,int index2) {
		boolean ret = false;
		File[] files = folder.listFiles();
		if (files == null || files.length <= 0) {
			long folderSize = pathSizeList.get(index).get(index2).getSize();
			if (folderSize > 8) {
				return false;    // 大小超过8的不视为空文件夹
			}
			ret = true;
			if (emptyFolders.size() > 0) {
				EmptyFoldersData data = (EmptyFoldersData) emptyFolders.get(0);
				data.getPaths().add(folder.getAbsolutePath());
			}
			else {
				List<String> paths = new ArrayList<>();
				paths.add(folder.getAbsolutePath());
				EmptyFoldersData data = new EmptyFoldersData(paths);
				emptyFolders.add(data);
			}
		}
		return ret;
	}

	/**
	 * A folder is claimed only when fewer than half of its entries end in ".jpg", which is
	 * case-sensitive. The division is integer, so with 5 entries at most 1 jpg is allowed, and a
	 * folder with a single entry never qualifies.
	 */
	private boolean isImageCacheFolder(File file,int index,int index2) {
		boolean ret = false;
		String fileName = file.getName().toLowerCase(Locale.CHINA);
		if (fileName.endsWith("image") || fileName.endsWith("images") || file.getAbsolutePath().toLowerCase(Locale.CHINA).endsWith("weibo/.prenew")) {
			File[] files = file.listFiles();
			if (files != null) {
				int jpgNum = 0;
				for (int i = 0; i < files.length; i++) {
					if (files[i].getName().endsWith(".jpg")) {
						jpgNum++;
					}
				}
				if (jpgNum < files.length / 2) {
					ret = true;
					long folderSize = pathSizeList.get(index).get(index2).getSize()*1024L;
					imageCacheFolders.add(new ImageCacheFolderData(file.getAbsolutePath(),folderSize));
					totalSize += folderSize;
				}
			}
		}
		return ret;
	}


	/**
	 * The part of the path from the first "image2" must be exactly 12 characters long, for example
	 * "image2/ab/cd". ret becomes true whenever that shape matches and the folder can be listed,
	 * even if it is not collected, so isAPKFile never sees such folders.
	 */
	private boolean isWeChatImageCacheFolder(File file,int index,int index2) {
		boolean ret = false;
		if (file.getAbsolutePath().contains("MicroMsg") && file.getAbsolutePath().contains("image2")) {
			int subStringindex = file.getAbsolutePath().indexOf("image2");

			if (file.getAbsolutePath().length()<= subStringindex){
				return ret;
			}
			String tmp = file.getAbsolutePath().substring(file.getAbsolutePath().indexOf("image2"));
			if (tmp.length() == 12) {
				File[] files = file.listFiles();
				if (files != null) {
					// isContainBigImg always runs and may collect thumbnails as a side effect.
					// isContainMidImg runs only when there is no jpg, because of the &&
					// short-circuit.
					boolean containBigImg = isContainBigImg(files);
					if (!containBigImg && !isContainMidImg(files)){
						// Age is taken from the first listed entry. For example, 4.5 days
						// truncates to 4, which is greater than 3 and qualifies, while exactly 3
						// days does not.
						long day = (System.currentTimeMillis()-files[0].lastModified())/(24*3600*1000);
						if (day>weChatImageDeleteDay){
							long folderSize = pathSizeList.get(index).get(index2).getSize()*1024L;
							if (weChatImageFolder.size()>0){
								WeChatImageCacheFolderData data = (WeChatImageCacheFolderData) weChatImageFolder.get(0);
								data.getPaths().add(file.getAbsolutePath());
								data.setTotalSize(folderSize);
							}
							else {
								List<String> list = new ArrayList<>();
								list.add(file.getAbsolutePath());
								WeChatImageCacheFolderData data = new WeChatImageCacheFolderData(list);
								data.setTotalSize(folderSize);
								weChatImageFolder.add(data);
							}
							totalSize +=folderSize;
						}
					}
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * For each "x.jpg", the sibling files "th_xhd" and "th_x" are collected if they exist. replace
	 * removes every ".jpg" in the name, not only the suffix.
	 */
	private boolean isContainBigImg(File[] files) {
		boolean containBigImg = false;
		String tmp;
		for (File file:files) {
			if (file.getPath().endsWith(".jpg")){
				containBigImg = true;
				tmp = file.getName().replace(".jpg","");

				//添加缩略图 hd
				String hd = file.getParentFile().getPath()+"/th_"+tmp+"hd";
				String th = file.getParentFile().getPath()+"/th_"+tmp;
				File hdFile = new File(hd);
				File thFile = new File(th);
				if (hdFile.exists()){
					addWeChatFile(hdFile);
				}
				if (thFile.exists()){
					addWeChatFile(thFile);
				}
			}
		}
		return containBigImg;
	}

	/**
	 * Each qualifying "...hd" file has its last two characters removed to find its sibling without
	 * the suffix; that sibling is collected if it exists.
	 */
	private boolean isContainMidImg(File[] files) {
		boolean containBigImg = false;
		String tmp;
		for (File file:files) {
			if (file.getPath().endsWith("hd")){
				//hd文件名长度为37
				if (file.getName().length() == 37) {
					containBigImg = true;
					tmp = file.getPath().substring(0,file.getPath().length()-2);
					File tmpFile = new File(tmp);
					if (tmpFile.exists()){
						addWeChatFile(tmpFile);
					}
				}
			}
		}
		return containBigImg;
	}

	/**
	 * The size used is the file's own length, not a scaled scan size. The file joins the single
	 * WeChat entry at index 0, which is created on first use.
	 */
	private void addWeChatFile(File hdFile) {
		long folderSize = hdFile.length();
		if (weChatImageFolder.size()>0){
			WeChatImageCacheFolderData data = (WeChatImageCacheFolderData) weChatImageFolder.get(0);
			data.getPaths().add(hdFile.getAbsolutePath());
			data.setTotalSize(folderSize);
		}
		else {
			List<String> list = new ArrayList<>();
			list.add(hdFile.getAbsolutePath());
			WeChatImageCacheFolderData data = new WeChatImageCacheFolderData(list);
			data.setTotalSize(folderSize);
			weChatImageFolder.add(data);
		}
		totalSize +=folderSize;
	}

	/**
	 * 临时文件
	 *
	 * @param file
	 */
	private boolean isTempFolder(File file,int index,int index2) {
		boolean ret = false;
		String fileName = file.getName().toLowerCase(Locale.CHINA);
		if (fileName.endsWith("temp") || fileName.endsWith("tmp")) {
			long folderSize = pathSizeList.get(index).get(index2).getSize()*1024L;
			tmpFolders.add(new TmpFolderData(file.getAbsolutePath(),folderSize));
			totalSize += folderSize;
			ret = true;
		}
		return ret;
	}

	/**
	 * Counts only direct children; returns 0 when listFiles gives null, such as for a plain file.
	 */
	private int getChildFileNumber(File file) {
		int ret = 0;
		File[] tmp = file.listFiles();
		if (tmp != null) {
			ret = tmp.length;
		}
		return ret;
	}

	/**
	 * Matches ".apk" and ".apk.1" in any case. The entry records file.length(), while totalSize
	 * gets the scaled scan size, so the two values can differ.
	 */
	private boolean isAPKFile(File file,int index,int index2){
		boolean ret = false;
		if (file.getName().toLowerCase(Locale.CHINA).endsWith(".apk") ||file.getName().toLowerCase(Locale.CHINA).endsWith(".apk.1")){
			long folderSize = pathSizeList.get(index).get(index2).getSize()*1024L;
			WLog.d(TAG,"isAPKFile: " + folderSize);
			//文件路径，文件大小，文件名，文件描述
			APKFileData data = new APKFileData(file.getAbsolutePath(),file.length(),file.getName(),"");
			apkFolders.add(data);
			totalSize += folderSize;
			ret = true;
		}
		return ret;
	}


	public boolean isCleaning() {
		return isCleaning;
	}

	/**
	 * Deletions already made stay done, and the checked entries are left in the list because
	 * deleteList is skipped.
	 */
	public void setStopClean(){
		stopClean = true;
	}

	/**
	 * A negative size is the progress signal sent after each item; a non-negative size is the
	 * final freed total, and only that one ends the cleaning state.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(DepthCleanEvent event){
		if (event.getSize() < 0){
			if (depthCleanView!=null) {
				depthCleanView.cleanNum(mHasCleanNum,mCleanTotalMum);
			}
		}
		else {
			if (depthCleanView!=null) {
				depthCleanView.cleanSize(event.getSize());
				isCleaning = false;
			}
		}
	}

	/**
	 * 清理
	 * @param dataList
	 */
	public void clean(List<ArrayList<AppData>> dataList){
		// countCleanNum runs on the caller's thread before the worker starts, so
		// view.cleaning(total) is called before any progress arrives.
		stopClean = false;
		mDataList = dataList;
		countCleanNum(dataList);
		isCleaning = true;
		new Thread(){
			@Override
			public void run() {
				super.run();
				Long cleanSize = 0L;
				mHasCleanNum = 0;
				isCleaning = true;
				try {
					// An IndexOutOfBoundsException ends the whole loop, but the final event below
					// is still posted.
					for (int i = 0; i < mDataList.size(); i++) {
						if (mDataList.get(i) != null) {
							for (int j = 0; j < mDataList.get(i).size(); j++) {
								if (stopClean) {
									break;
								}
								cleanSize = clean2(cleanSize,i,j);
							}
						}
					}

				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}

				if (!stopClean) {
					WLog.d(TAG,"clean OK ~~~~~~~~ ");
					deleteList(mDataList);
				}
				// Always posted, with a value of at least 0, so onEvent treats it as the end of
				// the run even after a stop.
				EventBus.getDefault().post(new DepthCleanEvent(cleanSize));
			}
		}.start();
	}

	/**
	 * Null and unchecked entries leave the total unchanged. Exceptions are logged so that one
	 * failing entry does not end the run.
	 */
	private Long clean2(Long cleanSize, int i, int j) {
		try {
			AppData data = mDataList.get(i).get(j);
			if (data == null) {
				return cleanSize;
			}
			if (mDataList.get(i).get(j).isCheck()) {
				cleanSize = clean(cleanSize, i, j, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
			WLog.d(TAG,"clean  clean2 error " + e.getMessage());
		}
		return cleanSize;
	}

	private Long clean(Long cleanSize, int i, int j, AppData data) {
		try {
			int type = mDataList.get(i).get(j).getType();
			// Entries whose type is 0 or at least WE_CHAT_VOICE_CACHE_FOLDER's ordinal are
			// skipped, so voice entries are never deleted here; the type is mapped to AppType by
			// ordinal.
			if (type <= 0 || type >= AppType.WE_CHAT_VOICE_CACHE_FOLDER.ordinal()) {
				return cleanSize;
			}

			switch (AppType.values()[mDataList.get(i).get(j).getType()]) {
				case EMPTY_FOLDER:
					// Whatever size deleting empty folders returns is not added to cleanSize.
					// Progress for them is counted per path inside the helper.
					cleanEmptyFolderData((EmptyFoldersData) data);
					break;
				case TMP_FOLDER:
				case ADVERTISE_FOLDER:
				case IMAGE_CACHE_FOLDER:
				case APK_FILE:
				case LOG_FOLDER:
				case CACHE_FOLDER:
					Long size = cleanData(data);
					cleanSize = cleanSize  + size;
					// One progress event for each single-path entry, matching the count of 1 that
					// countCleanNum gives it.
					EventBus.getDefault().post(new DepthCleanEvent(-1L));
					mHasCleanNum += 1;
					break;

				case WE_CHAT_IMAGE_CACHE_FOLDER:
					Long size2 = cleanImageFolderData((WeChatImageCacheFolderData) data);
					cleanSize = cleanSize + size2;
					break;

				default:
					break;
			}

		} catch (Exception e) {
			e.printStackTrace();
			WLog.d(TAG,"clean  clean error " + e.getMessage());
		}
		return cleanSize;
	}

	/**
	 * 删除已经删除的条目
	 * @param dataList
     */
	private void deleteList(List<ArrayList<AppData>> dataList) {
		List<ArrayList<AppData>> tmp = new ArrayList<>();
		ArrayList<AppData> data ;
		for (int i = 0;i<dataList.size();i++){
			if (dataList.get(i)==null){
				continue;
			}
			data = new ArrayList<>();
			for (int j = 0;j<dataList.get(i).size();j++){
				if (!dataList.get(i).get(j).isCheck()){
					data.add(dataList.get(i).get(j));
				}
			}
			if (data.size()>0){
				tmp.add(data);
			}
		}
		dataList.clear();
		for (int i =0;i<tmp.size();i++){
			dataList.add(tmp.get(i));
		}
	}

	/**
	 * 需要清理的条目数量
	 * @param dataList
     */
	private void countCleanNum(List<ArrayList<AppData>> dataList){
		mCleanTotalMum = 0;
		for (int i = 0;i<dataList.size();i++){
			for (int j = 0;j<dataList.get(i).size();j++){
				if (dataList.get(i).get(j).isCheck()) {
					int type = dataList.get(i).get(j).getType();
					if (type == AppType.WE_CHAT_IMAGE_CACHE_FOLDER.ordinal()) {
						mCleanTotalMum += ((WeChatImageCacheFolderData) dataList.get(i).get(j)).getNum();
					} else if (type == AppType.WE_CHAT_VOICE_CACHE_FOLDER.ordinal()) {
						mCleanTotalMum += ((WeChatVoiceCacheFolderData) dataList.get(i).get(j)).getNum();
					}else if (type == AppType.EMPTY_FOLDER.ordinal()){
						mCleanTotalMum += ((EmptyFoldersData) dataList.get(i).get(j)).getNum();
					} else {
						mCleanTotalMum ++;
					}
				}
			}
		}
		if (depthCleanView!=null){
			depthCleanView.cleaning(mCleanTotalMum);
		}
	}

	/**
	 * Returns 0 without touching the disk when the path is null or empty; otherwise it returns
	 * what SDCardUtils.deleteResidualFile reports.
	 */
	private Long cleanData(AppData data) {
		Long size = 0L;
		if (data!=null&&data.getPath()!=null&&!data.getPath().isEmpty()) {
            size = SDCardUtils.deleteResidualFile(new File(data.getPath()));
        }
		return size;
	}

	/**
	 * Every path advances mHasCleanNum and posts a progress event, even a null or empty one that
	 * is not deleted.
	 */
	private Long cleanEmptyFolderData(EmptyFoldersData data){
		Long size = 0L;
		if (data!=null){
			if (data.getPaths()!=null) {
                for (String path : data.getPaths()) {
                    if (path != null && !path.isEmpty()) {
                        File file = new File(path);
                        size = size + SDCardUtils.deleteResidualFile(file);
                    }
                    mHasCleanNum++;
                    EventBus.getDefault().post(new DepthCleanEvent(-1L));
                }
            }
		}
		return size;
	}

	/**
	 * Sums what is deleted for each path and posts one progress event per path, including paths
	 * that are skipped.
	 */
	private Long cleanImageFolderData(WeChatImageCacheFolderData data){
		Long size = 0L;
		if (data!=null) {
            if (data.getPaths()!=null) {
                for (String path : data.getPaths()) {
                    if (path != null && !path.isEmpty()) {
                        File file = new File(path);
                        size = size + SDCardUtils.deleteResidualFile(file);
                    }
                    mHasCleanNum++;
                    EventBus.getDefault().post(new DepthCleanEvent(-1L));
                }
            }
        }
		return size;
	}

	/**
	 * Posts one progress event per path, just as the other group helpers do.
	 */
	private Long cleanVoiceFolderData(WeChatVoiceCacheFolderData data){
		Long size = 0L;
		for (String path:data.getPaths()){
			if (path!=null&&!path.isEmpty()) {
                File file = new File(path);
                size = SDCardUtils.deleteResidualFile(file);
            }
			mHasCleanNum++;
			EventBus.getDefault().post(new DepthCleanEvent(-1L));
		}
		return size;
	}

	/**
	 * Carries the displayed path, the percentage and the number of entries counted so far. The
	 * two-argument form leaves num at 0 and is used for the terminal signal, whose path is empty.
	 */
	private static class ScanProgress{
		String path;
		int progress;
		int num;

		public ScanProgress(String path, int progress) {
			this.path = path;
			this.progress = progress;
		}

		public ScanProgress(String path, int progress, int num) {
			this(path, progress);
			this.num = num;
		}
	}

	/**
	 * onError is handled the same way as completion, so the view always receives onScanOver and
	 * hideProgress.
	 */
	private class MysSubscribe extends Subscriber<ScanProgress>{
		@Override
		public void onCompleted() {
			WLog.d(TAG,"onCompleted ");
			onScanningOver(new ScanProgress("", 100));
		}

		@Override
		public void onError(Throwable e) {
			WLog.d(TAG," scan   ----> onError " + e.toString());
			onScanningOver(new ScanProgress("", 100));
		}

		@Override
		public void onNext(ScanProgress scanProgress) {
			// The terminal ScanProgress has an empty path and is ignored here. Every other event
			// pushes the current totalSize, read on the main thread while the scan thread may
			// still be adding to it.
			if (depthCleanView!=null&&!scanProgress.path.isEmpty()){
				depthCleanView.onSize(totalSize);
				depthCleanView.onProgress(scanProgress.progress);
				depthCleanView.onScanningPath(scanProgress.path);
				depthCleanView.scanImageNum(scanProgress.num);
			}
		}
	}
}
