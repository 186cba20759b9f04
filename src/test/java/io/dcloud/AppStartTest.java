/*
 * Launches MainActivityBase through Robolectric with an appid extra of "X", then rebuilds the
 * order of the start steps from the log. Only entries under the five known tags are kept, each cut
 * to its tag and the first word of its message. mainPathTag is expected to be built from the app
 * id.
 */
package io.dcloud;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The app's start as Android runs it: the launcher activity, given an app id. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launchRunsEveryStartStepThenTheCallback() {
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("appid", "X");
        MainActivityBase app = Robolectric.buildActivity(MainActivityBase.class, launch).setup().get();

        assertEquals("Main_Path_X", app.mainPathTag);
        List<String> tags = Arrays.asList("DeviceInfo", "ImageLoaderUtil", "EventReporter", "SplashTrace", "Main_Path_X");
        // Keeping only the first word drops text that changes from run to run. For example,
        // "Main_App at 1234" becomes "Main_App" and "started restored=false" becomes "started".
        List<String> steps = ShadowLog.getLogs().stream()
                .filter(log -> tags.contains(log.tag))
                .map(log -> log.tag + ": " + log.msg.split(" ")[0])
                .collect(Collectors.toList());
        // The order is checked, not just presence: the callback's "started" must come after
        // "onCreate" and after every setup step.
        assertEquals(Arrays.asList("DeviceInfo: initPath", "ImageLoaderUtil: initImageLoader",
                "ImageLoaderUtil: initImageLoaderL", "EventReporter: ba_pull", "SplashTrace: Main_App",
                "Main_Path_X: onCreate", "Main_Path_X: started"), steps);
    }
}
