/*
 * Presenter for a camera's message screens. It loads stored image, video and alarm records from a
 * local database on a worker thread, sorts them newest first and marks the first entry of each
 * calendar day before handing them to the view. It also asks the camera's SD card for one day's
 * recordings or alarm log; these arrive as one callback per entry and are collected in msgList
 * until the reported count is reached. When an alarm log completes, a Handler walks its entries
 * and requests each picture that is not yet on disk, advancing only after onAlarmImageEvent has
 * received the current one. A video download starts a polling task that reports progress and, when
 * it finishes, records the file in the database and asks the media scanner to index it.
 * initCameraMsgPresenter must run before the loads, because they use camera and messageDao.
 */
package com.camera.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraContants;
import com.renretia.camManager.MessageBean;
import com.renretia.db.MessageDao;
import com.renretia.util.FileUtil;
import com.renretia.util.LogUtil;
import com.renretia.util.StringUtil;
import com.camera.fragment.Msg_TfVideoFragment;
import com.camera.utils.FileHelper;
import com.camera.view.ICameraMsgView;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraMsgPresenter extends BasePresenter<ICameraMsgView> {

    private BCamera camera;

    private MessageDao messageDao;

    /**
     * Parses the camera's "yyyy-MM-dd HH:mm:ss" strings in the SD card callbacks; dayFormat cuts a
     * time down to its calendar day so groupData can compare days.
     */
    private SimpleDateFormat format;
    private SimpleDateFormat dayFormat;

    /**
     * Counts callbacks received in the current batch. The list is published only when this equals
     * the filecount the camera reports, and the count is then reset to 0 for the next batch; a new
     * load also resets it, so a batch left unfinished does not hold back the next one.
     */
    private int recordCount = 0;
    /**
     * Plays the same role as recordCount for alarm log callbacks and is reset by loadTfAlarmLog.
     */
    private int alarmLogCount = 0;

    /**
     * Collects the entries of the current SD card query; the database loads use their own local
     * lists, so they do not disturb a batch that is still arriving here.
     */
    private List<MessageBean> msgList;
    /**
     * Queue of alarm entries whose pictures getImageHandler fetches one at a time; it is filled
     * when an alarm log batch completes.
     */
    private List<MessageBean> alarmImgList;
    /**
     * The alarm entry whose image is being fetched or saved right now. It is set by
     * getImageHandler and getTfImage, and read by onAlarmImageEvent.
     */
    private MessageBean messageBean;

    /**
     * Holds only the most recently started download, so cancelDownload acts on that one.
     */
    private DownloadFile downloadFile;

    private File imageDir;

    public CameraMsgPresenter() {
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        msgList = new ArrayList<>();
        alarmImgList = new ArrayList<>();
        imageDir = new File(FileHelper.IMAGE_PATH);
    }

    /**
     * Resolves the camera and the database access object and makes sure the picture directory
     * exists, since saved alarm pictures go there.
     */
    public void initCameraMsgPresenter(String camID) {
        camera = cameraManager.getCamera(camID);
        messageDao = MessageDao.getInstance(context);

        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
    }

    /**
     * 显示图片列表
     */
    public void loadPictureList() {
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A local list keeps this load apart from the SD card batch held in the msgList
                // field.
                List<MessageBean> msgList = new ArrayList<>();
                msgList.addAll(messageDao.queryMessage(camera
                        .getCameraBean().getDevID(), CameraContants.MsgType.IMAGE));
                // Sorting must come before groupData, which marks day boundaries only where
                // adjacent entries differ, so each day has to be contiguous.
                sort(msgList);

                if (getIView() != null) {
                    getIView().loadDataComplete(groupData(msgList), CameraContants.MsgType.IMAGE);
                }
            }
        });
    }

    /**
     * 显示本地下载列表
     */
    public void loadLocalVideoList() {
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<MessageBean> msgList = new ArrayList<>();
                msgList.addAll(messageDao.queryMessage(camera
                        .getCameraBean().getDevID(), CameraContants.MsgType.VIDEO));
                sort(msgList);

                if (getIView() != null) {
                    getIView().loadDataComplete(groupData(msgList), CameraContants.MsgType.VIDEO);
                }
            }
        });

    }


    /**
     * 显示报警列表
     */
    public void loadAlarmList() {
        // Without a camera or DAO nothing is queued, so the view gets no callback at all.
        if (camera == null || messageDao == null)
            return;
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<MessageBean> msgList = new ArrayList<>();
                msgList.addAll(messageDao.queryMessage(camera
                        .getCameraBean().getDevID(), CameraContants.MsgType.ALARM));
                sort(msgList);

                if (getIView() != null) {
                    getIView().loadDataComplete(groupData(msgList), CameraContants.MsgType.ALARM);
                }
            }
        });
    }

    /**
     * 加载SD卡照片信息
     *
     * @param startYear
     * @param select
     * @param day
     */
    public void loadTfAlarmLog(int startYear, int select, int day) {
        if (camera == null)
            return;

        msgList.clear();
        // An earlier day's image queue and its pending tick go, so only one fetch chain runs.
        alarmImgList.clear();
        getImageHandler.removeMessages(0);
        alarmLogCount = 0;
        // The request spans the whole given day, 00:00:00 to 23:59:59, with select as the month;
        // the entries come back through onAlarmLogList.
        JSONObject obj = new JSONObject();
        try {
            obj.put("startYear", startYear);
            obj.put("startMonth", select);
            obj.put("startDay", day);
            obj.put("startHour", 0);
            obj.put("startMin", 0);
            obj.put("startSec", 0);

            obj.put("endYear", startYear);
            obj.put("endMonth", select);
            obj.put("endDay", day);
            obj.put("endHour", 23);
            obj.put("endMin", 59);
            obj.put("endSec", 59);
            camera.getCameraParam(CameraContants.ParamKey.GET_PARAM_ALARM_LOG_KEY, obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载TF卡视频数据
     */
    public void loadTfVideo(int startYear, int startMonth, int startDay) {
        if (camera == null)
            return;

        // Entries come back through onRecordFileList, one per file; start and end are the same
        // day.
        msgList.clear();
        alarmImgList.clear();
        recordCount = 0;
        camera.getTfVideoList(startYear, startMonth, startDay, startYear, startMonth, startDay);
    }

    /**
     * 删除对应报警消息
     */
    public void deleteMsg(MessageBean msgBean) {
        // The local file is removed only if the database row was deleted.
        boolean isDel = messageDao.delete(msgBean.getId());
        if (isDel)
            FileUtil.deleteFile(msgBean.getLocalPath());
    }

    /**
     * 获取报警图片
     *
     * @param filename
     */
    public void getTfImage(String filename) {
        if (camera == null)
            return;

        JSONObject obj = new JSONObject();
        try {
            obj.put("tf_filename", filename);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A fresh entry carrying only the file name replaces whatever the handler was working on,
        // so onAlarmImageEvent saves the next picture under this name.
        messageBean = new MessageBean();
        messageBean.setMessage(filename);
        LogUtil.printLog("GET_PARAM_TF_PICTURE_KEY1 tf_filename ==" + obj.toString());
        camera.getCameraParam(CameraContants.ParamKey.GET_PARAM_TF_PICTURE_KEY, obj.toString());
    }

    /**
     * 下载TF卡视频
     *
     * @param msgBean
     * @param position
     */
    public void downloadTfFile(MessageBean msgBean, int position) {
        if (camera == null)
            return;

        FileUtil.createOrExistsDir(new File(FileHelper.VIDEO_PATH));

        // The destination is VIDEO_PATH + tfPath + ".mp4"; the check below refuses a tfPath that
        // resolves outside that directory, for example one containing "../".
        String dstFileName = FileHelper.VIDEO_PATH + msgBean
                .getTfPath() + ".mp4";
        LogUtil.printLog("dstFileName  == " + dstFileName);
        if (!isInsideDir(FileHelper.VIDEO_PATH, dstFileName))
            return;
        // The camera starts the transfer first, then a polling task follows its position; a later
        // call replaces downloadFile.
        camera.downloadFile(msgBean.getTfPath(), dstFileName);
        downloadFile = new DownloadFile(msgBean, position, dstFileName);
        poolExecutor.execute(downloadFile);
    }

    /**
     * 取消下载
     */
    public void cancelDownload() {
        if (downloadFile != null) {
            downloadFile.cancelDownload();
        }
    }

    /**
     * Canonical paths resolve ".." and links. Requiring a separator after the base means the base
     * directory itself, or a sibling such as base + "X", is not inside. An IOException counts as
     * outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Orders entries newest first by their millisecond time; equal times keep their relative
     * order, since Collections.sort is stable.
     */
    private void sort(List<MessageBean> listData) {
        Collections.sort(listData, new Comparator<MessageBean>() {
            @Override
            public int compare(MessageBean o1, MessageBean o2) {
                Date date1 = new Date(o1.getTime());
                Date date2 = new Date(o2.getTime());
                return date2.compareTo(date1);
            }
        });
    }

    /**
     * 数据分组
     *
     * @param listData
     * @return
     */
    private List<MessageBean> groupData(List<MessageBean> listData) {

        List<MessageBean> msgList = new ArrayList<>();
        if (listData.size() > 0) {
            MessageBean model = listData.remove(0);
            String date = dayFormat.format(new Date(model.getTime()));
            // The size is taken after the head is removed, so the loop removes exactly the
            // remaining entries.
            int size = listData.size();
            model.setDate(date);
            msgList.add(model);
            for (int i = 0; i < size; i++) {
                MessageBean model1 = listData.remove(0);
                String d = dayFormat.format(new Date(model1.getTime()));
                if (date.equals(d)) {//日期相同的数据
                    msgList.add(model1);
                } else {
                    date = d;
                    model1.setDate(date);
                    msgList.add(model1);
                }
            }
        }
        return msgList;
    }

    @Override
    public void onDestory() {
        if (msgList != null) {
            msgList.clear();
            msgList = null;
        }
        // Dropping pending ticks ends the picture fetch chain.
        getImageHandler.removeMessages(0);
    }

    @Override
    public void onRecordFileList(long camHandle, int filecount, String fileName, String strDate, int size) {
        LogUtil.printLog("onRecordFileList --> filecount = " + filecount + ",fileName == " + fileName);
        if (camera == null)
            return;

        // A count of 0 means the day has no recordings, so an empty list is published at once.
        if (filecount == 0) {
            if (getIView() != null) {
                msgList.clear();
                getIView().loadDataComplete(msgList, CameraContants.MsgType.TFVIDEO);
            }
        } else {
            // Callbacks from another camera handle are ignored and do not count toward the batch.
            if (camHandle == camera.getCamHandler()) {
                recordCount++;
                MessageBean model = new MessageBean();
                model.setDeviceName(camera.getCameraBean()
                        .getDevName());
                model.setMessage(camera.getCameraBean()
                        .getDevName());
                model.setVideoSize(size);

                model.setTfPath(fileName);
                model.setDid(camera.getCameraBean().getDevID());
                model.setMsgType(CameraContants.MsgType.TFVIDEO);
                model.setVideoType(1);
                // The marker before the extension picks the type: "_1." gives 4, "_2." 5, "_5." 6,
                // "_4." 7, "_6." 8, "_9." 9, "_10." 10, no match 3. A name ending "_10.mp4" does
                // not contain "_1.", because a "0" follows the "1", so it reaches its own branch.
                if (fileName.contains("_1.")) {
                    model.setVideoType(4);
                } else if (fileName.contains("_2.")) {
                    model.setVideoType(5);
                } else if (fileName.contains("_5.")) {
                    model.setVideoType(6);
                } else if (fileName.contains("_4.")) {
                    model.setVideoType(7);
                } else if (fileName.contains("_6.")) {
                    model.setVideoType(8);
                } else if (fileName.contains("_9.")) {
                    model.setVideoType(9);
                } else if (fileName.contains("_10.")) {
                    model.setVideoType(10);
                } else {
                    model.setVideoType(3);
                }

                // If the date does not parse, the entry is still added with its default time.
                try {
                    Date time = format.parse(strDate);
                    model.setTime(time.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                msgList.add(model);
                // The list is published once the callback count matches the reported total.
                if (filecount == recordCount) {
                    recordCount = 0;
                    sort(msgList);
                    if (getIView() != null) {
                        getIView().loadDataComplete(groupData(msgList), CameraContants.MsgType.TFVIDEO);
                    }
                }
            }
        }
    }

    @Override
    public void onAlarmLogList(long camHandle, int filecount,
                               String picName, String recordName, String alarmDate, int filesize,int alarmType) {
        if (camera == null)
            return;

        LogUtil.printLog("+++++++onAlarmLogList --> filecount = "
                + filecount + ",picName == " + picName);
        // A filecount of 0 publishes nothing here, unlike onRecordFileList.
        if (camHandle == camera.getCamHandler() && filecount > 0) {
            alarmLogCount++;
            MessageBean model = new MessageBean();
            model.setAlarmType(alarmType);
            model.setMessage(picName);
            model.setTfPath(recordName);
            model.setMsgType(CameraContants.MsgType.TFALARMLOG);
            model.setVideoSize(filesize);
            // A local path is set only when the picture name stays inside the image directory; the
            // handler then skips fetching any entry whose file already exists.
            String fileName = FileHelper.IMAGE_PATH + picName;
            if (isInsideDir(FileHelper.IMAGE_PATH, fileName))
                model.setLocalPath(fileName);
            try {
                Date time = format.parse(alarmDate);
                model.setTime(time.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            msgList.add(model);
            if (filecount == alarmLogCount) {
                alarmLogCount = 0;
                sort(msgList);
                // This copy has to be taken before groupData, which empties msgList. isFrist lets
                // the first handler tick take an entry without waiting for isGet.
                alarmImgList.addAll(msgList);
                isFrist = true;
                getImageHandler.sendEmptyMessage(0);

                if (getIView() != null) {
                    // The view gets the same MessageBean objects as alarmImgList, so local paths
                    // set later are visible through the list.
                    getIView().loadDataComplete(groupData(msgList), CameraContants.MsgType.TFALARMLOG);
                }
            }
        }
    }

    /**
     * Polls the camera's download position about every 500 ms and reports progress. It finishes
     * when the position reaches the file size, or when the position stays the same for about 15
     * polls in a row (about 7.5 s), also when the download never starts.
     */
    private class DownloadFile implements Runnable {

        /**
         * curPos is the previous polled position, recvCount counts polls in a row without change,
         * and position is the list row passed back to the view.
         */
        private int curPos;
        private int position;
        private MessageBean msgBean;
        private boolean isRunning = true;

        private int recvCount = 0;

        private String dstFileName;

        public DownloadFile(MessageBean msgBean, int position, String dstFileName) {
            this.msgBean = msgBean;
            this.position = position;
            this.dstFileName = dstFileName;
        }

        @Override
        public void run() {
            while (isRunning) {
                if (camera == null) {
                    isRunning = false;
                    break;
                }

                int pos = camera.getDownloadPos();
                LogUtil.printLog("queryDownloadPosition --->pos  == " + pos + " totalsize ==" + msgBean.getVideoSize());
                // A position below the file size means the transfer is still running; reaching or
                // passing it ends the download.
                if (pos < msgBean.getVideoSize()) {

                    // 下载位置长时间未变化时结束下载
                    if (curPos == pos) {
                        if (recvCount == 15) {
                            camera.stopDownloadFile();
                            // Even on a stall the partial file is saved and reported as complete;
                            // a download that never started saves nothing.
                            msgBean.setPos(0);
                            if (pos > 0)
                                save();
                            isRunning = false;
                            Msg_TfVideoFragment.isDownLoading = false;
                            try {
                                Thread.sleep(600);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (getIView() != null)
                                getIView().downLoadComplete(position);
                            break;
                        } else {
                            recvCount++;
                        }
                    } else {
                        recvCount = 0;
                    }

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Checking after the sleep keeps a cancel made during the sleep from being
                    // followed by a stale progress report.
                    if (!isRunning) {
                        break;
                    }

                    // curPos is updated only after the sleep, so the next poll compares against
                    // this one.
                    curPos = pos;

                    msgBean.setPos(pos);
                    if (getIView() != null)
                        getIView().downLoadPosUpdate(pos, position);
                } else {
                    // 停止下载
                    camera.stopDownloadFile();
                    // The position is reset so the list no longer shows progress for this entry.
                    msgBean.setPos(0);
                    save();
                    isRunning = false;
                    Msg_TfVideoFragment.isDownLoading = false;

                    if (getIView() != null)
                        getIView().downLoadComplete(position);
                    break;
                }
            }
        }

        /**
         * Called from the caller's thread while run may be sleeping; the loop stops at its next
         * flag check. The partial file is deleted.
         */
        public void cancelDownload() {
            isRunning = false;
            LogUtil.printLog("+++++++++++++++ isRunning ===" + isRunning);
            camera.stopDownloadFile();
            msgBean.setPos(0);
            File file = new File(dstFileName);
            if (file.exists()) {
                file.delete();
            }
        }

        /**
         * Only clears the flag: the camera keeps transferring and the partial file stays.
         */
        public void stopTask() {
            isRunning = false;
        }

        /**
         * Inserts a VIDEO record so loadLocalVideoList shows the file, then broadcasts a media
         * scan so other apps can find it.
         */
        private void save() {
            MessageBean model = new MessageBean();
            model.setMsgType(CameraContants.MsgType.VIDEO);
            model.setMessage("tf_download");
            model.setTime(System.currentTimeMillis());
            model.setLocalPath(dstFileName);
            model.setDeviceName(camera.getCameraBean().getDevName());
            model.setDid(camera.getCameraBean().getDevID());
            messageDao.insert(model);

            Intent intent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(dstFileName);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            context.sendBroadcast(intent);
        }
    }

    /**
     * isGet is true once the current entry's picture has arrived or was found on disk, and the
     * handler takes the next entry only then. isFrist lets the first tick of a new queue skip that
     * wait.
     */
    private boolean isGet = false;
    private boolean isFrist = false;

    @Override
    public void onAlarmImageEvent(long camHandle, byte[] imgBuf, int len) {
        LogUtil.printLog("+++++++++onAlarmImageEvent imgBuf.length len=="
                + imgBuf.length + "  ,and len==" + len);
        if (camera == null)
            return;
        if (camHandle == camera.getCamHandler()) {
            // isGet is set even if decoding fails, so the queue still advances.
            isGet = true;
            LogUtil.printLog("+++++++++isGet==" + isGet);
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeByteArray(imgBuf, 0, len);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.printLog("+++++++++++++e msg == " + e.getMessage() + " casee==" + e.getCause());
            }
            if (bitmap != null) {
                LogUtil.printLog("++++++++++++++++++bitmap is not null");
                // The picture is saved under the current entry's file name only when that name
                // stays inside the image directory.
                if (messageBean != null && isInsideDir(FileHelper.IMAGE_PATH,
                        FileHelper.IMAGE_PATH + messageBean.getMessage())) {
                    LogUtil.printLog("++++++++++++++++++picName == " + messageBean.getMessage());
                    String localPath = FileHelper
                            .savePicturetoDisk(bitmap, messageBean.getMessage());

                    LogUtil.printLog("++++++++++++++++localPath == " + localPath);
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                        System.gc();
                    }
                    messageBean.setLocalPath(localPath);

                    if (getIView() != null)
                        getIView().loadAlarmImgComplete(messageBean);
                    // Clearing the entry means a second image for the same request is not saved
                    // again.
                    messageBean = null;
                }

            } else {
                LogUtil.printLog("++++++++++++++++++bitmap is null");
            }
        }
    }

    /**
     * Runs on the thread that created the presenter. It reschedules itself every 800 ms while
     * entries remain and stops when the queue is empty or camera is null. Trace: queue [A on disk,
     * B]. The first tick takes A, finds its file and ticks again after 10 ms. That tick takes B
     * and requests it, and later ticks wait until the picture arrives. If a picture never arrives,
     * ticks continue without advancing.
     */
    private Handler getImageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (camera == null)
                return;

            if (alarmImgList.size() == 0)
                return;

            if (isFrist) {
                isFrist = false;
                isGet = false;
                messageBean = alarmImgList.remove(0);
                if (!StringUtil.isEmpty(messageBean.getLocalPath()) && FileUtil.isFileExists(messageBean.getLocalPath())) {
                    isGet = true;
                    LogUtil.printLog("isFileExists ==" + messageBean.getLocalPath());
                    getImageHandler.sendEmptyMessageDelayed(0, 10);
                    return;
                } else {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("tf_filename", messageBean.getMessage());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LogUtil.printLog("GET_PARAM_TF_PICTURE_KEY1 tf_filename ==" + obj.toString());
                    camera.getCameraParam(CameraContants.ParamKey.GET_PARAM_TF_PICTURE_KEY, obj.toString());
                }
            } else {
                if (isGet) {
                    isGet = false;
                    messageBean = alarmImgList.remove(0);

                    if (!StringUtil.isEmpty(messageBean.getLocalPath()) && FileUtil.isFileExists(messageBean.getLocalPath())) {
                        isGet = true;
                        LogUtil.printLog("isFileExists ==" + messageBean.getLocalPath());
                        getImageHandler.sendEmptyMessageDelayed(0, 10);
                        return;
                    } else {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("tf_filename", messageBean.getMessage());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        LogUtil.printLog("GET_PARAM_TF_PICTURE_KEY2 tf_filename ==" + obj.toString());
                        camera.getCameraParam(CameraContants.ParamKey.GET_PARAM_TF_PICTURE_KEY, obj.toString());
                    }
                }
            }
            getImageHandler.sendEmptyMessageDelayed(0, 800);
        }
    };
}
