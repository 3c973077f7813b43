/*
 * Shows one topic's page: a header with the topic title, introduction and blurred picture above
 * two swipeable feed pages (hot and new), plus a button that opens the publish screen for this
 * topic. The Topic arrives as the "topic" intent extra and is handed to each TopicFeedFragment and
 * to the publish route. initView finds the views, styles the tabs and polls until the title bar
 * has been measured so the header sizes can be fixed. initData needs those views; it fills them
 * and wires up the pager. An AppBarLayout offset listener then switches pull-to-refresh on the
 * pages and swaps the title bar between transparent and white as the header collapses.
 */
package qsbk.app.feed.ui.topic;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.model.Topic;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.widget.PagerSlidingTabStrip;
import qsbk.app.feed.R;

public class TopicDetailActivity extends BaseActivity {

	private AppBarLayout mAppBarLayout;
	private FrameLayout mTopicLayout,mTitleLayout;
	private SimpleDraweeView mTopicPic;
	private TextView mTopicName,mTopicIntro,mTitleTv;
	private ImageView mBackIv;
	private PagerSlidingTabStrip mTabs;
	private ViewPager mPager;
	private TopicPagerAdapter mAdapter;
	private Topic mTopic;
	/**
	 * mEnableRefresh holds the refresh state last pushed to the pages, so the offset listener
	 * calls enableRefresh only when that state changes. mChangeTitle records whether the title bar
	 * is in its solid white state.
	 */
	private boolean mEnableRefresh=true,mChangeTitle=false;
	/**
	 * Both stay 0 until the delayed measurement in initView succeeds, and the title-bar switching
	 * is skipped while mTitleHeight is 0.
	 */
	private int mTitleHeight,mTopicHeight;

	/**
	 * Pushes the refresh state to every feed page. On a FragmentPagerAdapter, instantiateItem
	 * returns the fragment already added for that position or creates it, so both pages are
	 * reached even if one has not been shown yet. mEnableRefresh is updated only when a page is a
	 * TopicFeedFragment.
	 */
	private void enableRefresh(boolean enable){
		for (int i = 0; i < mAdapter.getCount(); i++) {
			Object fragment = mAdapter.instantiateItem(mPager, i);
			if(fragment instanceof TopicFeedFragment){
				mEnableRefresh = enable;
				TopicFeedFragment communityFeedFragment = (TopicFeedFragment)fragment;
				communityFeedFragment.enableRefresh(enable);
			}
		}
	}
	
	@Override
	protected boolean isStatusBarTransparent() {
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_topic_detail;
	}
	
