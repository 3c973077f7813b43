/*
 * Shows a list of Gallery pictures full screen in a ViewPager, with an optional user avatar and
 * name and an "n/total" page index. Callers get a ParamsHolder from buildParams, fill it through
 * chained setters and call launch, which packs the fields into Intent extras that initData reads
 * back. Each page that is shown marks its Gallery as viewed, and finish hands the list and current
 * page back to the caller as the activity result. The adapter reads mGalleries directly, so the
 * list has to be loaded before the adapter is attached.
 */
package qsbk.app.core.widget.imagepreview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Px;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.R;
import qsbk.app.core.model.FeedItem;
import qsbk.app.core.model.Gallery;
import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.CollectionUtils;
import qsbk.app.core.utils.StringFormatUtils;

public class UserImagePreviewActivity extends BaseActivity implements BrowseBaseFragment.MediaClickListener, ViewPager.OnPageChangeListener {
    private static final String EXTRA_GALLERIES = "galleries";
    private static final String EXTRA_USER = "user";
    protected FeedItem mFeedItem;
    protected ViewPager mViewPager;
    protected ArrayList<Gallery> mGalleries;
    protected User mUser;
    protected int mPosition = 0;
    protected String mFrom;
    protected PagerAdapter mPagerAdapter;
    protected SimpleDraweeView mAvatarSdv;
    protected TextView mNameTv;
    protected TextView mIndTv;

    /**
     * Starts the builder chain; nothing is launched until launch is called on the returned holder.
     */
    public static ParamsHolder buildParams(Context context) {
        return new ParamsHolder(context);
    }

    /**
     * Extras are written under the same keys initData reads. When the context is an Activity, the
     * preview starts for a result with requestCode, which defaults to 0, so the caller receives
     * what finish sets; any other context uses plain startActivity and gets no result.
     */
    private static void launch(Context context, Class<? extends UserImagePreviewActivity> activity, ParamsHolder paramsHolder) {
        if (paramsHolder == null) return;
        Intent intent = new Intent(context, activity);
        // The cast selects the Serializable overload of putExtra; the setGalleriesOf helpers each
        // store an ArrayList.
        intent.putExtra(EXTRA_GALLERIES, (ArrayList<Gallery>) paramsHolder.galleries);
        intent.putExtra(EXTRA_USER, paramsHolder.user);
        intent.putExtra("data", paramsHolder.feedItem);
        intent.putExtra("pos", paramsHolder.position);
        intent.putExtra("from", paramsHolder.from);
        if (context instanceof Activity) {
            Activity callerActivity = (Activity) context;
            callerActivity.overridePendingTransition(R.anim.anim_image_preview_in, 0);
            callerActivity.startActivityForResult(intent, paramsHolder.requestCode);
        } else context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_image_preview;
    }

    @Override
    protected void initView() {
        mViewPager = findViewById(R.id.preview_viewpager);
        mViewPager.addOnPageChangeListener(this);
        mAvatarSdv = findViewById(R.id.user_img_preview_aty_sdv_avatar);
        mNameTv = findViewById(R.id.user_img_preview_aty_tv_name);
        mIndTv = findViewById(R.id.user_img_preview_aty_tv_ind);
        AppHelper.addSupportForTransparentStatusBarMargin(mAvatarSdv, mNameTv, mIndTv);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mFeedItem = (FeedItem) intent.getSerializableExtra("data");
            mGalleries = (ArrayList<Gallery>) intent.getSerializableExtra(EXTRA_GALLERIES);
            mUser = (User) intent.getSerializableExtra(EXTRA_USER);
            mPosition = intent.getIntExtra("pos", 0);
            mFrom = intent.getStringExtra("from");
        }
        // With no pictures there is nothing to page through, so the activity closes at once;
        // finish still sets a result carrying the list as received.
        if (CollectionUtils.isNullOrEmpty(mGalleries)) {
            finish();
            return;
        }
        mPagerAdapter = new ImagePreviewAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(mPosition);

