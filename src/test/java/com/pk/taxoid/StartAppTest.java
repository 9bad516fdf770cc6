/*
 * Launches the login activity in native graphics mode and lets the main looper run queued work. It
 * then prints every visible non-empty text in the view tree and renders the decor view into
 * target/start.png. The only assertion is that the sign button exists; the printed lines and the
 * image are meant for a person to read.
 */
package com.pk.taxoid;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pk.taxoid.activities.AuthActivity;
import com.pk.taxoid.support.AppTest;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import android.os.Looper;

/**
 * The README's start command: starts the server stand-in, launches the manifest's launcher
 * activity, prints the texts on screen and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTest {
    @Test
    public void startsToTheLoginScreen() throws Exception {
        AuthActivity activity = Robolectric.setupActivity(AuthActivity.class);
        // Idling the main looper runs posted work, so texts set after creation are included in the
        // output.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The bitmap takes the laid-out size of the decor view; the NATIVE graphics mode above is
        // what lets draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNotNull(root.findViewById(R.id.sign_button));
    }

    private static void printTexts(View view) {
        // A hidden view skips its whole subtree, so texts inside invisible groups are never
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("SCREEN: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
