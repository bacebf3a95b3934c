package com.lanrinex.sgzclient.sp.core;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.DisplayMetrics;

import com.lanrinex.sgzclient.MainActivity;
import com.lanrinex.sgzclient.TestGame;
import com.lanrinex.stubs.ShadowServiceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameMessagesTest {

    /** The game's provider with what reaches setEffectPoint kept. */
    private static class Recording extends com.lanrinex.sgzclient.sp.MNM.MNMServiceProvider {
        final List<String> points = new ArrayList<>();

        @Override
        public void setEffectPoint(String pointId, HashMap<String, String> map) {
            points.add(pointId + " " + map);
        }
    }

    @Test
    public void effectPointsAndRechargeFlagsAreParsed() throws Exception {
        MainActivity activity = TestGame.start(true).get();
        Recording sp = new Recording();
        // Initialized by hand, since the game's own provider would not record.
        sp.initialize("MNM", activity);
        // "id|key|value": a map only when key and value are both there; a bare or half id gives
        // null, and "" makes no call.
        for (String payload : new String[] {"p1|level|30", "p2|k|", "p3", "p4||", ""}) {
            sp.handleGameMessage(ServiceProvider.CM_SET_EFFECT_POINT, payload);
        }
        sp.handleGameMessage(ServiceProvider.CM_SET_NOT_RECHARGE_FLAG, "");
        sp.handleGameMessage(ServiceProvider.CM_SET_TOTAL_RECHARGE_GOLD, "680");
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("p1 {level=30}", "p2 null", "p3 null", "p4 null"), sp.points);
        assertTrue(sp.mNorRechargeFlag);
        assertEquals(680, sp.mTotalRechargeGold);
    }

    @Test
    public void engineCallsResolutionUuidAndMd5() throws Exception {
        MainActivity activity = TestGame.start(true).get();
        GameSP.sp.UpdateResolution();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The engine gets 1114 with width/height in pixels.
        assertEquals("1114 " + dm.widthPixels + "/" + dm.heightPixels,
                ShadowServiceProvider.messages.get(ShadowServiceProvider.messages.size() - 1));
        String first = GameSP.sp.genUUID();
        String second = GameSP.sp.genUUID();
        assertEquals(33, first.length());
        // The last of 33 characters is a digit that goes up by one each call, 9 wrapping to 0.
        assertEquals((first.charAt(32) - '0' + 1) % 10, second.charAt(32) - '0');
        // Lower-case hex of 32 digits, checked against the known MD5 vectors.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ServiceProvider.getMD5("abc"));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", ServiceProvider.getMD5("a"));
    }
}
