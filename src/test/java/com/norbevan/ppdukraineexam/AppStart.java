package com.norbevan.ppdukraineexam;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbevan.advertisingplatform.ADSPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start in its host, Robolectric: mvn test -Dtest=AppStart (not part of the test run).
 * The ad platform reads the Parse stand-in's store in stubs/parse. It prints what the menu shows
 * and writes target/menu.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = AppRunner.start();
        View screen = activity.getWindow().getDecorView();
        ADSPlatform ads = ADSPlatform.getInstance();
        System.out.println("Ad settings: " + ads.getSettings().getAdsType() + " every " + ads.getSettings().getAdsFrequency()
                + " opening(s), ad platform ready: " + ads.isCanShowing());
        System.out.println("Menu:");
        print(screen);
        // Robolectric ends fragment animations without drawing, so the replaced splash stays listed
        // as a disappearing child; a device's next frame would drop it.
        ((ViewGroup) activity.findViewById(R.id.content_frame)).clearDisappearingChildren();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/menu.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/menu.png");
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown())
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
