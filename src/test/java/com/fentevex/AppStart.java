package com.fentevex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.camera.fragment.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not one of the tests): the cameras of the simulated LAN are stored
 * as a user would have added them, the launcher is started with the stand-ins active, the cameras
 * connect, and the screen's texts are printed and saved as target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        TestEnv.reset();
        TestEnv.storeCamera(TestEnv.LIVING_ROOM, "admin", "admin", 0);
        TestEnv.storeCamera(TestEnv.FRONT_YARD, "admin", "yard2024", 1);
        TestEnv.storeCamera(TestEnv.FRONT_DOOR, "admin", "admin", 2);
        TestEnv.storeCamera(TestEnv.HALL_360, "admin", "hall360", 3);
        MainActivity app = TestEnv.startApp().get();
        // Runs for the system property start.millis, or 4000 ms when it is unset, so the cameras
        // have time to connect.
        TestEnv.run(Long.getLong("start.millis", 4000));

        View root = app.getWindow().getDecorView();
        print(root);
        // Sized from the laid-out decor view, because createBitmap rejects a zero width or height.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative, so the file is written under the working directory.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out of the output.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[screen] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