        // Called directly because setting the starting page, page 0 in particular, does not
        // reliably fire onPageSelected; this fills the index text and marks the first picture
        // viewed.
        onGalleryShow(mPosition);
        // Without a user, the avatar and name are made invisible rather than gone, so they keep
        // their layout space.
        if (mUser != null) {
            if (mAvatarSdv != null) {
                setVisible(mAvatarSdv);
                mAvatarSdv.setImageURI(mUser.headUrl);
            }
            setVisible(mNameTv);
            setText(mNameTv, mUser.name);
        } else {
            setInvisible(mAvatarSdv);
            setInvisible(mNameTv);
        }
    }

    /**
     * Called by the adapter for each page it builds; subclasses can override it to supply a
     * different fragment per picture.
     */
    protected UserImageFragment getImageFragment(Gallery pic) {
        return UserImageFragment.newInstance(pic.galleryUrl);
    }

    @Override
    public void onMediaClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    public void onPageSelected(int position) {
        onGalleryShow(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, @Px int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Out-of-range positions are ignored. For example, showPosition 2 with five galleries marks
     * the third one viewed and sets the text to "3/5".
     */
    private void onGalleryShow(int showPosition) {
        if (CollectionUtils.isInRange(mGalleries, showPosition)) {
            mGalleries.get(showPosition).viewed = true;
            setText(mIndTv, StringFormatUtils.format("%d/%d", showPosition + 1, mGalleries.size()));
        }
    }

    private void statImageViewed() {
        if (!TextUtils.isEmpty(mFrom) && mGalleries != null) {
            for (Gallery i : mGalleries) {
                if (i.viewed) {
                }
            }
        }
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("infos", mGalleries);
        intent.putExtra("pos", mViewPager.getCurrentItem());
        setResult(RESULT_OK, intent);
        super.finish();
        overridePendingTransition(0, R.anim.anim_image_preview_out);
        statImageViewed();
    }

    /**
     * Builder for launch arguments; each setter returns this for chaining. The context is kept
     * only to start the activity.
     */
    public static class ParamsHolder implements Serializable {

        Context context;
        List<Gallery> galleries;
        FeedItem feedItem;
        User user;
        int position;
        int requestCode;
        String from;

        ParamsHolder(Context ctx) {
            context = ctx;
        }

        public void launch() {
            launch(UserImagePreviewActivity.class);

        }

        public ParamsHolder setFeedItem(FeedItem feedItem) {
            this.feedItem = feedItem;
            return this;
        }

        public ParamsHolder setFrom(String from) {
            this.from = from;
            return this;
        }

        public ParamsHolder setGalleries(List<Gallery> galleries) {
            this.galleries = galleries;
            return this;
        }

        /**
         * Items that are not Gallery are dropped; for example, a list of [Gallery, "x", Gallery]
         * yields two pictures. A null or empty input leaves any galleries set earlier unchanged.
         */
        public ParamsHolder setGalleriesOfObj(List<Object> galleries) {
            if (CollectionUtils.isNotNullAndEmpty(galleries)) {
                List<Gallery> galleryList = new ArrayList<>();
                for (Object item : galleries) {
                    if (item instanceof Gallery) galleryList.add((Gallery) item);
                }
                this.galleries = galleryList;
            }
            return this;
        }

        /**
         * Empty URLs are skipped and each remaining one is wrapped in a new Gallery. A null or
         * empty list keeps the galleries set earlier.
         */
        public ParamsHolder setGalleriesOfUrl(List<String> urls) {
            if (CollectionUtils.isNotNullAndEmpty(urls)) {
                List<Gallery> galleryList = new ArrayList<>();
                for (String url : urls) {
                    if (!TextUtils.isEmpty(url)) galleryList.add(new Gallery(url));
                }
                this.galleries = galleryList;
            }
            return this;
        }

        /**
         * An empty url leaves the galleries set earlier unchanged; otherwise it replaces them with
         * a single picture.
         */
        public ParamsHolder setGalleriesOfUrl(String url) {
            List<Gallery> galleryList = new ArrayList<>();
            if (!TextUtils.isEmpty(url)) {
                galleryList.add(new Gallery(url));
                this.galleries = galleryList;
            }
            return this;
        }

        public ParamsHolder setPosition(int position) {
            this.position = position;
            return this;
        }

        public ParamsHolder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public ParamsHolder setUser(User user) {
            this.user = user;
            return this;
        }

        /**
         * Lets callers open a subclass of the preview with the same extras and result handling.
         */
        public void launch(Class<? extends UserImagePreviewActivity> activity) {
            UserImagePreviewActivity.launch(context, activity, this);
        }
    }

    /**
     * Inner class, so it reads the activity's mGalleries on each call; the page count is that
     * list's current size.
     */
    public class ImagePreviewAdapter extends FragmentStatePagerAdapter {

        ImagePreviewAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mGalleries.size();
        }

        @Override
        @NonNull
        public Fragment getItem(int position) {
            return getImageFragment(mGalleries.get(position));
        }

        /**
         * Returning POSITION_NONE makes every page fragment be recreated after
         * notifyDataSetChanged instead of being kept, so pages follow changes to mGalleries.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

}
