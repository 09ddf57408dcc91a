package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.draretia.haipi.huiyan.view.NewMainActivity;
import com.draretia.haipi.newhand.CommitFeedbackActivity;
import com.draretia.haipi.newhand.ContactUsActivity;
import com.draretia.haipi.newhand.NewHandActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The beginner guide's help pages and the feedback the server stand-in stores. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    @Test
    public void guidePagesAndFeedback() {
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
        Activity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // The guide buttons live on the first tab, so that tab is selected before btn3, btn7 and
        // btn9 are clicked.
        main.findViewById(R.id.first_page).performClick();
        Activity page = TestSupport.open(main, R.id.btn3);
        assertEquals("商品管理", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(NewHandActivity.class, TestSupport.open(main, R.id.btn7).getClass());

        Activity feedback = TestSupport.open(main, R.id.btn9);
        assertEquals(CommitFeedbackActivity.class, feedback.getClass());
        // Text made only of spaces is refused the same way as empty text.
        TestSupport.type(feedback, R.id.ed_feedback, "   ");
        feedback.findViewById(R.id.tv_confirm).performClick();
        assertEquals("留言和建议不能为空", TestSupport.toast());
        assertFalse(feedback.isFinishing());
        TestSupport.type(feedback, R.id.ed_feedback, "希望增加按客户统计的报表");
        // The empty-text toast is cleared so that the later assertion sees only the success toast.
        ShadowToast.reset();
        feedback.findViewById(R.id.tv_confirm).performClick();
        // Submission is asynchronous, and the activity finishing marks the server's reply.
        TestSupport.waitFor(feedback::isFinishing);
        assertEquals("留言和建议反馈成功", TestSupport.toast());
    }

    @Test
    public void oldGuideFromPersonalCentre() {
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.wode).performClick();
        Activity guide = TestSupport.open(main, R.id.tv_zhinan);
        assertEquals(ContactUsActivity.class, TestSupport.open(guide, R.id.btn8).getClass());
        // The old guide's back control finishes the guide activity.
        guide.findViewById(R.id.back).performClick();
        assertTrue(guide.isFinishing());
    }
}
