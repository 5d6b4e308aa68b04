package com.camera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fentevex.R;
import com.renretia.util.PreferencesUtil;
import com.camera.component.HeaderBar;
import com.camera.event.EventManager;
import com.camera.permission.PermissionUtils;
import com.camera.utils.CommonUtils;
import com.threadpool.ThreadPoolExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of every activity: header, language, audio, headset, wake lock, dialogs and the shared
 * list of Wi-Fi set-up screens. The gesture callbacks are defaults that subclasses override.
 */
public class BaseActivity extends Activity implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    /**
     * Static, so every screen of one set-up flow lands in the same list.
     */
    private static List<Activity> wifiConfigActivities = new ArrayList<>();

    /**
     * Subclasses assign this in their own view set-up; it stays null in screens without a header.
     */
    protected HeaderBar header_bar;
    /**
     * The "language_set" index: 0 system, 1 zh, 2 en, 3 it, 4 de, 5 fr, 6 nl, 7 pt, 8 jp, 9 es, 10 ru.
     */
    protected int lanIndex;
    protected AudioManager audioManager;
    protected HeadSetPlugListenner headSetPlugListenner;
    protected EventManager eventManager;
    protected ThreadPoolExecutor poolExecutor;

    private PowerManager.WakeLock wakeLock;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read at every creation; 0 (the system language) when nothing has been stored.
        lanIndex = PreferencesUtil.getInt(this, "language_set", 0);
        eventManager = EventManager.getEventManager();
        poolExecutor = ThreadPoolExecutor.getThreadPool();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, grantResults);
    }

    public String getTextString(int resId) {
        return getResources().getString(resId);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void openActicity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * The list is static and keeps each activity until removeWifiConfigActivity runs.
     */
    public void addWifiConfigActvity(Activity activity) {
        wifiConfigActivities.add(activity);
    }

    /**
     * Finishes every tracked screen and empties the list.
     */
    public void removeWifiConfigActivity() {
        // finish() does not remove entries from the list, so this loop is not changed while it
        // iterates; clear() empties it afterwards.
        for (Activity activity : wifiConfigActivities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        wifiConfigActivities.clear();
    }

    /**
     * Sets the media volume to the given share of its maximum.
     */
    public void autoSetAudioVolumn(float ratio) {
        AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int max = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The result is truncated: a maximum of 15 and a ratio of 0.5 give 7.
        manager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (max * ratio), 0);
    }

    /**
     * Keeps the screen bright while video plays; relesePower lets it go.
     */
    public void acquirePower() {
        // One lock is created and reused. The lock counts references by default, so the isHeld
        // check keeps repeated calls from needing more than one release.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, "camera:play");
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public void relesePower() {
        // Does nothing if the lock was never taken or is already released.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public void virbate() {
        CommonUtils.virbate(this);
    }

    /**
     * Applies the app language of the given "language_set" index to the resources.
     */
    public void setLan(int lanIndex) {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        // Strings read after this call use the new locale; views that already show text keep their
        // old text.
        config.setLocale(getLocale(lanIndex));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    private static Locale getLocale(int lanIndex) {
        switch (lanIndex) {
            case 1:
                return Locale.SIMPLIFIED_CHINESE;
            case 2:
                return Locale.ENGLISH;
            case 3:
                return Locale.ITALIAN;
            case 4:
                return Locale.GERMAN;
            case 5:
                return Locale.FRENCH;
            case 6:
                return new Locale("nl");
            case 7:
                return new Locale("pt");
            case 8:
                return Locale.JAPANESE;
            case 9:
                return new Locale("es");
            case 10:
                return new Locale("ru");
            // Index 0, and any index outside 1 to 10, falls back to the system locale.
            default:
                return Resources.getSystem().getConfiguration().locale;
        }
    }

    protected void headPlugIn() {
    }

    protected void headPlugOut() {
    }

    /**
     * Confirm dialog whose OK calls onDialogOK; onlyOk leaves out the cancel button.
     */
    public void showDialog(String msg, boolean onlyOk) {
        // Not cancelable, so only a button closes it; Cancel dismisses without a callback.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(getTextString(R.string.dialog_ok_lable), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onDialogOK();
                    }
                });
        if (!onlyOk) {
            builder.setNegativeButton(getTextString(R.string.dialog_cancle_lable), null);
        }
        builder.show();
    }

    protected void onDialogOK() {
    }

    public void showProgressDialog(String msg) {
        // A single dialog is reused, so a second call only replaces the message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        // Does nothing if the dialog was never shown.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // True, so a view that hands its touches to a GestureDetector keeps getting the gesture.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    /**
     * Headset plug broadcasts: state 1 plugged in, 0 pulled out.
     */
    protected class HeadSetPlugListenner extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without the hasExtra check, a broadcast that has no state would read as 0 and call
            // headPlugOut.
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) && intent.hasExtra("state")) {
                int state = intent.getIntExtra("state", 0);
                // States other than 0 and 1 are ignored.
                if (state == 1) {
                    headPlugIn();
                } else if (state == 0) {
                    headPlugOut();
                }
            }
        }
    }

    /** For the screens that show one fragment per tab: the tab views and their fragments. */
    protected TextView[] tabViews;
    protected Fragment[] tabFragments;
    private String tabTag;
    private int tabContainer;

    /**
     * Each tab view shows its fragment in the container. Fragments the system restored after a
     * recreate are taken over, not added again.
     */
    protected void initTabs(String tag, int containerId, TextView... views) {
        tabTag = tag;
        tabContainer = containerId;
        tabViews = views;
        // Views and fragments share an index; slot i belongs to views[i].
        tabFragments = new Fragment[views.length];
        for (int i = 0; i < views.length; i++) {
            final int index = i;
            views[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
            // The tag is the prefix plus the index ("msg_tab" + 2 is "msg_tab2"). It is the same
            // tag showTab adds with, so a restored fragment is found again.
            tabFragments[i] = getFragmentManager().findFragmentByTag(tabTag + i);
        }
    }

    /**
     * Shows the tab at index and hides the others, which keep their state; a tab's fragment is
     * made by newTabFragment when the tab is first shown.
     */
    protected void showTab(int index) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        for (int i = 0; i < tabFragments.length; i++) {
            tabViews[i].setSelected(i == index);
            tabViews[i].setTextColor(getResources().getColor(i == index ? R.color.tab_selected : R.color.color_black));
            if (i == index) {
                // A subclass that calls showTab must override newTabFragment to return a fragment
                // for every index, because the default returns null.
                if (tabFragments[i] == null) {
                    tabFragments[i] = newTabFragment(i);
                    transaction.add(tabContainer, tabFragments[i], tabTag + i);
                } else {
                    transaction.show(tabFragments[i]);
                }
            } else if (tabFragments[i] != null) {
                transaction.hide(tabFragments[i]);
            }
        }
        // Also called from results and background callbacks, which may come after the state was saved.
        transaction.commitAllowingStateLoss();
    }

    protected Fragment newTabFragment(int index) {
        return null;
    }
}
