/*
 * Runs BDGameSDK through its bound-service branch: once the platform's service app is connected to
 * BDGameSDK.conn, init, login, the user getters, pay, the auth query, tags and logout are all
 * answered by that service, not by the local pay center. ServiceApp records what each call sent
 * and answers with fixed results, so the test can check both what the game asked for and what it
 * got back. The login step goes through CallBackActivity and a helper activity started for a
 * result, and the user set on ServiceApp is what the getters then report.
 */
package com.baidu.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IInterface;

import com.baidu.gamesdk.facade.CallBackActivity;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.remote.AppInfo;
import com.baidu.platformsdk.remote.RemoteService;
import com.baidu.platformsdk.remote.ServiceMessage;
import com.baidu.platformsdk.remote.ServiceResponse;
import com.baidu.platformsdk.remote.TaskRecord;
import com.baidu.platformsdk.server.TestPlatform;
import com.baidu.platformsdk.server.TestPlatform.Answer;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The remote path: the platform's service app binds conn and BDGameSDK's calls go to it. */
@RunWith(RobolectricTestRunner.class)
public class BDGameSDKRemoteTest {

    @After
    public void unbind() {
        // The connection is held statically by BDGameSDK, so it is disconnected after each test or
        // later tests would still route calls to the service.
        BDGameSDK.conn.onServiceDisconnected(null);
    }

    @Test
    public void theBoundServiceLogsInPaysAndAnswersTheGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestPlatform.setUp();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        BDGameSDK.init(game, TestPlatform.setting(), new Answer<Void>()::onCallback);
        Answer<Void> login = new Answer<Void>();
        BDGameSDK.login(login::onCallback);
        // Intents started before the service connects are cleared, so the next started activity
        // read below is the CallBackActivity from the service's init answer.
        shadowOf(app).clearNextStartedActivities();

        ServiceApp service = new ServiceApp();
        // Connecting the binder makes the SDK call init on it at once, sending the app id, the app
        // key and ACTIVE mode in the TaskRecord.
        BDGameSDK.conn.onServiceConnected(new ComponentName("com.baidu.platformsdk.wxpay", "GameService"), service);
        assertEquals(TestPlatform.APP_ID, service.record.appid);
        assertEquals(TestPlatform.APP_KEY, service.record.appkey);
        assertEquals(TaskRecord.Mode.ACTIVE, service.record.mode);

        // the service's init answer starts the login in the service app through CallBackActivity
        Activity callBack = Robolectric.buildActivity(CallBackActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        ShadowActivity.IntentForResult helper = shadowOf(callBack).getNextStartedActivityForResult();
        assertEquals("com.baidu.gamesdk.impl.TempActivity", helper.intent.getComponent().getClassName());
        // The helper activity is started with "login" as its params extra, and its result, not a
        // service call, is what ends the game's login.
        assertEquals("login", helper.intent.getStringExtra("params"));
        // The user has to be set before the result is relayed, since the SDK reads the logged-in
        // user from the service after login; name carries the uid, checksum the display name and
        // url the access token.
        service.user = new AppInfo();
        service.user.name = "7001";
        service.user.checksum = "Player";
        service.user.url = "oauth-token";
        service.user.versionCode = 1;
        shadowOf(callBack).receiveResult(helper.intent, Activity.RESULT_OK,
                new Intent().putExtra("resultCode", 0).putExtra("resultDes", "logged in"));
        assertEquals("logged in", login.await().desc);
        assertEquals(0, login.code);
        assertTrue(callBack.isFinishing());

        BDPlatformUser user = BDGameSDK.getLoginUser(app);
        assertEquals("7001", user.getUid());
        assertEquals("Player", user.getDisplayName());
        assertEquals("oauth-token", user.getBaiduOAuthAccessToken());
        // AppInfo gives no BDUSS, so the user reports an empty string for it.
        assertEquals("", user.getBaiduBDUSS());
        assertEquals(BDPlatformUser.UserType.Baidu, user.getUserType());
        assertTrue(BDGameSDK.isLogined());
        assertEquals("7001", BDGameSDK.getLoginUid());

        PayOrderInfo order = TestPlatform.order("order-1", 600);
        order.setExtInfo("ext");
        order.setCpUid("cp-1");
        Answer<PayOrderInfo> pay = new Answer<PayOrderInfo>();
        assertTrue(BDGameSDK.pay(order, null, pay::onCallback));
        // The order's fields arrive spread over name, timestamp, type, extra and payload; ext and
        // the cp uid come through as "ext" and "cp-1".
        assertEquals("100 gems 600 10 ext cp-1", service.order.name + " " + service.order.timestamp + " "
                + service.order.type + " " + service.order.extra + " " + service.order.payload);
        // ServiceApp's pay always answers -32, and the game receives it unchanged.
        assertEquals(-32, pay.await().code);

        Answer<Integer> auth = new Answer<Integer>();
        BDGameSDK.queryLoginUserAuthenticateState(app, auth::onCallback);
        // The service answers the string "2", and the game gets it as the Integer 2.
        assertEquals(Integer.valueOf(2), auth.await().data);

        BDGameSDK.onTag("level", Collections.singletonMap("lv", "3"));
        // The attribute map reaches the service as a JSON array of key and value objects, after
        // the event name.
        assertEquals("level [{\"key\":\"lv\",\"value\":\"3\"}]", service.tag);
        BDGameSDK.logout();
        // logout clears ServiceApp.user, so isLogined turning false shows the SDK asks the service
        // and keeps no login of its own.
        assertFalse(BDGameSDK.isLogined());
    }

    /**
     * Stand-in for the platform's service app as its binder reaches the game: from another
     * process, so every call goes through the parcels.
     */
    static final class ServiceApp extends RemoteService.Stub {
        /**
         * Each field keeps the last value the SDK passed in, or, for user, the login that the
         * getters report back.
         */
        TaskRecord record;
        AppInfo user;
        ServiceMessage order;
        String tag;

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // Returning null makes the generated asInterface wrap this binder in a proxy instead
            // of handing back this object.
            return null;
        }

        @Override
        public void init(TaskRecord record, ServiceResponse response) throws android.os.RemoteException {
            this.record = record;
            // Answering 0 right away is what makes the SDK go on to the login step through
            // CallBackActivity.
            response.onResult(0, "", null);
        }

        @Override
        public String getLoginUid() {
            return user == null ? null : user.name;
        }

        @Override
        public AppInfo getLoginUser() {
            return user;
        }

        @Override
        public String getLoginAccessToken() {
            return user == null ? null : user.url;
        }

        @Override
        public boolean isLogined() {
            return user != null;
        }

        @Override
        public void logout() {
            user = null;
        }

        @Override
        public void onTag(String event, String attributesJson) {
            tag = event + " " + attributesJson;
        }

        @Override
        public boolean hasBindPhoneNum() {
            return false;
        }

        @Override
        public void queryLoginUserAuthenticateState(ServiceResponse response) throws android.os.RemoteException {
            response.onResult(0, "", "2");
        }

        /** Billing answers unpaid: the order is taken, its result unknown (-32). */
        @Override
        public void pay(ServiceMessage order, String reservedParams, ServiceResponse response)
                throws android.os.RemoteException {
            this.order = order;
            response.onResult(-32, "order submitted", null);
        }

        @Override
        public void modifyPassword() {
        }

        @Override
        public void bindPhoneNum() {
        }

        @Override
        public void changeBindPhoneNum() {
        }

        @Override
        public void enterRechargeHistory() {
        }
    }
}
