/*
 * Stores device messages in the message table; each message is linked to a device by did and
 * carries a type, a read flag, a time and a local file path. getInstance lazily creates a shared
 * instance whose database access goes through DatabaseHelper. queryMessage returns only messages
 * whose file still exists and deletes the rest. The count methods and updateReadStatus act on all
 * rows of one did.
 */
package com.renretia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.renretia.camManager.MessageBean;
import com.renretia.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {
    private static MessageDao instance;

    public MessageDao(Context context) {
        helper = DatabaseHelper.getInstance(context);
        this.context = context;
    }

    public static MessageDao getInstance(Context context) {

        if (instance == null) {
            instance = new MessageDao(context);
        }
        return instance;
    }

    /**
     * Removes every message of one device; delete(String) does the same and also reports whether
     * any row was removed.
     */
    public void deleteDeviceMessage(String did) {
        helper.getWritableDatabase().delete(DatabaseHelper.TABLE.MESSAGE_TABLE, MessageColumn.DID + " = ?",
                new String[]{did});
    }

    /**
     * msg_type is compared with type as text, which matches because integers put into a TEXT
     * column are stored as text. Each row becomes a MessageBean with a mini video thumbnail of its
     * path. A row whose file is missing is deleted inside the loop and left out of the result.
     */
    public List<MessageBean> queryMessage(String did, int type) {
        List<MessageBean> list = new ArrayList<MessageBean>();
        String sql = "select * from " + DatabaseHelper.TABLE.MESSAGE_TABLE + " where " + MessageColumn.DID + " = ? and " + MessageColumn.MSG_TYPE + " = ?";
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, new String[]{did, String.valueOf(type)});
        while (cursor.moveToNext()) {
            MessageBean model = new MessageBean();
            model.setId(getInt(cursor, MessageColumn.ID));
            model.setAlarmType(getInt(cursor, MessageColumn.ALARM_TYPE));
            model.setDeviceName(getString(cursor, MessageColumn.DEVICE_NAME));
            model.setDid(getString(cursor, MessageColumn.DID));
            model.setTime(getLong(cursor, MessageColumn.TIME));
            model.setMsgType(getInt(cursor, MessageColumn.MSG_TYPE));
            model.setMessage(getString(cursor, MessageColumn.MESSAGE));
            model.setLocalPath(getString(cursor, MessageColumn.PATH));
            model.setRead(getInt(cursor, MessageColumn.READ));
            // ThumbnailUtils returns null when it cannot make a thumbnail, so the bean's bitmap
            // may be null.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(model.getLocalPath(), MediaStore.Images.Thumbnails.MINI_KIND);
            model.setThumbnailBitmap(bitmap);
            if (FileUtil.isFileExists(model.getLocalPath())) {
                list.add(model);
            } else {
                delete(model.getId());
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Counts the device's rows with msg_type 1 by the size of the full result; the TEXT affinity
     * of msg_type lets the literal 1 match the stored text.
     */
    public int getPictureCount(String did) {
        String sql = "select * from " + DatabaseHelper.TABLE.MESSAGE_TABLE + " where " + MessageColumn.DID + " = ? and " + MessageColumn.MSG_TYPE + " = 1";
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, new String[]{did});
        int count = cursor.getCount();
        cursor.close();
        return count;

    }

    /**
     * Replaces only the path column of the row with this _id.
     */
    public void setPicturePaht(int id, String path) {
        ContentValues values = new ContentValues();
        values.put(MessageColumn.PATH, path);
        helper.getWritableDatabase().update(DatabaseHelper.TABLE.MESSAGE_TABLE, values, MessageColumn.ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Marks every message of the device as read by setting read to 1, so getUnReadCount's read = 0
     * filter then skips them all.
     */
    public void updateReadStatus(String camID) {
        ContentValues values = new ContentValues();
        values.put(MessageColumn.READ, 1);
        helper.getWritableDatabase().update(DatabaseHelper.TABLE.MESSAGE_TABLE, values, MessageColumn.DID + " = ?",
                new String[]{camID});
    }

    public int getUnReadCount(String camID) {
        String sql = "select * from " + DatabaseHelper.TABLE.MESSAGE_TABLE + " where " + MessageColumn.DID + " = ? and " + MessageColumn.READ + " = 0";
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, new String[]{camID});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Same counting as getPictureCount, but for msg_type 2.
     */
    public int getVideoCount(String did) {
        String sql = "select * from " + DatabaseHelper.TABLE.MESSAGE_TABLE + " where " + MessageColumn.DID + " = ? and " + MessageColumn.MSG_TYPE + " = 2";
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, new String[]{did});
        int count = cursor.getCount();
        cursor.close();
        return count;


    }

    /**
     * Writes every bean field except _id, which SQLite assigns, and returns the new _id, or -1
     * when the insert fails.
     */
    public int insert(MessageBean messageBean) {
        ContentValues values = new ContentValues();
        values.put(MessageColumn.DID, messageBean.getDid());
        values.put(MessageColumn.MESSAGE, messageBean.getMessage());
        values.put(MessageColumn.MSG_TYPE, messageBean.getMsgType());
        values.put(MessageColumn.PATH, messageBean.getLocalPath());
        values.put(MessageColumn.TIME, messageBean.getTime());
        values.put(MessageColumn.ALARM_TYPE, messageBean.getAlarmType());
        values.put(MessageColumn.READ, messageBean.getRead());
        values.put(MessageColumn.DEVICE_NAME, messageBean.getDeviceName());
        return (int) helper.getWritableDatabase().insert(DatabaseHelper.TABLE.MESSAGE_TABLE, null, values);
    }

    /**
     * Returns true only when the row with this _id existed and was removed; queryMessage uses it
     * to drop rows whose file is gone.
     */
    public boolean delete(int _id) {
        return helper.getWritableDatabase().delete(DatabaseHelper.TABLE.MESSAGE_TABLE, MessageColumn.ID + " = ?",
                new String[]{String.valueOf(_id)}) > 0;
    }

    public boolean delete(String camID) {
        return helper.getWritableDatabase().delete(DatabaseHelper.TABLE.MESSAGE_TABLE, MessageColumn.DID + " = ?",
                new String[]{camID}) > 0;
    }

    protected DatabaseHelper helper;

    /**
     * These helpers look up the column by name in the current cursor row, so they work with select
     * * whatever the column order.
     */
    public String getString(Cursor cursor, String param) {
        return cursor.getString(cursor.getColumnIndex(param));
    }

    public int getInt(Cursor cursor, String param) {
        return cursor.getInt(cursor.getColumnIndex(param));
    }

    public long getLong(Cursor cursor, String param) {
        return cursor.getLong(cursor.getColumnIndex(param));
    }

    private Context context;
}
