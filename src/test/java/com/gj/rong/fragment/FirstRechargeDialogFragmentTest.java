/*
 * Shows FirstRechargeDialogFragment in a Robolectric activity with a local image file as its cover
 * and checks the task text and cover image. It then taps recharge and checks that UrlActivity is
 * started with the recharge-list URL and that the dismiss callback ran.
 */
package com.gj.rong.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calridex.audiochat.R;
import com.gj.basemodule.common.WebConstants;
import com.zenlemex.chatapp.activity.UrlActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FirstRechargeDialogFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void showsCoverAndTaskThenRechargeOpensTheRechargePage() throws Exception {
        // A real 4x4 PNG, so the image loader has a decodable file behind the file URI.
        File cover = folder.newFile("cover.png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The domain is given with a trailing slash, but the expected URL below has the domain
        // without it, directly followed by the path constant.
        WebConstants.setWebMDomain("http://web.test/");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // An array, so the lambda can set the flag that the test reads after the click.
        boolean[] dismissed = {false};
        FirstRechargeDialogFragment dialog = FirstRechargeDialogFragment.Factory.create(
                cover.toURI().toString(), true, d -> dismissed[0] = true);
        dialog.show(activity.getSupportFragmentManager(), "firstRecharge");
        // Runs the fragment transaction so that requireView() returns the inflated dialog view.
        shadowOf(Looper.getMainLooper()).idle();

        View root = dialog.requireView();
        TextView tvTask = root.findViewById(R.id.tvTask);
        assertEquals(View.VISIBLE, tvTask.getVisibility());
        assertEquals(activity.getString(R.string.first_recharge_task), tvTask.getText().toString());
        ImageView ivCover = root.findViewById(R.id.ivCover);
        // The cover loads asynchronously, so this polls up to 100 times with 20 ms sleeps, about 2
        // s in all, draining the main looper each round.
        for (int i = 0; i < 100 && !(ivCover.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ivCover.getDrawable() instanceof BitmapDrawable);

        root.findViewById(R.id.tvRecharge).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the started intent instead of launching it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UrlActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://web.test" + WebConstants.GET_RECHARGE_LIST_URL, started.getStringExtra(UrlActivity.EXTRA_URL));
        assertTrue(dismissed[0]);
    }
}
