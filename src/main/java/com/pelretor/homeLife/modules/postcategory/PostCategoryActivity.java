/*
 * Tabbed list of service posts. On create it fetches the categories and builds one tab per
 * top-level category, after a leading FIRST_TITLE tab. Only then does it fetch the village's
 * posts, keep the published ones and broadcast them on EventBus for the tab fragments. Selecting a
 * category tab gathers that category's children; with two or more, a menu icon opens a popup of
 * FIRST_TITLE plus each child, and a pick broadcasts the filtered posts with the current parent
 * title. The lists and m_currentParentTitle are shared by the network callbacks, page listener and
 * popup.
 */
package com.pelretor.homeLife.modules.postcategory;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.Category;
import com.pelretor.homeLife.data.Post;
import com.pelretor.homeLife.datareturn.CategoryReturn;
import com.pelretor.homeLife.datareturn.PostReturn;
import com.pelretor.util.EventManager;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.viewpagerindicator.TabPageIndicator;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PostCategoryActivity extends FragmentActivity implements PopupWindow.OnDismissListener {

	private ViewPager m_viewPager;
	private ImageView m_ivMenu;
	private TabPageIndicator m_indicator;
	private String[] m_title;
	private List<Post> m_posts;
	private List<Category> m_categoryParentList; // ParentList,tab
	/**
	 * Children of the selected tab's parent, rebuilt on every page change; popup row i (from 1)
	 * maps to index i-1.
	 */
	private List<Category> m_categoryChildrenList;
	/**
	 * Full server category list, searched by parent name when a tab is selected.
	 */
	private List<Category> m_categoryAll;
	/**
	 * Parent name of the selected tab; left at its previous value when page 0 is selected.
	 */
	private String m_currentParentTitle;
	/**
	 * Only posts whose status string equals this value are kept.
	 */
	private static final String STATUS_PUBLISH = "Publish";

	private static final String FIRST_TITLE = "全部";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postcategory2);
		// initView must run first, because it allocates the lists the category callback fills.
		initView();
		initCategory();
	}

	private void initPost() {
		// The village id comes from the stored preferences and is placed in the query string.
		String url = "http://svc.example/efamilySvc/gwn/news/searchByVillage" + String.format("?id=%s&type=EFamily_Service", AppApplication.getInstance().getCenters().getPreferenceCenter().getVillageIdFromSharePre());
		OkHttpClientManager.postAsyn(url, "{}", new OkHttpClientManager.ResultCallback<PostReturn>() {

			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(PostReturn response) {
				// Published posts are appended to m_posts, which is also the source the popup
				// filters later.
				for (Post post : response.getNewsList()) {
					if(post.getStatus().toString().equals(STATUS_PUBLISH)){
						m_posts.add(post);
					}
				}
				EventManager eventManager = new EventManager(EventManager.TYPE_POST);
				eventManager.setPosts(m_posts);
				EventBus.getDefault().post(eventManager);
			}
		});
	}

	private void initCategory() {
		String url = "http://svc.example/efamilySvc/gwn/category/search";
		String json = "{\"type\":\"EFamily_Service\"}";
		OkHttpClientManager
				.postAsyn(url, json,
						new OkHttpClientManager.ResultCallback<CategoryReturn>() {

							@Override
							public void onError(Request request,
									Exception e) {

							}

							@Override
							public void onResponse(CategoryReturn response) {

								// Only code 1 builds the tabs; any other code leaves the pager
								// without an adapter and the indicator as it was.
								if (response.getCode() == 1) {
									m_categoryAll = response.getCategoryList();
									for (Category category : response
											.getCategoryList()) {
										// Categories with a null parent id are top-level and each
										// gets a tab, in server order.
										if (category.getParentId() == null) {
											m_categoryParentList.add(category);
										}
									}
									// The title array is one longer than the parent list: index 0
									// holds FIRST_TITLE and index i+1 holds parent i. Parents [A,
									// B] give [FIRST_TITLE, A, B], three pages.
									m_title = new String[m_categoryParentList.size() + 1];
									m_title[0] = FIRST_TITLE;
									for (int i = 0; i < m_categoryParentList
											.size(); i++) {
										m_title[i + 1] = m_categoryParentList
												.get(i).getName();
									}
									m_viewPager
											.setAdapter(new TitleAdapter(
													getSupportFragmentManager()));
									// With pages 0..n and a limit of n, every page is within the
									// limit of every other, so all fragments stay alive and each
									// one receives the later posts event.
									m_viewPager
											.setOffscreenPageLimit(m_categoryParentList
													.size());
									m_indicator.setViewPager(m_viewPager);
									m_indicator.setVisibility(View.VISIBLE);
									// the tabs' lists take the posts only once the tabs exist
									initPost();
								}
							}
						});

	}

	private class TitleAdapter extends FragmentPagerAdapter {
		public TitleAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page's fragment is created from its tab title.
			PostFragment f = PostFragment.newInstance(m_title[position]);
			return f;
		}

		@Override
		public int getCount() {
			return m_title.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return m_title[position % m_title.length];
		}
	}

	private void initView() {
		m_viewPager = (ViewPager) findViewById(R.id.pager);
		m_ivMenu = (ImageView) findViewById(R.id.iv_menu);
		m_indicator = (TabPageIndicator) findViewById(R.id.indicator);
		m_posts = new ArrayList<Post>();
		m_categoryParentList = new ArrayList<Category>();
		m_categoryAll = new ArrayList<Category>();
		m_categoryChildrenList = new ArrayList<Category>();
		m_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Cleared on every page change so it holds only the current tab's children.
				if (m_categoryChildrenList.size() > 0) {
					m_categoryChildrenList.clear();
				}
				// Page 0 has no parent category, so the menu is hidden.
				if (position == 0) {
					m_ivMenu.setVisibility(View.GONE);
				} else {
					// position-1 maps a page to its parent, because page 0 is the extra
					// FIRST_TITLE tab.
					m_currentParentTitle = m_categoryParentList.get(
							position - 1).getName();
					for (Category category : m_categoryAll) {
						// Children are matched by parent name rather than id.
						if (category.getParent() != null
								&& category.getParent()
										.getName()
										.equals(m_currentParentTitle)) {
							m_categoryChildrenList.add(category);
						}
					}
					// The menu appears only with two or more children; a single child would add
					// nothing beyond the FIRST_TITLE row.
					if (m_categoryChildrenList.size() > 1) {
						m_ivMenu.setVisibility(View.VISIBLE);
					} else {
						m_ivMenu.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		m_ivMenu.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPhotoSelectPopupwindow();
			}
		});
	}

	protected void showPhotoSelectPopupwindow() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_post_menu, null);
		ListView listView = (ListView) view.findViewById(R.id.lv_menu);
		listView.setSelector(R.color.second_color);
		PopupWindowItemAdapter adapter = new PopupWindowItemAdapter();
		listView.setAdapter(adapter);
		final PopupWindow popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				EventManager eventManager = new EventManager(EventManager.TYPE_POST_DETAIL);
				eventManager.setTitle(m_currentParentTitle);
				List<Post> posts = new ArrayList<Post>();
				// Row 0 keeps posts whose top category name equals the current parent. Other rows
				// keep posts whose subcategory id equals that child's id; row 2, for example, uses
				// m_categoryChildrenList.get(1).
				if(position == 0){
					for (Post post: m_posts) {
						if(post.getTopCategory().getName().equals(m_currentParentTitle)){
							posts.add(post);
						}
					}
				}else{
					for (Post post: m_posts) {
						if(post.getSubCategory().getId().equals(m_categoryChildrenList.get(position-1).getId())){
							posts.add(post);
						}
					}
				}
				eventManager.setPosts(posts);
				EventBus.getDefault().post(eventManager);
				popupWindow.dismiss();
			}
		});
		// Focusable plus outside-touchable lets back or a tap outside the popup dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(this);
		popupWindow.showAsDropDown(m_ivMenu);
	}

	@Override
	public void onDismiss() {
	}

	private class PopupWindowItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One extra row at position 0 holds FIRST_TITLE, ahead of the children.
			return m_categoryChildrenList.size() + 1;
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
			// Rows are recycled: a holder is made once per inflated row and found again through
			// the view's tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(PostCategoryActivity.this,
						R.layout.listview_item_postmenu, null);
				viewHolder.menuItem = (TextView) convertView
						.findViewById(R.id.tv_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if(position == 0){
				viewHolder.menuItem.setText(FIRST_TITLE);
			}else{
				viewHolder.menuItem
						.setText(m_categoryChildrenList.get(position - 1).getName());
			}
			return convertView;
		}

		class ViewHolder {
			TextView menuItem;
		}
	}
}
