/*
 * Calls NativeToolsModule the way the app's script does, through UniSDKInstance.callModuleMethod.
 * That method finds the module's class by its registered name and invokes a method carrying
 * @UniJSMethod. A method marked for the UI thread is only posted and returns null, so those tests
 * idle the main looper before checking the toast and the callback. The last test starts
 * NativePageActivity directly and clicks its view to check the result it finishes with.
 */
package com.selrilio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.selrilio.Activity.NativePageActivity;

import io.dcloud.MainActivityBase;
import io.dcloud.feature.uniapp.UniSDKInstance;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The plug-in's methods, called as the app's script calls them: through the runtime, by registered name. */
@RunWith(RobolectricTestRunner.class)
public class NativeToolsModuleTest {
    /**
     * setup() takes the activity through create, start and resume, so it serves as a live context
     * for the runtime.
     */
    private final Activity activity = Robolectric.buildActivity(MainActivityBase.class).setup().get();
    private final UniSDKInstance runtime = new UniSDKInstance(activity);

    @Test
    public void showToastShowsTheTitleAndCallsBackOnTheMainThread() throws Exception {
        List<Object> answers = new ArrayList<>();
        // A null return with no answer yet shows that the call was posted, not run. Both the toast
        // and the callback appear only after the idle.
        assertNull(runtime.callModuleMethod("NativeToolsModule", "showToast", "[{\"title\":\"hello\"}]", answers::add));
        assertTrue(answers.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals("success", ((JSONObject) answers.get(0)).getString("code"));
    }

    @Test
    public void showToastWithoutCallbackStillShows() throws Exception {
        // A null callback must not stop the toast from being shown.
        runtime.callModuleMethod("NativeToolsModule", "showToast", "[{\"title\":\"quiet\"}]", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("quiet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void testSyncFuncAnswersAtOnce() throws Exception {
        // testSyncFunc's value comes back directly, with no idle needed, so it is not marked for
        // the UI thread.
        JSONObject answer = (JSONObject) runtime.callModuleMethod("NativeToolsModule", "testSyncFunc", "[]", null);
        assertEquals("success", answer.getString("code"));
    }

    @Test
    public void nativePageTapFinishesWithItsResult() {
        // Robolectric only records the start. The test takes the recorded intent and builds the
        // page from it itself.
        activity.startActivityForResult(new Intent(activity, NativePageActivity.class), NativeToolsModule.REQUEST_CODE);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        NativePageActivity page = Robolectric.buildActivity(NativePageActivity.class, started).setup().get();
        FrameLayout content = page.findViewById(android.R.id.content);
        ((FrameLayout) content.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(page.isFinishing());
        // The page finishes with REQUEST_CODE as its result code rather than one of Activity's
        // result constants.
        assertEquals(NativeToolsModule.REQUEST_CODE, shadowOf(page).getResultCode());
        assertEquals("我是原生页面", shadowOf(page).getResultIntent().getStringExtra("respond"));
    }
}
