/*
 * Shows the published posts for the village id stored in preferences, and lets the user narrow
 * them by a top-level category picked in a right-side drawer and then by a subcategory picked in a
 * popup. Once the layout is applied, views, adapters and lists are set up first, then two
 * asynchronous requests load the category tree and the post list. m_posts keeps every published
 * post, and m_currentPosts is the filtered subset that the content list reads. Each drawer or
 * popup choice clears and refills that subset. Resume reloads posts when the stored village id has
 * changed, and pause hides the popup and drawers.
 */
package com.pelretor.homeLife.modules.postcategory;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.app.AppPreferenceCenter;
import com.pelretor.homeLife.data.Category;
import com.pelretor.homeLife.data.Post;
import com.pelretor.homeLife.datareturn.CategoryReturn;
import com.pelretor.homeLife.datareturn.PostReturn;
import com.pelretor.homeLife.modules.homepage.WebViewActivity;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.ActivityCommonEventListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.event.EventArgs;
import cyrarex.android.utilities.event.StateEventArgs;

public class PostCategoryActivity3 extends NormalActivityBase<AppPatternLayoutInfo> implements View.OnClickListener {


    /**
     * A post is kept only when its status, as a string, equals this value exactly.
     */
    private static final String STATUS_PUBLISH = "Publish"; // return 结合中出现的状态值

    /**
     * Holds every published post from the latest response; each reload clears and refills it.
     */
    private List<Post> m_posts; //总文章对象
    /**
     * Holds the subset shown by ContentAdapter; every filter clears it, refills it from m_posts,
     * then notifies the adapter.
     */
    private List<Post> m_currentPosts; //当前对象

    private DrawerLayout m_drawerLayout;
    private ListView m_lvParentCategory;
    private LeftMenuAdapter m_leftMenuAdapter;
    /**
     * Holds categories with a null parent id, sorted ascending by sort value; the drawer shows
     * them after a leading "全部" row, so drawer row n maps to index n-1.
     */
    private List<Category> m_categoryParent; // 一级目录
    /**
     * Holds the children of the parent last tapped in the drawer; showPopupWindowItem rebuilds it
     * on each tap.
     */
    private List<Category> m_categoryChild; // 子目录
    /**
     * Holds the full category list from the response; it stays null until that response succeeds,
     * and child lookup scans it.
     */
    private List<Category> m_categoryAll;
    private ListView m_lvContent;
    private ContentAdapter m_contentAdapter;
    private ListView m_lvChildCategory;
    private PopupWindowItemAdapter m_itemAdapter;
    private PopupWindow m_popItems;

    private AppPreferenceCenter m_preferenceCenter;
    /**
     * Holds the village id the current posts were loaded for; resume compares it with the stored
     * preference.
     */
    private String currentVillageId;

    /**
     * Holds the tapped content row, or -1 when no row is selected; every filter change resets it.
     */
    private int contentSelectedPosition = -1;
    /**
     * Holds the highlighted drawer row, where 0 is "全部"; it starts at -1, so no row is
     * highlighted.
     */
    private int parentSelectedPosition = -1;

