/*
 * Checks the status that alipay_deal sends back to the page for each result string the Alipay app
 * can return. A shadow of AlipayApi replaces the pay call: it parses the test's chosen string with
 * PayResult and passes only its status to the completion listener. The test runs one async page
 * call per case through a started Host and reads the callback text from the host's report. The
 * shared static field carries each case's string into the shadow, so the cases must run one after
 * another.
 */
package com.selvetix.group.model.handler;

import static org.junit.Assert.assertTrue;

import com.selvetix.group.model.protocol.OnPayFinishListener;
import com.selvetix.group.model.share.AlipayApi;
import com.selvetix.group.model.share.PayResult;
import com.selvetix.group.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * alipay_deal's answer for each result the Alipay app can give, as PayResult reads it. PayTask itself cannot be
 * given another answer here (Robolectric cannot instrument its class), so AlipayApi.pay hands the result on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlipayDealResultTest.AlipayAnswer.class)
public class AlipayDealResultTest {

    @Implements(AlipayApi.class)
    public static class AlipayAnswer {
        /**
         * Static because Robolectric creates the shadow instance itself; the loop sets it before
         * each call, and pay reads it when the call arrives.
         */
        static String result;

        @Implementation
        protected void pay(String payInfo, OnPayFinishListener completion) {
            // Only the resultStatus part reaches the completion, so memo and result text never
            // change the expected answer.
            completion.finishWithResult(new PayResult(result).getResultStatus());
        }
    }

    @Test
    public void eachPayResultCodeGivesItsAnswer() throws Exception {
        // Each pair is a raw result and the expected status/data text; for example, 9000 gives
        // code 0 with data true, 6001 gives 100, and an empty string gives 101, the same as the
        // network case 6002.
        String[][] answers = {
                {"resultStatus={9000};memo={};result={out_trade_no=T1}", "{\"code\":0},\"data\":true"},
                {"resultStatus={8000};memo={processing};result={}", "{\"code\":103},\"data\":false"},
                {"resultStatus={6004};memo={unknown};result={}", "{\"code\":103},\"data\":false"},
                {"resultStatus={6001};memo={cancelled};result={}", "{\"code\":100},\"data\":false"},
                {"resultStatus={6002};memo={network};result={}", "{\"code\":101},\"data\":false"},
                {"", "{\"code\":101},\"data\":false"},
        };
        Host host = new Host();
        host.start();
        for (String[] answer : answers) {
            AlipayAnswer.result = answer[0];
            // Both orderDetail and sign are present, so the handler gets as far as pay;
            // InterAction 2 with CallBack "cb" returns the answer as a CallBack script.
            String report = host.run("{\"Handler\":\"Business.alipay_deal\",\"Data\":{\"orderDetail\":\"a=1\",\"sign\":\"s\"},"
                    + "\"InterAction\":2,\"CallBack\":\"cb\"}");
            // The failure message holds the raw result and the whole report, so a wrong code shows
            // which case failed.
            assertTrue(answer[0] + "\n" + report, report.contains("CallBack(\"cb\",{\"status\":" + answer[1]));
        }
        host.stop();
    }
}
