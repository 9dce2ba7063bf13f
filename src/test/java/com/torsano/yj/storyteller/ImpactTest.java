/*
 * Drives the three impact list screens (nonprofits, countries grouped by zone, and causes),
 * checking row counts as the search box filters and as groups expand. It also checks that a picked
 * row starts TopicActivity with the org, cause and country ids as string extras. assertTopics
 * reads the screen's next started activity, so it must follow the click that starts it. The
 * expected counts come from the data ApiServer serves.
 */
package com.torsano.yj.storyteller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.torsano.yj.storyteller.activies.impact.CauseActivity;
import com.torsano.yj.storyteller.activies.impact.CountryActivity;
import com.torsano.yj.storyteller.activies.impact.NonprofitActivity;
import com.torsano.yj.storyteller.activies.topic.TopicActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.Host;

public class ImpactTest extends AppTest {

    /** The activity opened from the list is TopicActivity for these ids. */
    private static void assertTopics(Activity from, String org, String cause, String country) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call for the
        // same click would get null and fail on getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(org, intent.getStringExtra("org_id"));
        assertEquals(cause, intent.getStringExtra("cause_id"));
        // Screens that choose only one of the three ids pass "0" for the others, which ApiServer's
        // topic query treats as no narrowing.
        assertEquals(country, intent.getStringExtra("country_id"));
    }

    @Test
    public void nonprofitsFromTheSplashFilteredByNameOpenTheirTopics() {
        launchToWelcome();
        NonprofitActivity activity = Robolectric.buildActivity(NonprofitActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvData);
        assertEquals(3, list.getAdapter().getItemCount());

        ((EditText) activity.findViewById(R.id.edtSearchKey)).setText("WATER");
        // "WATER" is upper case yet keeps Clean Water Alliance, so the name filter ignores case,
        // while the other two rows drop out.
        assertEquals(1, list.getAdapter().getItemCount());
        clickRow(list, "Clean Water Alliance");
        // The nonprofit route picks an organization only, so both cause and country are "0".
        assertTopics(activity, "200100", "0", "0");
    }

    @Test
    public void zonesExpandFilterByCountryAndACountryOpensItsTopics() {
        CountryActivity activity = Robolectric.buildActivity(CountryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvData);
        // Two rows before any click: the zones, collapsed.
        Host.runUntil("the zones", () -> list.getAdapter().getItemCount() == 2);

        clickRow(list, "Asia");
        // Expanding Asia adds its countries below it: 2 zones plus 3 Asian countries make 5 rows.
        assertEquals(5, list.getAdapter().getItemCount());
        assertTrue(Host.screen(activity).contains("TextView: Japan"));

        // "ind" is in no zone's name: a copy of Asia holds India and Indonesia, Africa goes.
        ((EditText) activity.findViewById(R.id.edtSearchKey)).setText("ind");
        // One row: the filtered copy of Asia, collapsed.
        assertEquals(1, list.getAdapter().getItemCount());
        clickRow(list, "Asia");
        // The copy expands to 3 rows: Asia, India and Indonesia.
        assertEquals(3, list.getAdapter().getItemCount());
        assertFalse(Host.screen(activity).contains("Japan"));

        clickRow(list, "India");
        // India is country 356, and cause stays "0".
        assertTopics(activity, "153449", "0", "356");

        // The filter left the zone itself whole.
        ((EditText) activity.findViewById(R.id.edtSearchKey)).setText("");
        clickRow(list, "Asia");
        // Back to 5 rows, 2 zones plus the 3 Asian countries, as before any filter.
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void causesExpandAndAChildOpensItsTopics() {
        CauseActivity activity = Robolectric.buildActivity(CauseActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvData);
        Host.runUntil("the causes", () -> list.getAdapter().getItemCount() == 2);

        clickRow(list, "Health");
        // Health has two children, so 2 causes plus 2 give 4 rows.
        assertEquals(4, list.getAdapter().getItemCount());
        clickRow(list, "Clean water");
        // A cause route sends cause 12 with country "0".
        assertTopics(activity, "153449", "12", "0");
    }

    @Test
    public void recreatedCountryScreenFiltersTheNewDataByTheKeptSearch() {
        ActivityController<CountryActivity> controller = Robolectric.buildActivity(CountryActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.edtSearchKey)).setText("ind");
        // The search text is set before recreate, so the new activity must restore it from saved
        // state and apply it to data it loads again.
        controller.recreate();
        RecyclerView list = controller.get().findViewById(R.id.rvData);
        // Only "more than 0" is awaited because the filtered list should hold just the collapsed
        // Asia copy.
        Host.runUntil("the zones", () -> list.getAdapter().getItemCount() > 0);
        assertEquals("ind", ((EditText) controller.get().findViewById(R.id.edtSearchKey)).getText().toString());
        clickRow(list, "Asia");
        // Three rows, as in the test without recreate: Asia with India and Indonesia.
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
