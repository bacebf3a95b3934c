// Stand-in for the game side of ServiceProvider.sendGameMessage (the SG2D engine's native entry):
// this Robolectric shadow keeps the messages the platform sends to the game, as "id payload".
package com.lanrinex.stubs;

import com.lanrinex.sgzclient.sp.core.ServiceProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(ServiceProvider.class)
public class ShadowServiceProvider {
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    public static void sendGameMessage(ServiceProvider g, int msgId, String param) {
        messages.add(msgId + " " + param);
    }
}