	@Override
	protected void initData() {
		if(getIntent()!=null){
			mTopic =  (Topic) getIntent().getSerializableExtra("topic");
		}
		// Without a topic nothing can be shown or requested, so the screen closes before the
		// adapter is created.
		if(mTopic==null){
			finish();
			return;
		}
		setTitle("# "+mTopic.title); 
		mTopicName.setText("# "+mTopic.title);
		mTopicIntro.setText(mTopic.introduce);
		AppHelper.getInstance().getImageProvider().loadBlurImage(mTopicPic, mTopic.pic, 1 ,1);

		JSONObject extraData=new JSONObject();
		try {
			extraData.put("topicId", mTopic.id);
			extraData.put("topicTitle", mTopic.title);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mAdapter = new TopicPagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
		// With only two pages, a limit of 1 keeps both fragments alive, so neither is destroyed
		// when swiping between them.
		mPager.setOffscreenPageLimit(1);
		mTabs.setViewPager(mPager,null);
		
		mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
				RemixLogger.d("tester", "offset: "+offset);
				// offset is 0 when the app bar is fully expanded and grows more negative as it
				// collapses. Refresh on the pages is therefore allowed only within 4dp of full
				// expansion and is turned off once the header has scrolled further than that.
				if(offset > -DisplayUtils.dp2Px(4) ){//滑动到最顶部
					if(!mEnableRefresh){
						enableRefresh(true);
					}
				}else{
					if(mEnableRefresh){
						enableRefresh(false);
					}
				}
				if(mTitleHeight>0){
					// The switch has two thresholds. The bar turns solid once offset reaches
					// mTitleHeight - mTopicHeight + 10dp, and it turns transparent again only
					// above that value plus 20dp. For example, with a 150px title, a 600px header
					// and 10dp = 30px, it turns white at -420 or below and goes back only above
					// -390, so small scroll jitter between the two does not flip it back and
					// forth.
					if(!mChangeTitle && offset<=mTitleHeight-mTopicHeight+ DisplayUtils.dp2Px(10)){
						mChangeTitle = true;
						mTitleTv.setVisibility(View.VISIBLE);
						mBackIv.setImageResource(R.drawable.back_black_normal);
						mTitleLayout.setBackgroundResource(R.color.white);
					}else if(mChangeTitle && offset>mTitleHeight-mTopicHeight+ DisplayUtils.dp2Px(20)){
						mChangeTitle = false;
						mTitleTv.setVisibility(View.GONE);
						mBackIv.setImageResource(R.drawable.back_white_normal);
						mTitleLayout.setBackgroundResource(R.color.transparent);
					}
				}
			}
		});
	}

	@Override
	protected void initView() {
		setUp();
		mTopicName = findViewById(R.id.topic_name);
		mTopicIntro = findViewById(R.id.topic_intro);
		mTopicPic = findViewById(R.id.topic_pic);
		mAppBarLayout = findViewById(R.id.appbar_layout);
		mTopicLayout = findViewById(R.id.topic_layout);
		mTitleLayout = findViewById(R.id.layout_title);
		mTitleTv = findViewById(R.id.tv_title);
		mBackIv = findViewById(R.id.iv_up);
		mTabs = findViewById(R.id.tab);
		mPager = findViewById(R.id.pager);
		
		mTabs.setDividerColorResource(R.color.transparent);
		mTabs.setIndicatorColorResource(R.color.main_color);
		mTabs.setIndicatorHeight(DisplayUtils.dp2Px(4));
		mTabs.setIndicatorWidthPadding(DisplayUtils.dp2Px(36));
		mTabs.setSelectedTabTextColor(Color.parseColor("#353535"));
		mTabs.setTabPaddingLeftRight(DisplayUtils.dp2Px(10));
		mTabs.setTextColor(Color.parseColor("#909090"));
		mTabs.setTextSize(DisplayUtils.dp2Px(14));
		mTabs.setSelectedTextSize(DisplayUtils.dp2Px(18));
		mTabs.setUnderlineColorResource(R.color.transparent);
		mTabs.setTypeface(null, Typeface.BOLD);
		// The title bar's height reads 0 until it has been laid out, so this runnable re-posts
		// itself every 100ms until it reads a non-zero height.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				mTitleHeight = mTitleLayout.getHeight();
				if(mTitleHeight>0){
					mTopicHeight = mTopicLayout.getHeight();

					View topicPic = mTopicPic;
					ViewGroup.LayoutParams layoutParams = topicPic.getLayoutParams();
					// The blurred picture is sized to the whole topic block. The tab strip gets a
					// top margin equal to the title height and the topic block gets the same
					// amount as a negative bottom margin, so the tabs keep their position but have
					// title-height space above them. requestLayout applies the changed params.
					layoutParams.height = mTopicHeight;
					layoutParams = mTabs.getLayoutParams();
					((AppBarLayout.LayoutParams)layoutParams).topMargin = mTitleHeight;
					layoutParams = mTopicLayout.getLayoutParams();
					((AppBarLayout.LayoutParams)layoutParams).bottomMargin = -mTitleHeight;
					mAppBarLayout.requestLayout();
				}else{
					postDelayed(this,100);
				}
			}
		}, 100);

		AppHelper.addSupportForTransparentStatusBar(mTitleLayout);
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		
		findViewById(R.id.iv_publish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
                ARouter.getInstance().build("/feed/publish")
						.withSerializable("topic", mTopic)
				.withTransition(R.anim.roll_up, R.anim.still_when_down)
                .navigation(getActivity());
			}
		});
	}
	
	/**
	 * Supplies the two feed pages. Position 0 loads the "hotest" category and every other position
	 * loads "newest", with matching tab titles, and getCount fixes the pager at two pages.
	 */
	private class TopicPagerAdapter extends FragmentPagerAdapter {
		TopicPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			switch (pos) {
			case 0:
				return TopicFeedFragment.newInstance(mTopic, "hotest");
			default:
				return TopicFeedFragment.newInstance(mTopic, "newest");
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 0:
				return getString(R.string.feed_hot);
			default:
				return getString(R.string.feed_new);
			}
		}
		
		@Override
		public int getCount() {
			return 2;
		}
	}
}
