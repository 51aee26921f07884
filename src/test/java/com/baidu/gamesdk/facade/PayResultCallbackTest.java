package com.baidu.gamesdk.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.server.TestPlatform.Answer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayResultCallbackTest {

    /** The pay center's codes as the game hears them: paid, cancelled, failed, anything else submitted. */
    @Test
    public void payCodesAreMappedForTheGame() {
        int[][] codes = {{0, 0}, {-3001, -30}, {-3002, -31}, {-3003, -32}, {Integer.MIN_VALUE, -32}};
        PayOrderInfo order = new PayOrderInfo();
        for (int[] code : codes) {
            Answer<PayOrderInfo> game = new Answer<PayOrderInfo>();
            SdkFacade.PayResultCallback.create(game::onCallback).onCallback(code[0], "text", order);
            assertEquals(code[1], game.code);
            assertEquals("text", game.desc);
            assertSame(order, game.data);
        }
    }
}
