/*
 * Robolectric tests that start the app from SplashActivity with a launcher intent and follow each
 * activity it starts, checking the screen type and the stored preferences. Each test begins from
 * App.fresh(). The first test clicks through the guide to MainActivity, checks the five tabs and
 * the home grid, and writes a picture of the main screen. The other two seed a stored session and
 * check that a start goes through AdvertisingActivity, with the token replaced or cleared. reached
 * prints each screen's class name as the run progresses.
 */
package com.pelretor.homeLife.modules.home;

import static com.pelretor.testutil.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.modules.homepage.NewHomePageActivity;
import com.pelretor.testutil.App;
import com.pelretor.testutil.Looping;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as Android does, at SplashActivity, and follows it to the main tabs. The first test is also
 * the README's start command: it prints each screen it reaches and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    /**
     * Tags looked up on MainActivity's TabHost; the array order also sets the left-to-right order
     * of indicators in the picture.
     */
    private static final String[] TABS = {"HomePage", "Buy", "Play", "Shop", "Me"};

    @Before
    public void setUp() {
        App.fresh();
    }

    /**
     * Returns its argument unchanged so that it can wrap any activity lookup inline.
     */
    private static <T extends Activity> T reached(T screen) {
        System.out.println("[start] " + screen.getClass().getSimpleName());
        return screen;
    }

    private static void launch() {
        // The same action and category as a home-screen launch; setup() then drives SplashActivity
        // through create, start and resume.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        reached(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get());
    }

    /** The home tab, once it shows the estate's functions. */
    private static NewHomePageActivity home(MainActivity main) {
        NewHomePageActivity home = reached((NewHomePageActivity) App.tab(main, "HomePage"));
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.rv_home_func);
        // The test later reads child 0, so the home tab is not returned until the grid has at
        // least one laid-out child.
        Looping.until(() -> grid.getChildCount() > 0);
        return home;
    }

    @Test
    public void firstStartShowsTheGuideThenTheMainTabsWithTheEstatesFunctions() throws IOException {
        launch();
        Activity guide = reached(App.follow());
        assertTrue(guide instanceof GuideActivity);
        guide.findViewById(R.id.btn_guide_start).performClick();
        // After the start button is clicked, the first-start flag must read false so that later
        // launches skip the guide.
        assertFalse(App.prefs().getIsFirstStartFromSharePre());

        MainActivity main = (MainActivity) reached(App.follow());
        for (String tab : TABS) {
            assertNotNull(tab, shadowOf(main.getTabHost()).getSpecByTag(tab));
        }
        NewHomePageActivity home = home(main);
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.rv_home_func);
        assertEquals("阳光花园", App.prefs().getCurrentVillageNameFromSharePre());
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals("物业缴费", text(grid.getChildAt(0), R.id.tv_item));
        assertEquals(1, App.prefs().getBonusAllow("PropertyPay"));
        writePicture(main, home);
    }

    /** The home tab's window above the tab bar (Robolectric's TabHost keeps the tabs' indicators aside). */
    private static void writePicture(MainActivity main, Activity home) throws IOException {
        // The decor view's size sets the picture's width and the height of its upper part.
        View content = home.getWindow().getDecorView();
        int width = content.getWidth();
        int height = content.getHeight();
        LinearLayout bar = new LinearLayout(main);
        bar.setBackgroundColor(0xFFF8F8F8);
        for (String tab : TABS) {
            View indicator = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tab)).getIndicatorAsView();
            indicator.setSelected(tab.equals("HomePage"));
            // A View can have only one parent, and addView throws if the indicator is still
            // attached to the TabHost.
            if (indicator.getParent() != null) {
                ((ViewGroup) indicator.getParent()).removeView(indicator);
            }
            // A width of 0 with weight 1 splits the bar equally; a 480-pixel width gives each of
            // the five indicators 96 pixels.
            bar.addView(indicator, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // Integer division: a height of 800 gives a 66-pixel bar and an 866-pixel bitmap.
        int barHeight = height / 12;
        bar.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(barHeight, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, width, barHeight);
        Bitmap picture = Bitmap.createBitmap(width, height + barHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        content.draw(canvas);
        // Shifts the origin to just below the content so the bar is drawn under it rather than on
        // top.
        canvas.translate(0, height);
        bar.draw(canvas);
        File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] picture of the main screen: " + file.getAbsolutePath());
    }

    @Test
    public void laterStartWithAStoredSessionLogsInAgainWithoutTheGuide() {
        App.home().finish();
        // Changes the server-side password so the session that follows is built on the new one.
        App.post("13800138000", "/s/user/changepwd", "{\"oldPassword\":\"123456\",\"newPassword\":\"a&b+c#12\"}");
        App.login("13800138000", "a&b+c#12"); // signs that a query string would cut
        // Without this the launch would route to the guide instead of AdvertisingActivity.
        App.prefs().setIsFirstStartToSharePre(false);
        String stored = App.prefs().getUserTokenFromSharePre();

        launch();
        assertTrue(reached(App.follow()) instanceof AdvertisingActivity);
        // A different token shows that the start signed in again with the stored password rather
        // than reusing the stored token.
        assertNotEquals(stored, App.prefs().getUserTokenFromSharePre());
        assertEquals("u1", App.prefs().getUserInfoFromSharePre().getId());
        assertTrue(reached(App.follow()) instanceof MainActivity);
    }

    @Test
    public void aStoredSessionTheServerRefusesIsCleared() {
        App.login("13800138000");
        App.prefs().setIsFirstStartToSharePre(false);
        App.prefs().setUserPassToSharePre("654321"); // changed on another phone since

        launch();
        assertTrue(App.follow() instanceof AdvertisingActivity);
        // An empty token and null user info are what the refused sign-in leaves behind.
        assertEquals("", App.prefs().getUserTokenFromSharePre());
        assertNull(App.prefs().getUserInfoFromSharePre());
    }
}
