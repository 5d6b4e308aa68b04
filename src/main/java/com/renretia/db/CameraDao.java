/*
 * Stores camera records in the camera table and maps rows back to CameraBean objects. getInstance
 * lazily creates one shared instance. That instance keeps the first Context it is given and
 * reaches the database through the shared DatabaseHelper. Insert, update and delete address rows
 * by the _id primary key, while isExist looks rows up by did.
 */
package com.renretia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renretia.camManager.CameraBean;
import com.renretia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CameraDao extends BaseDao<CameraBean> {
    private static CameraDao instance;

    private CameraDao(Context mContext) {
        context = mContext;
        helper = DatabaseHelper.getInstance(context);
    }

    /**
     * Not synchronized; any Context passed after the first call is ignored.
     */
    public static CameraDao getInstance(Context mContext) {
        if (instance == null) {
            instance = new CameraDao(mContext);
        }
        return instance;
    }

    /**
     * Writes every bean field as a new row and stores the _id that SQLite assigns back into the
     * bean, so update and delete can address the row later. SQLiteDatabase.insert returns -1 on
     * failure, and that -1 then becomes the bean's id.
     */
    @Override
    public int insert(CameraBean deviceBean) {
        ContentValues values = new ContentValues();
        values.put(CameraColumn.DID, deviceBean.getDevID());
        values.put(CameraColumn.NAME, deviceBean.getDevName());
        values.put(CameraColumn.MAC, deviceBean.getDevMac());
        values.put(CameraColumn.PASSWD, deviceBean.getPassword());
        values.put(CameraColumn.USERNAME, deviceBean.getUsername());
        values.put(CameraColumn.IP, deviceBean.getDevIP());
        values.put(CameraColumn.TYPE, deviceBean.getDeviceType());
        values.put(CameraColumn.PORT, deviceBean.getPort());
        int id = (int) helper.getWritableDatabase().insert(DatabaseHelper.TABLE.DEVICE_TABLE, null, values);
        deviceBean.setId(id);
        return id;
    }

    /**
     * Overwrites the row whose _id equals the bean's id and returns how many rows changed, which
     * is 0 when no row has that id. A name that StringUtil.isEmpty reports as empty is left out,
     * so the stored name stays. Every other column is written as it is, null included.
     */
    @Override
    public int update(CameraBean deviceBean) {
        ContentValues values = new ContentValues();
        values.put(CameraColumn.DID, deviceBean.getDevID());
        if (!StringUtil.isEmpty(deviceBean.getDevName())) {
            values.put(CameraColumn.NAME, deviceBean.getDevName());
        }
        values.put(CameraColumn.MAC, deviceBean.getDevMac());
        values.put(CameraColumn.PASSWD, deviceBean.getPassword());
        values.put(CameraColumn.USERNAME, deviceBean.getUsername());
        values.put(CameraColumn.IP, deviceBean.getDevIP());
        values.put(CameraColumn.TYPE, deviceBean.getDeviceType());
        values.put(CameraColumn.PORT, deviceBean.getPort());
        return helper.getWritableDatabase().update(DatabaseHelper.TABLE.DEVICE_TABLE, values, CameraColumn.ID + " = ?",
                new String[]{String.valueOf(deviceBean.getId())});
    }

    /**
     * Returns true only when a row with that _id was removed.
     */
    @Override
    public boolean delete(int id) {
        return helper.getWritableDatabase().delete(DatabaseHelper.TABLE.DEVICE_TABLE, CameraColumn.ID + " = ?",
                new String[]{String.valueOf(id)}) > 0;
    }

    @Override
    public List<CameraBean> queryAll() {

        List<CameraBean> list = new ArrayList<CameraBean>();
        String sql = "select * from " + DatabaseHelper.TABLE.DEVICE_TABLE;
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            CameraBean model = new CameraBean();
            model.setId(getInt(cursor, CameraColumn.ID));
            // TYPE and PORT sit in TEXT columns but are read back with getInt, which converts the
            // stored text to a number.
            model.setDeviceType(getInt(cursor, CameraColumn.TYPE));
            model.setDevID(getString(cursor, CameraColumn.DID));
            model.setDevName(getString(cursor, CameraColumn.NAME));
            model.setDevIP(getString(cursor, CameraColumn.IP));
            model.setDevMac(getString(cursor, CameraColumn.MAC));
            model.setPort(getInt(cursor, CameraColumn.PORT));
            model.setUsername(getString(cursor, CameraColumn.USERNAME));
            model.setPassword(getString(cursor, CameraColumn.PASSWD));
            list.add(model);

        }
        cursor.close();
        return list;
    }

    /**
     * Matches on did rather than _id and only checks the row count, so several rows sharing one
     * did still give true.
     */
    @Override
    public boolean isExist(String did) {
        boolean isExist = false;
        String sql = "select * from " + DatabaseHelper.TABLE.DEVICE_TABLE + " where " + CameraColumn.DID + " = ?";
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, new String[]{did});
        if (cursor.getCount() > 0) {
            isExist = true;
        }
        cursor.close();
        return isExist;
    }

    @Override
    public CameraBean queryByID(int id) {
        return null;
    }

    @Override
    public CameraBean queryByDID(String did) {
        return null;
    }

}
