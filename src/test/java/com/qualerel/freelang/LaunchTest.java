package com.qualerel.freelang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.qualerel.freelang.activities.DictionaryActivity;
import com.qualerel.freelang.activities.InitialActivity;
import com.qualerel.freelang.activities.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class LaunchTest extends AppTestBase {

    static InitialActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), InitialActivity.class);
        InitialActivity splash = Robolectric.buildActivity(InitialActivity.class, launcher).setup().get();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return splash;
    }

    @Test
    public void freshInstallLeadsToStartScreenWithDownloadButton() throws Exception {
        InitialActivity splash = launch();
        StartActivity start = next(splash);

        assertTrue(splash.isFinishing());
        assertEquals(View.VISIBLE, start.findViewById(R.id.btn_downloadWordList).getVisibility());
        assertNotNull(start.getSupportActionBar());
    }
}
