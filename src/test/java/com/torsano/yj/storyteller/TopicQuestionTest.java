/*
 * Covers the topic and question screens and the local response database. TopicActivity gets the
 * org, cause and country ids as extras and shows the organization's name, a logo-derived colour
 * and its topics. A picked topic starts QuestionActivity with TopicInfo and OrganizationInfo
 * extras, and QuestionActivity marks each question from DBManager and leads on to the camera, the
 * share dialog or FirstActivity. ResponseTest also uses the static response helper.
 */
package com.torsano.yj.storyteller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torsano.yj.storyteller.activies.camera.CameraActivity;
import com.torsano.yj.storyteller.activies.dialog.ShareDialogActivity;
import com.torsano.yj.storyteller.activies.first.FirstActivity;
import com.torsano.yj.storyteller.activies.topic.QuestionActivity;
import com.torsano.yj.storyteller.activies.topic.TopicActivity;
import com.torsano.yj.storyteller.database.DBManager;
import com.torsano.yj.storyteller.model.GlobalVars;
import com.torsano.yj.storyteller.model.OrganizationInfo;
import com.torsano.yj.storyteller.model.QuestionInfo;
import com.torsano.yj.storyteller.model.ResponseInfo;
import com.torsano.yj.storyteller.model.TopicInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

public class TopicQuestionTest extends AppTest {

