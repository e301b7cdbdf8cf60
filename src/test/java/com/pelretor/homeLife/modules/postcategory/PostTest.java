/*
 * Drives the three news-category screens and the news search under Robolectric, checking which
 * titles each list shows after tabs, menus and drawers narrow it, and that tapping a row loads
 * that item's web page. Each test starts its screen after setUp, waits with Looping.until for the
 * lists to load, then compares title lists built by the two titles helpers. opens is the shared
 * tap-and-check step.
 */
package com.pelretor.homeLife.modules.postcategory;

import static com.pelretor.testutil.App.popup;
import static com.pelretor.testutil.App.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.pelretor.homeLife.Constants;
import com.pelretor.homeLife.R;
import com.pelretor.testutil.App;
import com.pelretor.testutil.Looping;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Service news of the current estate (阳光花园): n1 家政 (便民信息), n2 停水 (社区通知); the draft n3 never shows. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {
    @Before
    public void setUp() {
        // Every test starts its activity only after these two calls have run, in this order.
        App.fresh();
        App.home();
    }

    /** The titles a list shows, in order. */
    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Walks the adapter's count, so the result has one entry per adapter row, in adapter
        // order; an empty adapter gives an empty list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(text(list, i, R.id.tv_post_title));
        }
        return titles;
    }

    static List<String> titles(String... titles) {
        // Builds the expected side of a comparison: List.equals compares element by element, so
        // this matches the ArrayList from titles(ListView), and a call with no arguments gives the
        // empty list used to assert that a filter leaves nothing.
        return java.util.Arrays.asList(titles);
    }

    static final String WATER = "本周六上午停水通知";
    static final String CLEANING = "小区家政服务上线";

    /** Taps a news row and checks that the web view opens that news item. */
    static void opens(ListView list, int row, String id) {
        // Clicks with a freshly built row view and id 0. The item at row decides which news id is
        // expected; for example, row 1 of the full list is the cleaning news, n1.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        WebView web = (WebView) App.follow().findViewById(R.id.webView);
        // The page is addressed only by the news id, given as a query parameter on the news view
        // endpoint.
        assertEquals(Constants.API_NEWS_VIEW + "?id=" + id, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theTabsShowTheNewsOfEachCategoryAndTheMenuNarrowsToASubCategory() {
        PostCategoryActivity news = App.start(PostCategoryActivity.class);
        ViewPager pager = (ViewPager) news.findViewById(R.id.pager);
        // The adapter and the three pages appear after loading, so the wait also needs the first
        // page's list to hold rows before any count is read.
        Looping.until(() -> pager.getAdapter() != null && pager.getChildCount() == 3
                && ((ListView) pager.getChildAt(0).findViewById(R.id.lv_postcategory)).getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, news.findViewById(R.id.indicator).getVisibility());
        // Page 0 is the all-news page, so the category pages start at 1; page 2 is the notices
        // category, which holds only the water news.
        assertEquals("便民信息", pager.getAdapter().getPageTitle(1));
        ListView all = (ListView) pager.getChildAt(0).findViewById(R.id.lv_postcategory);
        ListView notices = (ListView) pager.getChildAt(2).findViewById(R.id.lv_postcategory);
        assertEquals(titles(WATER, CLEANING), titles(all));
        assertEquals(titles(WATER), titles(notices));

        // The menu applies to the current page, so page 1 is selected before the menu opens.
        pager.setCurrentItem(1);
        news.findViewById(R.id.iv_menu).performClick();
        ListView menu = (ListView) popup().findViewById(R.id.lv_menu);
        assertEquals(3, menu.getAdapter().getCount()); // 全部, 家政服务, 搬家服务
        // Position 2 is the last sub-category, which has no news, so page 1's list ends up empty.
        menu.performItemClick(null, 2, 0);
        ListView services = (ListView) pager.getChildAt(1).findViewById(R.id.lv_postcategory);
        assertEquals(titles(), titles(services));
        // The all-news page is not narrowed by the menu, so its row 1 is still the cleaning news.
        opens(all, 1, "n1");
    }

    @Test
    public void theRightDrawerFiltersByCategoryAndSubCategory() {
        PostCategoryActivity3 news = App.start(PostCategoryActivity3.class);
        ListView list = (ListView) news.findViewById(R.id.lv_postcategory);
        ListView drawer = (ListView) news.findViewById(R.id.lv_left_drawer);
        // The news list and the drawer fill separately; two rows means both published items are in
        // and the draft is not.
        Looping.until(() -> list.getAdapter().getCount() == 2 && drawer.getAdapter() != null);
        news.findViewById(R.id.iv_menu).performClick();
        assertEquals(3, drawer.getAdapter().getCount());
        drawer.performItemClick(null, 1, 0); // 便民信息 → its sub-categories
        ListView popup = (ListView) popup().findViewById(R.id.lv_popup_leftmenu);
        assertEquals(3, popup.getAdapter().getCount()); // 家政服务, 搬家服务, 全部
        // Clicks the row view itself rather than the list item; row 0 narrows the list to the
        // cleaning news only.
        popup.getAdapter().getView(0, null, popup).performClick();
        assertEquals(titles(CLEANING), titles(list));
        // Drawer row 0 drops both filters and brings back both items, in the same order as the
        // unfiltered list.
        drawer.performItemClick(null, 0, 0);
        assertEquals(titles(WATER, CLEANING), titles(list));
        // Row 0 is the water news, n2.
        opens(list, 0, "n2");
    }

    @Test
    public void theLeftDrawerFiltersAndTheSearchOpens() {
        PostCategoryActivityNew news = App.start(PostCategoryActivityNew.class);
        ListView list = (ListView) news.findViewById(R.id.lv_postcategory);
        ExpandableListView drawer = (ExpandableListView) news.findViewById(R.id.lv_left_drawer);
        // Waits until the drawer holds all three category groups.
        Looping.until(() -> list.getAdapter().getCount() == 2 && drawer.getExpandableListAdapter().getGroupCount() == 3);
        news.findViewById(R.id.iv_menu).performClick();
        drawer.performItemClick(null, 2, 0); // opens 社区通知
        drawer.performItemClick(null, 3, 0); // group 2 (社区通知), child 0: all of it
        assertEquals(titles(WATER), titles(list));
        // The header joins the group name, two spaces and the child's label in full-width
        // brackets.
        assertEquals("社区通知  (全部)", text(news, R.id.tv_category));
        drawer.performItemClick(null, 0, 0);
        assertEquals(titles(WATER, CLEANING), titles(list));
        opens(list, 1, "n1");

        // Search is a separate screen; only the start request is checked here.
        news.findViewById(R.id.iv_search).performClick();
        assertEquals(PostSearchActivity.class.getName(), App.started().getComponent().getClassName());
    }

    @Test
    public void theSearchFiltersByTitleAndAnEmptySearchShowsAll() {
        PostSearchActivity search = App.start(PostSearchActivity.class);
        ListView list = (ListView) search.findViewById(R.id.lv_postcategory);
        // Before any search, the screen lists both items.
        Looping.until(() -> list.getAdapter().getCount() == 2);
        EditText field = (EditText) search.findViewById(R.id.et_search);
        field.setText("停水");
        // The search runs on the keyboard's search action; 停水 matches only the water title.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(titles(WATER), titles(list));
        // Cancel empties the field; a search on the empty text then brings back both items rather
        // than matching nothing.
        search.findViewById(R.id.tv_cancel).performClick();
        assertEquals("", field.getText().toString());
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(titles(WATER, CLEANING), titles(list));
    }
}
