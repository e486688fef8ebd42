package ixrelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import ixrelio.analytics.GtAnalytics;
import ixrelio.common.GtSetting;
import ixrelio.example.ExampleHostActivity;

/** Gtv3.onAppResume. */
public class ResumeTest extends SdkTestBase {

    @Test
    public void resumeSendsTheInstallOnceAndTheLoginAgainOnANewDay() throws Exception {
        ActivityController<ExampleHostActivity> host = startHost();
        AnalyticsTest.settle();
        AnalyticsTest.settle();
        // no Play services here, so the advertising id is ""
        assertEquals("", GtSetting.adId);
        assertEquals("", lastRecord("install").get("advid"));
        assertTrue(app.getSharedPreferences("Gtv3PRef", Context.MODE_PRIVATE).getBoolean("SendInstall", false));

        Gtv3.loginWithServerId("Hero", 3);
        GtSetting.adId = "looked up";
        host.pause().resume();                   // same day: no login again, no second id lookup
        AnalyticsTest.settle();
        assertEquals(1, server.records("login").size());
        for (Object analyst : (List<?>) get(GtAnalytics.class, "analysts")) {
            if (analyst.getClass().getSimpleName().equals("AnalystInfDrariNor")) {
                Field day = analyst.getClass().getDeclaredField("lastLoginDate");
                day.setAccessible(true);
                day.setInt(analyst, 0);          // no day of the month: the login was on another day
            }
        }
        host.pause().resume();
        AnalyticsTest.settle();
        assertEquals(2, server.records("login").size());
        assertEquals("Hero", lastRecord("login").get("character_name"));
        assertEquals("looked up", GtSetting.adId);

        // the game's next start: the id is looked up again, the install is not sent again
        set(Gtv3.class, "isExecute", false);
        GtSetting.canSendInstall = true;
        host.pause().resume();
        AnalyticsTest.settle();
        AnalyticsTest.settle();
        assertEquals("", GtSetting.adId);
        assertEquals(1, server.records("install").size());
    }
}