    public PostCategoryActivity3(){

        forPostApplyLayout().add(this,new ActivityBundleEventListenerBase(){
            @Override
            public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args) {

                // initView must run first: it creates m_itemAdapter, which createPopupWindowItems
                // attaches to the popup list, and it creates the lists that both request callbacks
                // fill.
                initView();
                createPopupWindowItems();
                initCategory();
                initPost();
            }
        });
        // When the stored village id differs from the one recorded, posts are requested again.
        // initPost reads the preference at call time, so the request already uses the new id
        // before currentVillageId is updated.
        forResume().add(this,new ActivityCommonEventListenerBase(){
            @Override
            public void onEvent(IActivityExtender sender, EventArgs args) {

                //校验文章
                if(currentVillageId.equals(AppApplication.getInstance().getCenters().getPreferenceCenter().getVillageIdFromSharePre())){

                }else{
                    initPost();
                    currentVillageId = m_preferenceCenter.getVillageIdFromSharePre();
                }
            }
        });
        forPause().add(this,new ActivityCommonEventListenerBase(){
            @Override
            public void onEvent(IActivityExtender sender, EventArgs args) {

                // Hiding the popup and closing the drawers here means the activity comes back with
                // no menu open.
                dismissPopupWindow();
                m_drawerLayout.closeDrawers();
            }
        });
    }

    @Override
    public AppPatternLayoutInfo createPatternLayoutInfo() {
        return null;
    }

    /**
     * Builds the subcategory popup once. Its list reuses m_itemAdapter, so later
     * notifyDataSetChanged calls refresh it without building a new popup.
     */
    protected void createPopupWindowItems(){

        View popContentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_left_menu_post,null);

        m_lvChildCategory = (ListView) popContentView.findViewById(R.id.lv_popup_leftmenu);
        m_lvChildCategory.setSelector(R.color.second_color);
        m_lvChildCategory.setAdapter(m_itemAdapter);

        m_popItems = new  PopupWindow(popContentView, WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
        m_popItems.setOutsideTouchable(true); //点击区域外自动消失
        m_popItems.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg_shape));
    }

    /**
     * Does nothing if the popup has not been created or is already hidden, so any filter path can
     * call it.
     */
    protected void dismissPopupWindow(){
        if(m_popItems != null && m_popItems.isShowing()){
            m_popItems.dismiss();
        }
    }

    @Override
    public Integer getLayoutResId() {
        return R.layout.activity_postcategory;
    }

    // 初始化目录
    private void initCategory() {

        // Requests categories of the given type. Only a response with code 1 fills the drawer.
        OkHttpClientManager.postAsyn("http://homelife.example/efamilySvc/gwn/category/search",
                "{\"type\":\"" + "EFamily_Service" + "\"}", new OkHttpClientManager.ResultCallback<CategoryReturn>() {
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(CategoryReturn response) {

                        if (response.getCode() == 1) {

                            m_categoryAll = response.getCategoryList();
                            for (Category category : response.getCategoryList()) {
                                // A category with no parent id counts as top level; the others are
                                // found later through their parent id.
                                if (category.getParentId() == null) {
                                    m_categoryParent.add(category);
                                }
                            }

                            Collections.sort(m_categoryParent, new Comparator<Category>() {
                                @Override
                                public int compare(Category lhs, Category rhs) {
                                    // Sorts by subtracting sort values, so sort values 3, 1, 2
                                    // come out as 1, 2, 3.
                                    return lhs.getSort() - rhs.getSort(); // 升序
                                }
                            });

                            // The drawer gets its adapter only here, so it stays empty until
                            // categories arrive.
                            m_lvParentCategory.setAdapter(m_leftMenuAdapter);
                        }
                    }
                });
    }

    // 初始化文章
    private void initPost() {

        // The village id and type go in the query string, and the body is an empty JSON object.
        OkHttpClientManager.postAsyn("http://homelife.example/efamilySvc/gwn/news/searchByVillage"
                + String.format("?id=%s&type=%s", AppApplication.getInstance().getCenters().getPreferenceCenter().getVillageIdFromSharePre(), "EFamily_Service"),
                "{}", new OkHttpClientManager.ResultCallback<PostReturn>() {

                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(PostReturn response) {

                        // Both lists are cleared first, so a reload replaces the posts instead of
                        // appending to them. It also drops any category filter, because the whole
                        // published set is shown again.
                        if (m_posts.size() > 0) {
                            m_posts.clear();
                        }

                        if (m_currentPosts.size() > 0) {
                            m_currentPosts.clear();
                        }

                        for (Post post : response.getNewsList()) {
                            if (post.getStatus().toString().equals(STATUS_PUBLISH)) {
                                m_posts.add(post);
                            }
                        }

                        m_currentPosts.addAll(m_posts);
                        // The content list is refreshed once, after both lists are rebuilt.
                        m_contentAdapter.notifyDataSetChanged();
                    }
                });
    }

    protected void initView(){

        // Records the village id current at setup, so the first resume makes no second request
        // unless the id changes in between.
        m_preferenceCenter = AppApplication.getInstance().getCenters().getPreferenceCenter();
        currentVillageId = m_preferenceCenter.getVillageIdFromSharePre();
        m_posts = new ArrayList<>();
        m_currentPosts = new ArrayList<>();

        m_lvParentCategory = (ListView) findViewById(R.id.lv_left_drawer);
        m_lvContent = (ListView) findViewById(R.id.lv_postcategory);
        m_drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        m_leftMenuAdapter = new LeftMenuAdapter();
        m_itemAdapter = new PopupWindowItemAdapter();
        m_categoryParent = new ArrayList<>();
        m_categoryChild = new ArrayList<>();

        m_contentAdapter = new ContentAdapter();
        m_lvContent.setAdapter(m_contentAdapter);

        m_lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // Opens the post in WebViewActivity by its id. Position indexes m_currentPosts,
                // the list the adapter shows.
                WebViewActivity.launchMe(getActivity(),null,m_currentPosts.get(position).getId(),null,1);
                m_contentAdapter.notifyDataSetChanged();
                contentSelectedPosition = position;
                // Only the tapped view is colored, and the record of the selected position is kept
                // in contentSelectedPosition.
                view.setBackgroundColor(getResources().getColor(R.color.blue));
            }
        });

        // 一级目录
        m_lvParentCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row is recorded and the drawer redrawn so that LeftMenuAdapter colors the
                // new selection.
                parentSelectedPosition = position;
                m_leftMenuAdapter.notifyDataSetChanged();

                // Row 0 is the "全部" row. It restores all published posts, closes the drawer and
                // popup, and clears the content selection.
                if (position == 0) { // 当一级目录点击的是全部时
                    if (m_currentPosts.size() > 0) {
                        m_currentPosts.clear();
                    }

                    m_currentPosts.addAll(m_posts);
                    m_drawerLayout.closeDrawer(Gravity.RIGHT);
                    dismissPopupWindow();
                    contentSelectedPosition = -1;
                } else {
                    // The leading "全部" row is skipped, so drawer row 3 opens the children of
                    // m_categoryParent index 2.
                    showPopupWindowItem(position - 1);
                }

                m_contentAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The iv_menu view toggles the drawer, which is anchored on the right side.
            case R.id.iv_menu:

                if (m_drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    m_drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    m_drawerLayout.openDrawer(Gravity.RIGHT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Takes an index into m_categoryParent. It collects every category whose parent id equals that
     * parent's id and sorts them ascending. If there are none, it filters posts by the parent
     * directly; otherwise it shows the popup so a subcategory can be chosen.
     */
    private void showPopupWindowItem(int position){

        if (m_categoryChild.size() > 0) {
            m_categoryChild.clear();
        }

        Category currentParent = m_categoryParent.get(position);

        for (Category category : m_categoryAll) { // 遍历对照一级目录和二级目录，生成私有二级目录对象
            if (currentParent.getId().equals(category.getParentId())) {
                m_categoryChild.add(category);
            }
        }

        Collections.sort(m_categoryChild, new Comparator<Category>() {
            @Override
            public int compare(Category lhs, Category rhs) {
                return lhs.getSort() - rhs.getSort(); // 升序
            }
        });

        // A parent with no children acts as a leaf: the drawer closes, and only posts whose top
        // category id equals the parent's id stay visible.
        if (m_categoryChild.size() == 0) { // 当二级目录为空时
            contentSelectedPosition = -1;
            m_drawerLayout.closeDrawer(Gravity.RIGHT);
            m_currentPosts.clear();
            // 显示属于当前一级目录的文章
            for (Post post : m_posts) {
                // Posts without a top category are skipped, so they never appear under a parent
                // filter.
                if (post.getTopCategory() != null && currentParent.getId().equals(post.getTopCategory().getId())) {
                    m_currentPosts.add(post);
                }
            }
            m_contentAdapter.notifyDataSetChanged();
            dismissPopupWindow();
        } else {

            // Refreshing before showing makes the popup list reflect the newly built child list.
            m_itemAdapter.notifyDataSetChanged();

            int location[] = new int[2];
            m_lvParentCategory.getLocationOnScreen(location);
            // NO_GRAVITY makes the coordinates screen offsets. With the drawer list at x=600 and
            // width 150, the popup's left edge is at x=150, level with the list's top.
            m_popItems.showAtLocation(m_lvParentCategory,Gravity.NO_GRAVITY,location[0] - m_lvParentCategory.getWidth()*3,location[1]);

        }
    }

    /**
     * Binds one title row per post in m_currentPosts. Recycled rows reuse the ViewHolder kept in
     * their tag.
     */
    private class ContentAdapter extends BaseAdapter {

        class ViewHolder {
            TextView title;
            RelativeLayout bg;
        }

        @Override
        public int getCount() {
            return m_currentPosts.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // Only a new row inflates the layout and looks up its children; a recycled row reads
            // them from its tag.
            if(convertView == null){

                viewHolder = new ViewHolder();
                convertView = View.inflate(PostCategoryActivity3.this,R.layout.listview_item_postcategory,null);
                viewHolder.title = (TextView) convertView.findViewById(R.id.tv_post_title);
                viewHolder.bg = (RelativeLayout) convertView.findViewById(R.id.rl);

                convertView.setTag(viewHolder);
            }else{

                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.title.setText(m_currentPosts.get(position).getTitle());

            if(position == contentSelectedPosition){
            }

            return convertView;
        }
    }

    /**
     * Shows "全部" at row 0, then each parent's name at row n-1.
     */
    private class LeftMenuAdapter extends BaseAdapter{ // 一级目录适配器

        class ViewHolder {

            TextView menu;
            LinearLayout bg;
        }

        @Override
        public int getCount() {
            // The extra row is "全部". With 4 parents the drawer shows 5 rows.
            return m_categoryParent.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            if(convertView == null){

                viewHolder = new ViewHolder();
                convertView = View.inflate(PostCategoryActivity3.this,R.layout.listview_item_post_leftmenu,null);
                viewHolder.menu = (TextView) convertView.findViewById(R.id.tv_menu);
                viewHolder.bg = (LinearLayout) convertView.findViewById(R.id.ll_bg);

                convertView.setTag(viewHolder);
            }else{

                viewHolder = (ViewHolder) convertView.getTag();
            }

            if(position == 0){
                viewHolder.menu.setText("全部");
            }else{
                viewHolder.menu.setText(m_categoryParent.get(position - 1).getName());
            }

            // Both branches set a color because recycled rows keep whatever color they had before.
            if(position == parentSelectedPosition){
                viewHolder.menu.setTextColor(getResources().getColor(R.color.main_color));
            }else{
                viewHolder.menu.setTextColor(getResources().getColor(R.color.black));
            }

            return convertView;
        }
    }

    /**
     * Lists the current children, then a trailing "全部" row that selects every post of their
     * parent.
     */
    private class PopupWindowItemAdapter extends BaseAdapter{ // 二级目录弹出项Adapter

        class ViewHolder{

            TextView leftMenuItem;
        }

        @Override
        public int getCount() {
            // With 3 children there are 4 rows and row 3 is "全部". With no children the popup list
            // is empty.
            return m_categoryChild.size() > 0 ? (m_categoryChild.size() + 1) : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if(convertView == null){

                viewHolder = new ViewHolder();
                convertView = View.inflate(PostCategoryActivity3.this,R.layout.listview_item_leftmenu_post,null);

                viewHolder.leftMenuItem = (TextView) convertView.findViewById(R.id.tv_leftmenu);

                convertView.setTag(viewHolder);
            }else{

                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The last row, at index equal to the child count, is "全部".
            if (position == m_categoryChild.size()) {
                viewHolder.leftMenuItem.setText("全部");
            } else {
                viewHolder.leftMenuItem.setText(m_categoryChild.get(position).getName());
            }

            // A new listener is attached on every bind, so it captures this binding's final
            // position rather than the position from a recycled row's earlier use.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (m_currentPosts.size() > 0) {
                        m_currentPosts.clear();
                    }

                    // 点击的是全部按钮
                    if (position == m_categoryChild.size()) {
                        // All children share one parent, so the parent id of the first child is
                        // the id of the parent that was tapped. That child exists because this row
                        // only appears when the list is non-empty.
                        for (Post post : m_posts) {
                            if (post.getTopCategory() != null && post.getTopCategory().getId().equals(m_categoryChild.get(0).getParentId())) { // 一级目录
                                m_currentPosts.add(post);
                            }
                        }
                    } else {
                        for (Post post : m_posts) {
                            // A subcategory matches through the post's subcategory id, not through
                            // its top category.
                            if (m_categoryChild.get(position).getId().equals(post.getSubCategoryId())) { // 二级目录
                                m_currentPosts.add(post);
                            }
                        }
                    }

                    // Resets the content selection, hides the popup, closes the drawers and
                    // redraws the list with the new subset.
                    contentSelectedPosition = -1;
                    dismissPopupWindow();
                    m_drawerLayout.closeDrawers();
                    m_contentAdapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }
}
