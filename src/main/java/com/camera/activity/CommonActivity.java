package com.camera.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;

import com.fentevex.R;
import com.camera.component.HeaderBar;
import com.camera.fragment.BaseFragment;

/**
 * Hosts the one fragment whose class name it is given; the fragment always gets an arguments
 * Bundle with the "fragment_param" string (null when none was passed).
 */
public class CommonActivity extends BaseActivity {

    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_screen);
        // Only on the first creation. After a recreate the system restores the fragment itself,
        // and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            String fragmentName = getIntent().getStringExtra(BaseFragment.ACTIVITY_PARAM);
            Bundle args = new Bundle();
            args.putString(BaseFragment.FRAGMENT_PARAM, getIntent().getStringExtra(BaseFragment.FRAGMENT_PARAM));
            fragment = Fragment.instantiate(this, fragmentName, args);
            getFragmentManager().beginTransaction().add(R.id.common_content, fragment).commit();
        } else {
            fragment = getFragmentManager().findFragmentById(R.id.common_content);
        }
    }

    /**
     * The back key does what the fragment's header back arrow does.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Fragments without a header listener get the default back behavior.
        if (keyCode == KeyEvent.KEYCODE_BACK && fragment instanceof HeaderBar.OnHeaderBarClickListener) {
            ((HeaderBar.OnHeaderBarClickListener) fragment).back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