    /**
     * Cause and country "0" ask for all of the organization's topics, since ApiServer's matches
     * treats "0" as no narrowing.
     */
    static Intent topics(String org, String cause, String country) {
        return new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class)
                .putExtra("org_id", org).putExtra("cause_id", cause).putExtra("country_id", country);
    }

    static ActivityController<QuestionActivity> openQuestions(String topicName) {
        // Questions are opened through the real topic screen, so the QuestionActivity extras are
        // exactly the ones TopicActivity sends.
        TopicActivity topicActivity = Robolectric.buildActivity(TopicActivity.class, topics("153449", "0", "0")).setup().get();
        clickRow(topicActivity.findViewById(R.id.rvData), topicName);
        ActivityController<QuestionActivity> controller = Robolectric.buildActivity(QuestionActivity.class,
                shadowOf(topicActivity).getNextStartedActivity()).setup();
        RecyclerView list = controller.get().findViewById(R.id.rvData);
        // More than one row means questions loaded beyond the header; an error reply leaves just
        // 1.
        Host.runUntil("the questions", () -> list.getAdapter().getItemCount() > 1);
        return controller;
    }

    static ResponseInfo response(String questionId, String photoUrl, String text) {
        // Only these three fields are set; the rest keep ResponseInfo's defaults.
        ResponseInfo info = new ResponseInfo();
        info.question_id = questionId;
        info.photo_url = photoUrl;
        info.response_text = text;
        return info;
    }

    @Test
    public void topicsOfTheOrganizationUnderItsNameAndLogoOpenTheirQuestions() {
        TopicActivity activity = Robolectric.buildActivity(TopicActivity.class, topics("153449", "0", "0")).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvData);
        // the header, the spacer row, three topics
        Host.runUntil("the topics", () -> list.getAdapter().getItemCount() == 5);
        assertEquals("Storyteller Foundation", ((TextView) activity.findViewById(R.id.txtTopicTitle)).getText().toString());

        View color = activity.findViewById(R.id.relativeColor);
        // The header starts black and takes its colour from the logo once the image has loaded, so
        // the test waits for it to change.
        Host.runUntil("the header colour from the logo", () -> ((ColorDrawable) color.getBackground()).getColor() != Color.BLACK);
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.imgTopic)).getDrawable());

        clickRow(list, "Learning to read");
        Intent questions = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), questions.getComponent().getClassName());
        // "Learning to read" is topic 3, and the intent carries whole TopicInfo and
        // OrganizationInfo objects, not just ids.
        assertEquals("3", ((TopicInfo) questions.getSerializableExtra("topic")).topic_id);
        assertEquals("153449", ((OrganizationInfo) questions.getSerializableExtra("organization")).org_id);

        // Back finishes the topic screen.
        activity.findViewById(R.id.imgBack).performClick();
        assertTrue(activity.isFinishing());
    }

    private static void touch(View view, int action, float y) {
        // Down time 0 and x 100 are fixed while action and y vary, so DOWN at 200 then MOVE at 300
        // is a 100-pixel pull downward.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100, y, 0);
        view.dispatchTouchEvent(event);
        // recycle returns the event to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }

    @Test
    public void topicHeaderFollowsScrollAndPullThenBouncesBack() {
        TopicActivity activity = Robolectric.buildActivity(TopicActivity.class, topics("153449", "0", "0")).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvData);
        Host.runUntil("the topics", () -> list.getAdapter().getItemCount() == 5);
        // more rows than the screen holds
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgScrollMarker).getVisibility());

        View header = activity.findViewById(R.id.relativeContainer);
        // Pulling 100 pixels down at the top stretches the header, so its vertical scale grows
        // past 1.
        touch(list, MotionEvent.ACTION_DOWN, 200);
        touch(list, MotionEvent.ACTION_MOVE, 300);
        assertTrue(header.getScaleY() > 1);
        touch(list, MotionEvent.ACTION_UP, 300);
        // On release the header scale and the list offset both return to 1 and 0.
        Host.runUntil("the bounce back", () -> header.getScaleY() == 1 && list.getTranslationY() == 0);

        list.scrollBy(0, 60);
        Host.runUntil("the scroll", () -> true);
        // After a 60-pixel scroll the header fades in while the toolbar fades out, so their alphas
        // move in opposite directions.
        assertTrue(activity.findViewById(R.id.relativeHeader).getAlpha() > 0);
        assertTrue(activity.findViewById(R.id.relativeToolbar).getAlpha() < 1);
    }

    @Test
    public void questionsShowTheirStoredStateAndLeadOn() {
        // A fresh DBManager on the same application stores the answer to 101 before the screen
        // opens, so that row shows as completed.
        new DBManager(RuntimeEnvironment.getApplication()).open().save(response("101", "http://localhost:8766/p.png", "My story"));
        ActivityController<QuestionActivity> controller = openQuestions("Why you give");
        QuestionActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.rvData);

        // the header, two questions, one Finished row
        assertEquals(4, list.getAdapter().getItemCount());
        // An answered question shows the completed panel in place of the progress tools, and an
        // unanswered one shows the progress tools.
        View answered = row(list, "What made you start giving?");
        assertEquals(View.VISIBLE, answered.findViewById(R.id.linearCompleted).getVisibility());
        assertEquals(View.GONE, answered.findViewById(R.id.linearProgressTool).getVisibility());
        View open = row(list, "Which moment showed you the difference it makes?");
        assertEquals(View.VISIBLE, open.findViewById(R.id.linearProgressTool).getVisibility());

        answered.findViewById(R.id.linearShare).performClick();
        // Share is started for a result, so it is read with getNextStartedActivityForResult rather
        // than getNextStartedActivity.
        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ShareDialogActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("My story", ((ResponseInfo) share.getSerializableExtra("response")).response_text);

        open.findViewById(R.id.btnTellMyStory).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // Tell My Story on question 102 passes the whole QuestionInfo to the camera.
        assertEquals("102", ((QuestionInfo) camera.getSerializableExtra("question")).question_id);

        // Coming back, the states reload from the database, and the Finished row stays one.
        GlobalVars.g_dbManager.save(response("102", "http://localhost:8766/q.png", "Another"));
        // GlobalVars.g_dbManager is the database the app itself reads, so this save shows on
        // resume.
        controller.pause().resume();
        Host.runUntil("the list to settle", () -> true);
        // Reloading replaces the rows instead of appending, so the count stays 4.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(list, "Which moment showed you the difference it makes?").findViewById(R.id.linearCompleted).getVisibility());

        row(list, "Finished").findViewById(R.id.btnFinished).performClick();
        Intent first = shadowOf(activity).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), first.getComponent().getClassName());
        // FirstActivity is started with CLEAR_TOP, which closes the screens opened above it.
        assertTrue((first.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void databaseKeepsOneRowPerQuestion() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication()).open();
        // A missing question gives a ResponseInfo with an empty question_id, not null.
        assertEquals("", db.getResponse("404").question_id);
        db.save(response("7", "http://localhost:8766/a.png", "first"));
        db.save(response("7", "http://localhost:8766/b.png", "second"));
        db.save(response("8", "http://localhost:8766/c.png", "third"));
        android.database.Cursor rows = db.fetch();
        // The second save for question 7 replaces the first: 3 saves over 2 question ids leave 2
        // rows.
        assertEquals(2, rows.getCount());
        rows.close();
        // The row kept is the later save, in both text and URL.
        assertEquals("second", db.getResponse("7").response_text);
        assertEquals("http://localhost:8766/b.png", db.getResponse("7").photo_url);
    }

    @Test
    public void aReplyOtherThanErrNoneShowsItsMessage() {
        TopicInfo topic = new TopicInfo();
        // Topic 999 is not in the data, so ApiServer's getQuestionsByTopic replies ERR_NOT_FOUND
        // with "Unknown topic".
        topic.topic_id = "999";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionActivity.class)
                .putExtra("topic", topic).putExtra("organization", new OrganizationInfo());
        QuestionActivity activity = Robolectric.buildActivity(QuestionActivity.class, intent).setup().get();
        Host.runUntil("the reply", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unknown topic", ShadowToast.getTextOfLatestToast());
        // After an error reply only the header row remains.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rvData)).getAdapter().getItemCount());
    }

    @Test
    public void recreatedQuestionScreenKeepsItsTopicAndOrganization() {
        ActivityController<QuestionActivity> controller = openQuestions("Learning to read");
        // Recreate rebuilds the activity from the same intent and its saved state, so the topic
        // and organization must survive it.
        controller.recreate();
        RecyclerView list = controller.get().findViewById(R.id.rvData);
        // The wait is for a named row rather than a count, because row gives null until that
        // question is shown.
        Host.runUntil("the questions again", () -> row(list, "What was the first book you read?") != null);
        assertEquals("Learning to read", ((TextView) controller.get().findViewById(R.id.txtTopicTitle)).getText().toString());
    }
}
