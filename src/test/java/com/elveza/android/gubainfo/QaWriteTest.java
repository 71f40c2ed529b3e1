/*
 * Robolectric tests for the question-and-answer screens, run against a stub server with user 1002
 * signed in and the remote config loaded. The `ask` helper opens the question screen through
 * StartActivityUtils, types the text and presses send. `hotList` fetches the hot list from the
 * server to see where a new question landed. Each test sets the reward flag it needs before
 * asking, then checks the question's result through the toast, whether the screen finished, and
 * the list's first entry.
 */
package com.elveza.android.gubainfo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.elveza.account.AccountManager;
import com.elveza.android.gubainfo.activity.QAReplyActivity;
import com.elveza.android.gubainfo.activity.WenDaAddQuestionActivity;
import com.elveza.android.gubainfo.util.StartActivityUtils;
import com.elveza.android.gubalib.R;
import com.elveza.config.QAConfig;
import com.elveza.home.config.RemoteConfigManager;
import com.elveza.service.guba.bean.qa.HotList;
import com.elveza.service.guba.bean.qa.QAHotList;
import com.elveza.service.guba.qa.QaApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Asking a question and answering one from their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QaWriteTest {

    private StubServer stub;

    @Before
    public void start() throws Exception {
        stub = GubaTestSupport.start("1002");
        GubaTestSupport.signIn("1002", "价值投资老王");
        // Loading the config must succeed before the Q&A config data can be checked.
        assertTrue(GubaTestSupport.loadConfig());
        // The Q&A limits (and whether questions carry a bounty) are read from the config now.
        assertTrue(RemoteConfigManager.getInstance().getQaConfigData() != null);
    }

    @After
    public void stop() {
        AccountManager.setLoginFlag(false);
        stub.stop();
    }

    /**
     * Returns right after pressing send, without waiting, so each caller awaits the outcome it
     * expects: a finish, a toast, or staying open.
     */
    private static WenDaAddQuestionActivity ask(String text) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        StartActivityUtils.startAskQuestion(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        WenDaAddQuestionActivity activity = Robolectric.buildActivity(WenDaAddQuestionActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.editContent)).setText(text);
        ((com.elveza.android.gubainfo.ui.GTitleBar) activity.findViewById(R.id.title_guba_post_question_head)).mRightButton.performClick();
        return activity;
    }

    private static QAHotList hotList() throws InterruptedException {
        // A one-element array, because the anonymous callback may only capture effectively final
        // locals but must hand back the result.
        final QAHotList[] list = new QAHotList[1];
        // On failure nothing is stored, `list[0]` stays null, and the assertion fails once `await`
        // gives up.
        QaApi.getHotList(1, 5, 0, new Callback<QAHotList>() {
            @Override
            public void onResponse(Call<QAHotList> call, Response<QAHotList> response) {
                list[0] = response.body();
            }

            @Override
            public void onFailure(Call<QAHotList> call, Throwable t) {
            }
        });
        assertTrue(GubaTestSupport.await(() -> list[0] != null));
        return list[0];
    }

    @Test
    public void aFreeQuestionIsAskedAndLeadsTheHotList() throws Exception {
        // The flag is set before `ask`, so the question screen reads it when it opens.
        QAConfig.isContainReward.update(false);
        final WenDaAddQuestionActivity activity = ask("明年的分红会比今年高吗？");
        assertTrue(GubaTestSupport.await(activity::isFinishing));
        assertEquals("提问成功！", ShadowToast.getTextOfLatestToast());
        HotList first = hotList().getData().get(0);
        assertEquals("明年的分红会比今年高吗？", first.getQContent());
        // A free question carries no money.
        assertEquals(0, first.getMoney());
    }

    @Test
    public void withRewardsTheQuestionOffersTheDefaultBountyAndWaitsForPayment() throws Exception {
        QAConfig.isContainReward.update(true);
        // With rewards on, the screen stays open waiting for payment, so there is no finish to
        // await before checking the list.
        final WenDaAddQuestionActivity activity = ask("这只票的护城河在哪里？");
        HotList first = hotList().getData().get(0);
        // The new question may not top the hot list yet. The list is fetched again up to 20 more
        // times until its first entry is this question.
        for (int i = 0; i < 20 && !"这只票的护城河在哪里？".equals(first.getQContent()); i++) {
            first = hotList().getData().get(0);
        }
        assertEquals("这只票的护城河在哪里？", first.getQContent());
        // The question offers 2, the default bounty.
        assertEquals(2, first.getMoney());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEmptyQuestionIsRefusedWithTheServersMessage() throws Exception {
        final WenDaAddQuestionActivity activity = ask("");
        // The text checked is the server's refusal shown as a toast, not a check made on the
        // screen itself.
        assertTrue(GubaTestSupport.await(() -> "问题内容不能为空".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anAnswerIsSentAndHandedBack() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        StartActivityUtils.startQAReply(from, "Q101", "什么是市盈率？");
        Intent intent = shadowOf(from).getNextStartedActivity();
        final QAReplyActivity activity = Robolectric.buildActivity(QAReplyActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.editContent)).setText("股价除以每股收益，越低越便宜");
        activity.findViewById(R.id.btn_publish).performClick();
        // Publishing ends the screen with RESULT_OK. The server's raw reply is handed back as
        // "respJson", and status 0 marks success.
        assertTrue(GubaTestSupport.await(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("respJson").contains("\"status\":0"));
    }
}
