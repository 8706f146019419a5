/*
 * Queries external storage (mounted state, root path, total, free and used percentage) and runs a
 * recursive cleanup that deletes cached folders but stops to ask the user about files that look
 * worth keeping. The cleanup thread and the UI share the static fields below. Dialog buttons and
 * EventBus handlers change status, deleteType and startPauseForchoose, and the cleanup thread
 * polls them once a second in pauseClean and pauseForChoose, so deleteResidualFile must not run on
 * the thread that shows the dialogs. Sizes come from the scan table in ScanSD.getSizePahts(),
 * which holds sizes in KB; countFileSize removes the cleaned entries, and update subtracts the
 * cleaned amount from each parent folder. CONTAIN_TYPE collects bit flags for the media kinds
 * found.
 */
package com.talnovex.CleanSpirit.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.util.SparseArray;
import android.view.View;

import com.etiennelawlor.imagegallery.library.enums.PaletteColorType;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.Presenter.ScanSD;
import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.app.bean.DocFileBean;
import com.talnovex.CleanSpirit.app.bean.FileBean;
import com.talnovex.CleanSpirit.config.Config;
import com.talnovex.CleanSpirit.model.bean.Response;
import com.talnovex.CleanSpirit.model.event.GonoCleanEvent;
import com.talnovex.CleanSpirit.model.event.PauseCleanEvent;
import com.talnovex.CleanSpirit.model.event.PauseForChooseEvent;
import com.talnovex.CleanSpirit.model.event.SkipCleanEvent;
import com.talnovex.CleanSpirit.module.appCache.model.PathsLocalModel;
import com.talnovex.CleanSpirit.module.fileBrowse.FileBrowseActivity;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.image.gallery.FullScreenImageGalleryActivity;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteCleanBean;
import com.talnovex.CleanSpirit.module.video.player.VideoPlayerActivity;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.Dialog.DeleteChooseDialog;
import com.talnovex.CleanSpirit.widget.Dialog.DeleteInterruptionDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * sd卡的工具类*
 */
public class SDCardUtils {

    private static final String TAG="WClean - SDCardUtils";
	/**
	 * Created when the class loads; its constructor registers with EventBus, so this object
	 * receives SkipCleanEvent and GonoCleanEvent, the events that move status out of PAUSE.
	 */
	private static SDCardUtils instance = new SDCardUtils();
	/**
	 * State of the current per-file question: deleteChooseByMe sets PAUSE and waits, the two event
	 * handlers set SKIP or CLEAN, and the dialog's back action sets NORMAL.
	 */
	private static CleanStatus status = CleanStatus.NORMAL;
	/**
	 * Bytes of the files the user chose to skip during one deleteResidualFile call; that call
	 * subtracts this from the counted size and then resets it to 0.
	 */
	private static long skipSize=0;
	/**
	 * Set by setStopClean and reset to false at the start of each deleteResidualFile;
	 * deleteAllFile checks it before each file and between directory children.
	 */
	private static boolean stopClean=false;
	/**
	 * Parent folder of the last protected file seen; a change of value marks a new folder, and the
	 * folder-choice dialog, its title and the statistics request all use this path.
	 */
	private static String currentPath="";
	/**
	 * Radio index from the folder-choice dialog: 0 deletes protected files anyway, 1 white-lists
	 * their folder and keeps them, 2 asks about each file; cleanStat sends these as "delete",
	 * "skip" and "choose".
	 */
	private static int deleteType=0;
	/**
	 * While true, pauseForChoose keeps the cleanup thread waiting; only the confirm button of the
	 * folder-choice dialog clears it.
	 */
	private static boolean startPauseForchoose=false;
	/**
	 * Stops isFolderFirstFile from posting another PauseForChooseEvent while the folder-choice
	 * dialog is open.
	 */
	private static boolean isShowingPauseForChooseDialog=false;
    /**
     * Flags are OR-ed together by dealWithType; for example an image plus a PDF gives 0x01 | 0x08
     * = 0x09.
     */
    private static byte CONTAIN_TYPE=0;     //建议删除的路径包含的多媒体类型，用于生成清理结束界面
    public static byte IMAGE=0x01;       //包含图片
    public static byte VIDEO=0x02;          //包含视频
    public static byte MUSIC=0x04;          //包含音乐
    public static byte DOC=0x08;            //包含文档类型

