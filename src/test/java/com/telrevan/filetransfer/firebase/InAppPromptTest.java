/*
 * Checks that the in-app prompt loads an image from a file URI and opens its target on tap. The
 * target can be an activity class name or a web URL. The helper builds the comma-joined extra that
 * the prompt parses.
 */
package com.telrevan.filetransfer.firebase;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.TestSupport;
import com.telrevan.filetransfer.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InAppPromptTest {

    /**
     * Writes a real 4x4 PNG to storage and passes "image URI, target" as the prompt's text, with
     * the image always first.
     */
    private static InAppPrompt prompt(String target) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        File image = TestSupport.writeFile("promo.png", png.toByteArray());
        Intent intent = new Intent().putExtra(InAppPrompt.KEY_TEXT, image.toURI() + "," + target);
        return TestSupport.launch(InAppPrompt.class, intent).get();
    }

    @Test
    public void showsTheImageAndTapOpensTheClassOrTheUrl() throws Exception {
        InAppPrompt activity = prompt(SettingsActivity.class.getName());
        ImageView image = activity.findViewById(R.id.iv);
        // A non-null drawable shows that the PNG was read from its file URI.
        assertNotNull(image.getDrawable());
        image.performClick();
        // A class-name target starts that component directly, and the prompt then finishes.
        assertEquals(SettingsActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A URL target is opened with ACTION_VIEW, carrying the URL as its data.
        activity = prompt("http://publisher.example/page");
        activity.findViewById(R.id.iv).performClick();
        Intent view = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://publisher.example/page", view.getDataString());
    }
}
