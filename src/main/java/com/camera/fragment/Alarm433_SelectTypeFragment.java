/*
 * Lets the user pick one of eight alarm 433 device kinds for the camera whose ID arrives in the
 * fragment arguments, then opens the code-matching screen for it. onCreate reads camID and
 * registers a back event, and onCreateView wires the eight tiles and plays a voice prompt in the
 * user's language once it has loaded. onClick records the chosen type and picks a slot from
 * disListData. Sensor kinds then ask for a name in a dialog, while the other kinds go straight on.
 * Both paths send type, camID, zone, sit and name as JSON to Alarm433_MatcheCodeFragment and
 * finish this activity. onDestroy releases the sound pool and unregisters the event.
 */
package com.camera.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fentevex.R;
import com.renretia.camManager.CameraContants;
import com.renretia.util.LogUtil;
import com.camera.activity.CommonActivity;
import com.camera.bean.Alarm433Model;
import com.camera.component.HeaderBar;
import com.camera.event.Event;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Alarm433_SelectTypeFragment extends BaseFragment implements HeaderBar.OnHeaderBarClickListener,View.OnClickListener{

    /**
     * The four control_* tiles each look for their own slot in zone 0, with sit 0 to 3; the other
     * four tiles only use the fallback slot.
     */
    private View control_bf_view,control_cf_view,control_call_view,control_db_view,pir_view,smoke_view,door_view,air_view;

    private String camID;

    /**
     * Last chosen type, kept as a field because the dialog's OK handler reads it when OK is
     * pressed, not when the dialog opens.
     */
    private int type;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments were set; getArguments() returning null would throw here.
        camID = getArguments().getString(FRAGMENT_PARAM);
        LogUtil.printLog("Alarm433_SelectTypeFragment param::"+camID);
        // An empty ID finishes the host activity, but onCreate still goes on and registers the
        // listener, which onDestroy later unregisters.
        if (TextUtils.isEmpty(camID))
        {
            back();
        }

        eventManager.registerEventListener(event);
    }

    /**
     * Null until initAudioPlay runs, and reset to null by stopAudio so a second release is
     * skipped.
     */
    private SoundPool pool;


    /**
     * Maps the key "start" to the sample ID returned by load, which the load-complete callback
     * needs in order to play it.
     */
    private Map<String,Integer> poolMap;


    private void initAudioPlay() {
        poolMap = new HashMap<String,Integer>();
        // Up to three streams at once on the music stream; the last argument is the sample-rate
        // quality.
        pool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        // Without a context nothing is loaded and no prompt plays, though the pool still exists
        // for stopAudio to release.
        if(context==null){
            LogUtil.printLog("+++++++++++++null+++++++++++++");
        }else{

            // Chinese locales get the Chinese prompt; every other language gets the English one.
            if (Locale.getDefault().getLanguage().equals("zh") || Locale.getDefault().getLanguage().equals("zh_CN")) {
                poolMap.put("start", pool.load(context,  R.raw.alarm433_type_cn, 1));
            } else {
                poolMap.put("start", pool.load(context,   R.raw.alarm433_type_en, 1));
            }
            // load is asynchronous, so playback waits for this callback; status is not checked.
            // The play arguments are full left and right volume, priority 0, no loop and normal
            // rate.
            pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    pool.play(poolMap.get("start"), 1, 1, 0, 0, 1);
                }
            });
        }


    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alarm433_select_type_screen, container, false);

        initView(view);

        autoSetAudioVolumn(0.6f);

        initAudioPlay();
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing the pool also stops a prompt that is still playing.
        stopAudio();
        eventManager.unRegisterEventListener(event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View view) {
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.alarm433_type_title));
        header_bar.setClickListener(this);

        control_bf_view = view.findViewById(R.id.control_bf_view);
        control_cf_view = view.findViewById(R.id.control_cf_view);
        control_call_view = view.findViewById(R.id.control_call_view);
        control_db_view = view.findViewById(R.id.control_db_view);
        pir_view = view.findViewById(R.id.pir_view);
        smoke_view = view.findViewById(R.id.smoke_view);
        door_view = view.findViewById(R.id.door_view);
        air_view = view.findViewById(R.id.air_view);

        // All eight tiles share onClick, which tells them apart by view ID.
        control_bf_view.setOnClickListener(this);
        control_cf_view.setOnClickListener(this);
        control_call_view.setOnClickListener(this);
        control_db_view.setOnClickListener(this);
        pir_view.setOnClickListener(this);
        smoke_view.setOnClickListener(this);
        door_view.setOnClickListener(this);
        air_view.setOnClickListener(this);



    }



    @Override
    public void onClick(View v) {
        // Stays null until a slot is found, and null at the end means there is no slot to use.
        Alarm433Model model433 = null;

        // For example, tapping control_cf_view takes the first entry with zone 0 and sit 1, or the
        // fallback slot if there is none.
        if (v.getId()==R.id.control_bf_view){
            type = CameraContants.Alarm433Type.ALARM433_BF;
            for (Alarm433Model model : disListData){
                if (model.getZone()==0&&model.getSit()==0){
                    model433 = model;
                    break;
                }
            }

        }else if (v.getId()==R.id.control_cf_view){
            type = CameraContants.Alarm433Type.ALARM433_CF;
            for (Alarm433Model model : disListData){
                if (model.getZone()==0&&model.getSit()==1){
                    model433 = model;
                    break;
                }
            }

        }else if (v.getId()==R.id.control_call_view){
            type = CameraContants.Alarm433Type.ALARM433_CALL;
            for (Alarm433Model model : disListData){
                if (model.getZone()==0&&model.getSit()==2){
                    model433 = model;
                    break;
                }
            }

        }else if (v.getId()==R.id.control_db_view){
            type = CameraContants.Alarm433Type.ALARM433_DB;
            for (Alarm433Model model : disListData){
                if (model.getZone()==0&&model.getSit()==3){
                    model433 = model;
                    break;
                }
            }

        }else if (v.getId()==R.id.pir_view){
            // Sensor tiles set only the type, so model433 is still null and they always take the
            // fallback slot below.
            type = CameraContants.Alarm433Type.ALARM433_PIR;
        }else if (v.getId()==R.id.smoke_view){
            type = CameraContants.Alarm433Type.ALARM433_SMOKE_S;
        }else if (v.getId()==R.id.door_view){
            type = CameraContants.Alarm433Type.ALARM433_DOOR_S;
        }else if (v.getId()==R.id.air_view){
            type = CameraContants.Alarm433Type.ALARM433_AIR_S;
        }

        // Fall back to the first slot with a zone above 0
        if (model433==null){
            for (Alarm433Model model : disListData){
                if (model.getZone()>0){
                    model433 = model;
                    break;
                }
            }
        }
        // No free slot for this type: the tap does nothing, as the list's add button does when no
        // slot is free.
        if (model433==null){
            return;
        }
        // Only the four sensor types ask for a name first; the control types continue at once with
        // an empty name.
        if (type==CameraContants.Alarm433Type.ALARM433_PIR||type==CameraContants.Alarm433Type.ALARM433_SMOKE_S||type==CameraContants.Alarm433Type.ALARM433_DOOR_S||type==CameraContants.Alarm433Type.ALARM433_AIR_S){
            showDialog(model433);
        }else {
            try {
                JSONObject obj = new JSONObject();
                obj.put("type", type);
                obj.put("camID", camID);
                obj.put("zone", model433.getZone());
                obj.put("sit", model433.getSit());
                obj.put("alarm433name", "");
                // The JSON string travels as the parameter of the new screen, and back() then
                // finishes this activity so Back does not return to this picker.
                openActicity(obj.toString(), CommonActivity.class, Alarm433_MatcheCodeFragment.class.getName());
                back();

            } catch (JSONException e) {
                // If building the JSON fails, the trace is printed and the picker stays open.
                e.printStackTrace();
            }
        }

    }

    /**
     * Assumes context is the hosting Activity. onCreate, the back event and both launch paths all
     * call this.
     */
    @Override
    public void back() {
        ((Activity)context).finish();
    }

    /**
     * model433 is the free slot; it is only read when OK is pressed with a non-empty name.
     */
    protected void showDialog(final Alarm433Model model433) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.common_edit_dialog, null);
        final EditText content_et = (EditText) view.findViewById(R.id.content_et);
        TextView ok_btn = (TextView) view.findViewById(R.id.ok_btn);
        TextView cancle_btn = (TextView) view.findViewById(R.id.cancle_btn);
        final Dialog dialog = new Dialog(context,
                R.style.dialog_sty);
        // Cancelling with Back or by touching outside only closes the dialog; nothing is launched.
        dialog.setCancelable(true);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(true);
        dialog.addContentView(view, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        dialog.show();
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = content_et.getText().toString();
                // An empty name shows a hint toast and leaves the dialog open for another try.
                if (TextUtils.isEmpty(name)) {
                    showToast(getTextString(R.string.alarm433_alias_lable));
                } else {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("type", type);
                        obj.put("camID", camID);
                        obj.put("zone", model433.getZone());
                        obj.put("sit", model433.getSit());
                        obj.put("alarm433name", name);
                        openActicity(obj.toString(), CommonActivity.class, Alarm433_MatcheCodeFragment.class.getName());
                        back();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after back() and also after a JSON failure, so the dialog never
                    // outlives this branch.
                    dialog.dismiss();
                }
            }
        });

        cancle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Created when the fragment is constructed, so it already exists when onCreate registers it.
     */
    private Event event = new Event() {
        @Override
        public void backEvent() {
            back();
        }

    };

    public void stopAudio(){
        if(pool!=null){
            pool.release();
            pool = null;
        }
    }

}