    /**
     * PAUSE means the cleanup thread is waiting on the per-file dialog; CLEAN means delete it,
     * SKIP means keep it, and NORMAL is the resting state between questions.
     */
    public static enum CleanStatus {
        NORMAL, PAUSE, CLEAN, SKIP
	}

    /**
     * Private so that the eager instance above is the only registered subscriber.
     */
    private SDCardUtils() {
		EventBus.getDefault().register(this);
	}

	@Subscribe
	public void onSkipCleanEvent(SkipCleanEvent event) {
		status = CleanStatus.SKIP;
	}
	
	@Subscribe
	public void onGonoCleanEvent(GonoCleanEvent event) {
		status = CleanStatus.CLEAN;
	}

    /** 判断手机是否有sd卡 **/
    public static boolean isSDCardEnable() {
        // True only when the primary external storage state is exactly MEDIA_MOUNTED; read-only or
        // removed storage gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /** 获取sd卡的路径 **/
    public static String getSDCardPath() {
        // Root used across this class; relative paths are made by cutting its length plus one for
        // the separator.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

	/**
	 * 判断文件是否存在
	 *
	 * @param strFile
	 * @return
	 */
	public static boolean fileIsExists(String strFile) {
		// Any exception is treated as absent; for example a null path makes the File constructor
		// throw, and the method returns false.
		try {
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}

		return true;
	}

    /** 获取存储卡的总大小 **/
    public static long getAllSize() {
        File sdcardDir = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(sdcardDir.getPath());
        // Total bytes is block count times block size, in long arithmetic; for example 1,000,000
        // blocks of 4096 bytes give 4,096,000,000.
        long blockSize = sf.getBlockSize();
        long allBlocks = sf.getBlockCount();
        return allBlocks * blockSize;
    }

    /** 获取存储卡可用容量 **/
    public static long getAvailaleSize() {
        File sdcardDir = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(sdcardDir.getPath());
        long blockSize = sf.getBlockSize();
        // Only blocks available to apps are counted, so reserved blocks do not add to the free
        // size.
        long availCount = sf.getAvailableBlocks();
        return availCount * blockSize;
    }

    public static int getHasUsedProgress() {
        double allStroageSize = SDCardUtils.getAllSize();
        double stroageFree = SDCardUtils.getAvailaleSize();
        // Fraction used is (total - free) / total; for example 64 GB total with 16 GB free gives
        // 0.75, so the method returns 75, and 0.751 rounds up to 76.
        double hasUse = (allStroageSize - stroageFree) / allStroageSize;
        WLog.d(TAG, "allStroageSize: "+allStroageSize +" "+hasUse);
        return (int) Math.ceil(hasUse * 100);
    }

    public static boolean isEmptyFolder(String path) {
        boolean ret=false;
        // A missing path counts as empty.
        if (!SDCardUtils.fileIsExists(path)){
            return true;
        }
        File root = new File(path);
        File[] files = root.listFiles();
        // listFiles returns null for a non-directory or an unreadable folder, and that also counts
        // as empty.
        if (files!=null && files.length>0){
            ret=false;
        } else {
            ret=true;
        }
        return ret;
    }

    public static String copyMediaToGallery(String oldPath) {
        WLog.d(TAG, "oldPath: "+oldPath);
        // The file name is the text after the last slash; a name with no dot gets ".jpg" appended,
        // so "/a/b/photo" is copied as "photo.jpg".
        String fileName=oldPath.substring(oldPath.lastIndexOf("/")+1);
        if (!fileName.contains(".")){
            fileName+=".jpg";
        }
        // The target is DCIM/Camera under public storage, and FileOutputStream replaces any file
        // already there with the same name.
        String newPath=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .getPath()+"/Camera/"+fileName;
        InputStream inStream = null;
        FileOutputStream fs = null;
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                inStream = new FileInputStream(oldPath); //读入原文件
                fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1024];
                // Copies in 1 KB chunks until read returns -1; bytesum is only printed.
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; //字节数 文件大小
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
            } else {
                // Returns null when the source is missing or when any exception occurs during the
                // copy; otherwise it returns the new path.
                newPath=null;
            }
        } catch (Exception e) {
            WLog.d(TAG, e.getMessage()+"");
            newPath=null;
            e.printStackTrace();
        } finally {
            // Both streams are closed here on success and on failure, and errors from close are
            // ignored.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                }
            }
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return newPath;
    }

    public static void setStopClean(){
		// Makes a running deleteAllFile return at its next check; the flag lasts until the next
		// deleteResidualFile call clears it.
		stopClean=true;
	}

    /**
     * 删除各个目录里面的所有文件且将删除后的size更新
     */
    public static long deleteResidualFile(File file) {
        currentPath="";
        stopClean=false;
        if (file==null || !file.exists()) {
            return 0;
        }
        long size=countFileSize(file.getAbsolutePath());
        // stopClean was just cleared, so this is true only if setStopClean ran while the size was
        // being counted.
        if (stopClean) {
            return 0;
        }
        deleteAllFile(file);
        // skipSize must be subtracted and reset before updatePathSize, or kept files would be
        // taken off the parent totals and counted again on the next call.
        size-=skipSize;
        skipSize=0;
        updatePathSize(file.getAbsolutePath(), size);
        return size;
    }

    //需要跳过和删除的文件类型
	private static long deleteAllFile(File file) {
		if (file.exists()) {
			if(file.isFile()){
			    // Checked before any prompt, so files already in the skip set never cause a pause.
			    if (WeChatCacheApplication.isSkipFile(file.getAbsolutePath())){
                    return 0;
                }

				if (stopClean){
					return 0;
				}
				WLog.d(TAG, "delete file --> " + file.getAbsolutePath() + " "+ file.getParent()+" "+currentPath);
                // Uses the check that posts no event. The first protected file in a new folder
                // opens the folder-choice dialog, and this thread waits until confirm sets
                // deleteType.
                if (isDefendFileNoEvent(file)) {
                    if (isFolderFirstFile(file)){
                        startPauseForchoose=true;
                        pauseForChoose();
                    }
                    WLog.d(TAG, "isDefendFile --> ");
                    switch (deleteType){
                        case 0:
                            break;
                        case 1:
                            // Keep the folder: the parent goes into the white-list table and the
                            // in-memory skip set, and this file is left in place.
                            CacheDatabase.getLiteOrm()
                                    .save(new WhiteCleanBean(file.getParentFile().getAbsolutePath(), file.getParentFile().getName()));
                            WeChatCacheApplication.getSkipFile().add(file.getParentFile().getAbsolutePath());
                            return 0;
                        case 2:
                            // Ask about each file: true means deleteChooseByMe has already dealt
                            // with the file, by keeping it or by deleting it again under a new
                            // choice.
                            if (deleteChooseByMe(file))
                                return 0;
                            break;
                    }

                }

                // Checked again because the choice made while this thread was paused may have
                // added this path to the skip set.
                if (!WeChatCacheApplication.isSkipFile(file.getAbsolutePath()))
					file.delete();
			}else if(file.isDirectory()){
				File[] files = file.listFiles();
				// An unreadable directory lists as null; the loop is skipped and only the
				// directory delete is tried.
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						// Checked between children so that a stop takes effect without walking the
						// rest of the tree.
						if (stopClean){
							return 0;
						}
                        deleteAllFile(files[i]);
					}
				}
				file.delete();
			}
		}else{
			System.out.println("所删除的文件不存在");
		}
		return 0;
	}

    /**
     * Posts PauseCleanEvent through isDefendFile and then blocks in pauseClean until status leaves
     * PAUSE. SKIP keeps the file and adds its length to skipSize. NORMAL comes from the dialog's
     * back action, which sets deleteType to 1 and opens the folder chooser; this method then waits
     * for confirm and runs deleteAllFile on the same file under the new choice. CLEAN resets
     * status and returns false, so the caller deletes the file.
     */
    private static boolean deleteChooseByMe(File file){
        // Its limits are looser than those of isDefendFileNoEvent, so any file that reached this
        // point passes and gets an event.
        if (isDefendFile(file)){
            status = CleanStatus.PAUSE;
            pauseClean();
            if (status == CleanStatus.SKIP) {

                status = CleanStatus.NORMAL;
                skipSize+=file.length();
                WeChatCacheApplication.getSkipFile().add(file.getAbsolutePath());
                return true ;
            } else if (status == CleanStatus.NORMAL) {
                pauseForChoose();
                deleteAllFile(file);
                return true;
            } else {
                status = CleanStatus.NORMAL;
            }
        }
        return false;
    }

    private static boolean isDefendFile(File file){
        boolean ret=false;
        switch (FileUtils.getFileType(file)){
            case IMAGE:
                String fileName=file.getName();
                // Images count only above 307,200 bytes, with a name shorter than 70 characters
                // that does not contain "http".
                if (!fileName.contains("http") && file.length()>300*1024 && fileName.length()<70) {
                    EventBus.getDefault().post(new PauseCleanEvent(FileType.IMAGE, file));
                    ret=true;
                }
                break;
            case VIDEO:
                // Videos over 102,400 bytes, music over 1,048,576 bytes, and all BIG_FIL and
                // office documents are protected; any other type returns false and posts nothing.
                if( file.length()>100*1024) {
                    EventBus.getDefault().post(new PauseCleanEvent(FileType.VIDEO, file));
                    ret=true;
                }
                break;
            case MUSIC:
                if( file.length()>1024*1024) {
                    EventBus.getDefault().post(new PauseCleanEvent(FileType.MUSIC, file));
                    ret=true;
                }
                break;
            case BIG_FIL:
                EventBus.getDefault().post(new PauseCleanEvent(FileType.BIG_FIL, file));
                ret=true;
                break;
            case WORD:
            case PDF:
            case PPT:
            case XLS:
                EventBus.getDefault().post(new PauseCleanEvent(FileUtils.getFileType(file), file));
                ret=true;
                break;
        }
        return ret;
    }

    /**
     * Same check with no event. Images need more than 512,000 bytes and a name under 32 characters
     * here, so a 400 KB "IMG_1.jpg" is deleted without asking.
     */
    private static boolean isDefendFileNoEvent(File file){
        boolean ret=false;
        switch (FileUtils.getFileType(file)){
            case IMAGE:
                String fileName=file.getName();
                if (!fileName.contains("http") && file.length()>500*1024 && fileName.length()<32)
                    ret=true;
                break;
            case VIDEO:
                if( file.length()>100*1024)
                    ret=true;
                break;
            case MUSIC:
                if( file.length()>1024*1024)
                    ret=true;
                break;
            case BIG_FIL:
                ret=true;
                break;
            case WORD:
            case PDF:
            case PPT:
            case XLS:
                ret=true;
                break;
        }
        return ret;
    }

    private static void pauseClean(){
		WLog.d(TAG, "into pauseClean");

		// Blocks the calling cleanup thread, polling once a second; an interrupt is only logged
		// and the wait goes on.
		while(status == CleanStatus.PAUSE){
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		WLog.d(TAG, "out of pauseClean");
	}

    private static void pauseForChoose(){
        WLog.d(TAG, "into pauseClean");

        // Waits once a second until the folder-choice dialog's confirm button clears
        // startPauseForchoose.
        while(startPauseForchoose){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        WLog.d(TAG, "out of pauseClean");
    }

    /**
     * True when the file's parent differs from the last folder seen, and currentPath is updated on
     * every call. For example, a/x.jpg then a/y.jpg gives true then false, and a following b/z.mp4
     * gives true.
     */
    private static boolean isFolderFirstFile(File file){
        boolean ret=false;

        String parentPath=file.getParentFile().getPath();
        if (!parentPath.equals(currentPath)) {
            ret=true;
            // The type travels as its ordinal and is turned back into a FileType with
            // FileType.values() in getPauseForChooseTitle.
            Integer fileType=FileUtils.getFileType(file).ordinal();
            if (!isShowingPauseForChooseDialog){
                EventBus.getDefault().post(new PauseForChooseEvent(fileType));
            }
        }
        currentPath=parentPath;
        return ret;
    }

    /**
     * Opens the dialog that asks what to do with a whole folder. Changing the radio writes
     * deleteType at once. "查看目录" opens the file browser at currentPath but does not clear
     * startPauseForchoose, so cleanup stays paused. "确认" clears the flag, which releases
     * pauseForChoose, and reports the choice. Because the dialog cannot be cancelled, only confirm
     * ends the wait.
     */
    public static void showPauseForChooseDialog(Context context, Integer fileType){
        isShowingPauseForChooseDialog=true;
        final Context con=context;
        DeleteChooseDialog.Builder builder = new DeleteChooseDialog.Builder(context);
        builder.setPositiveButton("查看目录",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        isShowingPauseForChooseDialog=false;
                        Intent intent=new Intent(con, FileBrowseActivity.class);
                        intent.putExtra("root_path",currentPath);
                        con.startActivity(intent);
                    }
                });
        builder.setRadioIndexListener(new DeleteChooseDialog.Builder.RadioIndexListener() {
            @Override
            public void onRadioIndex(int index) {
                deleteType=index;
            }
        });
        builder.setNegativeButton("确认",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        startPauseForchoose=false;
                        isShowingPauseForChooseDialog=false;
                        cleanStat(currentPath);
                    }
                });
        builder.setTitle(getPauseForChooseTitle(fileType));

        DeleteChooseDialog dialog=builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private static void cleanStat(String path){
        // Only folders below the storage root are reported; a path no longer than the root plus
        // its separator is ignored.
        if ( path==null || path.length()<=getSDCardPath().length()+1 )
            return;
        String action="delete";
        switch (deleteType){
            case 0: action="delete"; break;
            case 1: action="skip"; break;
            case 2: action="choose"; break;
        }
        // For example, with root "/storage/emulated/0", the path "/storage/emulated/0/tencent/x"
        // is sent as "tencent/x", along with the action name and the device mac.
        String params = NetRequestUtils.getArgs(
                "path", path.substring(getSDCardPath().length()+1),
                "action", action,
                "mac", WeChatCacheApplication.mac);
        String url = Config.BASE_URL + "/statistics/Clean?" + params;
        WLog.d(TAG, "addWithListStat URL: " + url);
        Observable<Response> observable = NetRequestUtils.getHttp(url, Response.class);
        // Fire-and-forget GET on a new thread: the reply is only logged and failures are ignored.
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response response) {
                        WLog.d(TAG, "response: " + response.getMsg());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    private static String getPauseForChooseTitle(Integer fileType){
        String fileName="可能有用文件";
        // Maps the ordinal back to a FileType; types not listed keep the general phrase in
        // fileName.
        switch (FileType.values()[fileType]){
            case IMAGE:
                fileName="图片文件";
                break;
            case VIDEO:
                fileName="视频文件";
                break;
            case MUSIC:
                fileName="音乐文件";
                break;
            case BIG_FIL:
                fileName="大文件";
                break;
            case WORD:
            case PDF:
            case PPT:
            case XLS:
                fileName="文档";
                break;
        }
        String tip="发现将要删除的文件夹有"+fileName;
        // When currentPath is deeper than the root, the title names that relative folder in place
        // of the general sentence.
        if (currentPath!=null && currentPath.length()>getSDCardPath().length()+1){
            tip=currentPath.substring(getSDCardPath().length()+1)+"/下有"+fileName;
        }
        return tip;
    }


    /**
     * Per-file dialog shown for a PauseCleanEvent, with three exits. Back sets NORMAL, presets
     * deleteType to 1 and opens the folder chooser, which leads deleteChooseByMe into its NORMAL
     * branch. Clean posts GonoCleanEvent, which sets status to CLEAN. Skip saves the file to the
     * white-list table and posts SkipCleanEvent, which sets status to SKIP.
     */
    public static void showPauseDialog(final PauseCleanEvent event, final Context context){
        DeleteInterruptionDialog.Builder builder = new DeleteInterruptionDialog.Builder(context);
        builder.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startPauseForchoose=true;
                status = CleanStatus.NORMAL;
                deleteType=1;
                showPauseForChooseDialog(context,event.getFileType().ordinal());
            }
        });
		builder.setPositiveButton(context.getString(R.string.clean),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						dialog.dismiss();
						EventBus.getDefault().post(new GonoCleanEvent());
					}
                });

        builder.setNegativeButton(context.getString(R.string.Skip),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        CacheDatabase.getLiteOrm().save(new WhiteCleanBean(event.getFile().getAbsolutePath(),
                                event.getFile().getName()));
                        EventBus.getDefault().post(new SkipCleanEvent());

                    }
                });
        // Stays null for any file type not listed in the switch, and then no dialog is shown.
        DeleteInterruptionDialog dialog=null;
        String fileName=StringUtils.limitStringLength(event.getFile().getName(), 15);
        // Empty when no app owns the cache path; the message then uses the general deletion tip in
        // place of "from <app>".
        final String appName = isResidualFolder(event.getFile());
        final Context con=context;
        switch (event.getFileType()) {
			case IMAGE:
				builder.setTitle(context.getString(R.string.discover_image));
                String des="";
                if (!appName.isEmpty())
                    des=context.getString(R.string.from)+appName;
                else
                    des=context.getString(R.string.discover_image)+context.getString(R.string.delete_tip2);
				builder.setMessage(des);
				builder.setImageListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ArrayList<String> imageList = new ArrayList<String>(1);
						int position = 0;
						imageList.add("file://" + event.getFile().getPath());
						final Intent intent = new Intent(con,
								FullScreenImageGalleryActivity.class);
						intent.putStringArrayListExtra("images",
								imageList);
						intent.putExtra("position", position);
						intent.putExtra("palette_color_type",
								PaletteColorType.VIBRANT);
                        con.startActivity(intent);
                    }
                });
                dialog=builder.create(event.getFile().getAbsolutePath());
                break;
            case VIDEO:
                builder.setTitle(context.getString(R.string.discover_video)+fileName);
                String desv="";
                if (!appName.isEmpty())
                    desv=context.getString(R.string.from)+appName;
                else
                    desv=context.getString(R.string.discover_video)+context.getString(R.string.delete_tip2);
                builder.setMessage(desv);
                builder.setImageListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent();
                        // The video player receives the absolute path as "video_url", not a URI.
                        intent.putExtra("video_url", event.getFile().getAbsolutePath());
                        intent.setClass(con, VideoPlayerActivity.class);
                        con.startActivity(intent);

                    }
                });
                dialog=builder.createForVideo(event.getFile().getPath());
                break;
            case MUSIC:
                builder.setTitle(context.getString(R.string.discover_music)+fileName);
                String desc="";
                if (!appName.isEmpty())
                    desc=context.getString(R.string.from)+appName;
                else
                    desc=context.getString(R.string.discover_music)+context.getString(R.string.delete_tip2);
                builder.setMessage(desc);
                builder.setImageListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.openFile(con, event.getFile());
                    }
                });
                dialog=builder.create(R.mipmap.ic_music_cache);
                break;
            case BIG_FIL:
                builder.setTitle(context.getString(R.string.discover_big_file)+fileName);
                String desd="";
                if (!appName.isEmpty())
                    desd=context.getString(R.string.from)+appName;
                else
                    desd=context.getString(R.string.discover_file)+context.getString(R.string.delete_tip2);
                builder.setMessage(desd);
                builder.setImageListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.openFile(con, event.getFile());
                    }
                });
                dialog=builder.create(R.mipmap.ic_file_browse);
                break;
            case WORD:
                builder.setTitle(context.getString(R.string.discover_file)+fileName);
                builder.setMessage(context.getString(R.string.discover_file)+context.getString(R.string.delete_tip2));
                String desw="";
                if (!appName.isEmpty())
                    desw=context.getString(R.string.from)+appName;
                else
                    desw=context.getString(R.string.discover_file)+context.getString(R.string.delete_tip2);
                builder.setMessage(desw);
                builder.setImageListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.openFile(con, event.getFile());
                    }
                });
                dialog=builder.create(R.mipmap.ic_doc_cache);
                break;
            case PDF:
                builder.setTitle(context.getString(R.string.discover_file)+fileName);
                String despdf="";
                if (!appName.isEmpty())
                    despdf=context.getString(R.string.from)+appName;
                else
                    despdf=context.getString(R.string.discover_file)+context.getString(R.string.delete_tip2);
                builder.setMessage(despdf);
                builder.setImageListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.openFile(con, event.getFile());
                    }
                });
                dialog=builder.create(R.mipmap.pdf_icon);
                break;
            case PPT:
                builder.setTitle(context.getString(R.string.discover_file)+fileName);
                String desppt="";
                if (!appName.isEmpty())
                    desppt=context.getString(R.string.from)+appName;
                else
                    desppt=context.getString(R.string.discover_file)+context.getString(R.string.delete_tip2);
                builder.setMessage(desppt);
                builder.setImageListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.openFile(con, event.getFile());
                    }
                });
                dialog=builder.create(R.mipmap.ppt_icon);
                break;
            case XLS:
                builder.setTitle(context.getString(R.string.discover_file)+fileName);
                String desxls="";
                if (!appName.isEmpty())
                    desxls=context.getString(R.string.from)+appName;
                else
                    desxls=context.getString(R.string.discover_file)+context.getString(R.string.delete_tip2);
                builder.setMessage(desxls);
                builder.setImageListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.openFile(con, event.getFile());
                    }
                });
                dialog=builder.create(R.mipmap.xls_icon);
                break;
		}

        if (dialog!=null) {
            dialog.setCancelable(false);
            dialog.show();
        }
	}

    /**
     * Looks up the file's path, relative to the storage root, in the saved cache-path table and
     * returns the app name of the first match, or "" when there is none. The substring assumes the
     * file lies under the root.
     */
    private static String isResidualFolder(File file){
        String ret="";
        String path = file.getAbsolutePath()
                .substring(getSDCardPath().length()+1,file.getAbsolutePath().length());

        List<PathsLocalModel> localList = CacheDatabase.getLiteOrm()
                .query(new QueryBuilder<PathsLocalModel>(PathsLocalModel.class)
                        .where("_cahe_path=?", new String[]{path}));
        if (localList.size()>0) {
            ret = localList.get(0).getAppName();
        }
        return ret;
    }

    /**
	 * 更新各个文件夹的size
	 * @param path
	 */
	private static void updatePathSize(String path, long cleanSize){
        List<String> list = getParentPaths(path);
		if (list != null && list.size() > 0) {
			for (String tmp: list) {
                update(tmp, cleanSize);
			}

		}
	}

	/**
	 * For root/a/b/c this returns [root/a/b, root/a, root]. A path outside the root makes
	 * lastIndexOf reach -1 and substring throw; that is caught, and the partial list is returned.
	 */
	private static List<String> getParentPaths(String childPath){
        List<String> list = new ArrayList<String>(5);

        if (childPath!=null) {
            try {
                String path = childPath.substring(0, childPath.lastIndexOf("/"));

                while (!path.equals(getSDCardPath())) {
                    list.add(path);
                    path = path.substring(0, path.lastIndexOf("/"));
                }
                list.add(path);
            } catch (Exception ex) {
                ex.printStackTrace();
                WLog.d(TAG, "getParentPaths error " + ex.getMessage() + " " + childPath);
            }
        }
		return list;
	}

    /**
     * Synchronized on the class. In each bucket, only the first entry whose path equals the given
     * path is reduced. SparseArray.get(i) looks up by key, so these loops assume the buckets are
     * keyed 0 to size-1.
     */
    static private synchronized void update(String path, long cleanSize) {
        SparseArray<List<FileBean>> pathList = ScanSD.getSizePahts();
        if(pathList.size() != 0) {
            try {
                for(int i = 0; i<pathList.size(); i++) {
                    int j=0;
                    while (pathList.get(i)!=null && j < pathList.get(i).size()) {
                        if (pathList.get(i).size()>j && null!=pathList.get(i).get(j).getPath()
                                && pathList.get(i).get(j).getPath().equals(path)) {
                            // Table sizes are in KB, so the bytes are divided by 1024 with
                            // truncation; 3,800,000 bytes takes 3710 KB off.
                            long size = (pathList.get(i).get(j).getSize()) - (cleanSize / 1024);
                            pathList.get(i).get(j).setSize(size);
                            break;
                        }
                        j++;
                    }
                }
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
                WLog.d(TAG, "update error " + ex.getMessage() + " " + path);
            }
        }
    }

    /**
     * Gathers every scan entry equal to the path or under path + "/", removing each from the table
     * so later lookups do not count it again. The trailing slash keeps "/a/bc" from matching
     * "/a/b". Returns the total in bytes, and 0 if the table throws.
     */
    private static long countFileSize(String path){
        long size = 0;
        int j = 0;
        Map<String, Long> found = new HashMap<>();
        SparseArray<List<FileBean>> pathList = ScanSD.getSizePahts();
        if (pathList != null) {
            // The last micromsg32Num buckets are searched only when the path contains
            // "/tencent/micromsg", compared in lower case.
            int sizeTmp=pathList.size()- ScanSD.micromsg32Num;
            if (path.toLowerCase().contains("/tencent/micromsg")){
                sizeTmp=pathList.size();
            }
            for (int i = 0; i < sizeTmp; i++) {
                j = 0;
                try {
                    while (pathList.get(i) != null && j < pathList.get(i).size()) {
                        if (pathList.get(i).size() > j && null != pathList.get(i).get(j).getPath()
                                && (pathList.get(i).get(j).getPath().equals(path)
                                || pathList.get(i).get(j).getPath().startsWith(path + "/"))) {
                            found.put(pathList.get(i).get(j).getPath(), pathList.get(i).get(j).getSize());
                            pathList.get(i).remove(j);
                            // No j++ here, because the removal moves the next entry into index j.
                            continue;
                        }
                        j++;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    WLog.d(TAG, "countFileSize error " + ex.getMessage() + " " + path);
                    return size;
                }
            }
        }
        //du 的文件夹项已含其下各项，只计最上层的项
        for (Map.Entry<String, Long> entry : found.entrySet()) {
            // Only top-most entries count. For example {A:100, A/b:40, A/c:10} adds only A, giving
            // 100 × 1024 = 102,400 bytes.
            if (!found.containsKey(new File(entry.getKey()).getParent())) {
                size += entry.getValue() * 1024;
            }
        }
        return size;
    }

    public static byte containType(){
        // Flags gathered so far by dealWithType; retContainType clears them before a new run.
        return CONTAIN_TYPE;
    }

    public static void retContainType(){
        CONTAIN_TYPE=0;
    }

    /**
     * Returns the KB size of the exact path entry times 1024 and marks the media kinds under that
     * path into CONTAIN_TYPE. The inner break stops only one bucket, so a match in a later bucket
     * overwrites the size. Whether the micromsg buckets are searched depends on currentPath, not
     * on the path argument.
     */
    synchronized public static long countSize4(String path) {
        long size = 0;
        int j = 0;
        SparseArray<List<FileBean>> pathList = ScanSD.getSizePahts();
        if (pathList != null) {
            int sizeTmp = pathList.size() - ScanSD.micromsg32Num;
            if (currentPath.toLowerCase().contains("/tencent/micromsg")) {
                sizeTmp = pathList.size();
            }
            for (int i = 0; i < sizeTmp; i++) {
                j = 0;
                try {
                    while (pathList.get(i) != null && j < pathList.get(i).size()) {
                        if (pathList.get(i).size() > j && null != path
                                && path.equals(pathList.get(i).get(j).getPath())) {
                            size = pathList.get(i).get(j).getSize() * 1024;
                            dealWithType2(path);
                            break;
                        }
                        j++;
                    }
                } catch (IndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                    return size;
                }
            }
        }
        return size;
    }

    /**
     * Same exact-path lookup as countSize4, over every bucket and with no change to CONTAIN_TYPE;
     * returns 0 when no entry matches or the table throws.
     */
    synchronized public static long countSize5(String path) {
        long size = 0;
        int j = 0;
        SparseArray<List<FileBean>> pathList = ScanSD.getSizePahts();
        if (pathList.size() != 0) {
            try {
                for (int i = 0; i < pathList.size(); i++) {
                    j = 0;
                    while (pathList.get(i) != null && j < pathList.get(i).size()) {
                        if (pathList.get(i).size() > j && null != path
                                && path.equals(pathList.get(i).get(j).getPath())) {
                            size = pathList.get(i).get(j).getSize() * 1024;
                            break;
                        }
                        j++;
                    }
                }
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
                return size;
            }
        }
        return size;
    }


    /**
     * Adds a flag for each document-list entry whose path contains the given path anywhere in it,
     * not only as a prefix. If the list changes during the loop, the flags set before the
     * exception remain.
     */
    public static void dealWithType2(String path){
        List<DocFileBean> docFileList = WeChatCacheApplication.getDocFileList();
        try {
            for (DocFileBean fileBean : docFileList) {
                if (fileBean != null && fileBean.getPtah() != null && fileBean.getPtah().contains(path))
                    dealWithType(fileBean.getPtah());
            }
        }
        catch (ConcurrentModificationException exception){
            exception.printStackTrace();
        }
    }

    /**
     * BIG_FIL and any type not listed add no flag; office formats all add DOC.
     */
    private static void dealWithType(File file){
        switch (FileUtils.getFileType(file)){
            case IMAGE:
                CONTAIN_TYPE|=IMAGE;
                break;
            case VIDEO:
                CONTAIN_TYPE|=VIDEO;
                break;
            case MUSIC:
                CONTAIN_TYPE|=MUSIC;
                break;
            case WORD:
            case PDF:
            case PPT:
            case XLS:
                CONTAIN_TYPE|=DOC;
                break;
        }
    }

    /**
     * String overload with the same mapping, used by dealWithType2 with paths from the document
     * list.
     */
    private static void dealWithType(String path){
        switch (FileUtils.getFileType(path)){
            case IMAGE:
                CONTAIN_TYPE|=IMAGE;
                break;
            case VIDEO:
                CONTAIN_TYPE|=VIDEO;
                break;
            case MUSIC:
                CONTAIN_TYPE|=MUSIC;
                break;
            case WORD:
            case PDF:
            case PPT:
            case XLS:
                CONTAIN_TYPE|=DOC;
                break;
        }
    }
}
