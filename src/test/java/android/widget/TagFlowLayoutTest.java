/*
 * Robolectric tests of TagFlowLayout's selection by tapping. Each test builds a layout of three
 * tags with a chosen maximum, taps or checks tags, and compares the set the select listener
 * reported last.
 */
package android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TagFlowLayoutTest {
    private TagFlowLayout layout;
    private Set<Integer> selected;

    @Before
    public void setUp() {
        layout = new TagFlowLayout(RuntimeEnvironment.getApplication());
        // The listener keeps only the latest set, so each assertion sees the selection after the
        // most recent tap.
        layout.setOnSelectListener(set -> selected = set);
    }

    private void setTags(int max) {
        layout.setMaxSelectCount(max);
        layout.setAdapter(new TagAdapter<String>(Arrays.asList("满减", "包邮", "新品")) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = new TextView(parent.getContext());
                tv.setText(s);
                return tv;
            }
        });
    }

    private TagView tag(int i) {
        // The layout's children are TagViews wrapping the adapter's views, which is why the text
        // is read from child 0 of a tag.
        return (TagView) layout.getChildAt(i);
    }

    private static Set<Integer> set(Integer... positions) {
        return new HashSet<>(Arrays.asList(positions));
    }

    @Test
    public void withMaxOneATapMovesTheSelectionAndASecondTapClearsIt() {
        setTags(1);
        assertEquals("满减", ((TextView) tag(0).getChildAt(0)).getText().toString());
        tag(0).performClick();
        tag(1).performClick();
        // With a maximum of 1, tapping tag 1 while tag 0 is checked moves the selection to {1}
        // instead of being refused.
        assertEquals(set(1), selected);
        assertFalse(tag(0).isChecked());
        tag(1).performClick();
        assertEquals(set(), selected);
    }

    @Test
    public void tapsBeyondTheMaximumAreIgnored() {
        setTags(2);
        tag(0).performClick();
        tag(1).performClick();
        tag(2).performClick();
        // With a maximum of 2, the third tap leaves the set at {0, 1} and tag 2 unchecked.
        assertEquals(set(0, 1), selected);
        assertFalse(tag(2).isChecked());
    }

    @Test
    public void tagsCheckedFromCodeCountInTheSelection() {
        // ProductPublishActivity checks a product's saved tags with TagView.setChecked
        setTags(-1);
        // With a maximum of -1, a tag checked in code joins the set reported after the next tap,
        // giving {0, 2}.
        tag(2).setChecked(true);
        tag(0).performClick();
        assertEquals(set(0, 2), selected);
        assertTrue(tag(2).isChecked());
    }
}
