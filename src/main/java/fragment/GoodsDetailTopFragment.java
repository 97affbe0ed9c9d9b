/*
 * Fills the top part of a goods detail screen from one GoodsDetailEntity: an image banner with a
 * page indicator, name, prices, postage and sales, the first promotional activity, and one sample
 * comment with up to five thumbnails. The BaseFragment hooks share state through fields, and their
 * order matters: preSetContentView must fill banners before setAdapters builds BannerAdapter,
 * because the adapter inflates one ImageView per URL when it is built. setViews must run before
 * setListeners and afterAll, which use the looked-up widgets. Clicks and page changes come back to
 * this fragment, which dispatches them by view id or position.
 */
package fragment;

import activity.GoodsAttrSelectionPage;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseFragment;

import com.sinata.smarttravelprovider.R;

import entity.GoodsDetailEntity;

import java.util.ArrayList;
import java.util.Observable;

import utils.ImageLoader;
import utils.Utils;

import view.PagerIndicator;
import view.RatingStars;

public class GoodsDetailTopFragment extends BaseFragment implements ViewPager.OnPageChangeListener, NestedScrollView.OnScrollChangeListener {
    private ViewPager bannerVp;
    private PagerIndicator indicator;
    private BannerAdapter bannerAdapter;
    private ArrayList<String> banners = new ArrayList<>();
    /**
     * Set only by getInstance; when it is null the banner stays empty and iniViews is skipped.
     */
    private GoodsDetailEntity details;

    private TextView name;
    private TextView price;
    private TextView oldPrice;
    private TextView deliveryPrice;
    private TextView sales;

    private View activityContainer;
    private TextView activityTile;
    private TextView activityDetail;

    private View commentContainer;
    private TextView commentPrefix;
    private ImageView commentAvator;
    private TextView commentName;
    private TextView commentTime;
    private RatingStars commentScore;
    private TextView commentContent;
    private View commentImgContainer;
    private ImageView[] commentImgs;

    private View nameContainer;
    private View chooseAttributeContainer;
    private NestedScrollView sroll;

    private View belowGoodsInfo;
    private View belowActivity;
    private View belowComment;

    private View toAllCommentsContainer;
    private TextView toAllComments;

    /**
     * The entity goes straight onto the field of the new instance, and every hook reads it from
     * there.
     */
    public static GoodsDetailTopFragment getInstance(GoodsDetailEntity entity) {
        GoodsDetailTopFragment fragment = new GoodsDetailTopFragment();
        fragment.details = entity;
        return fragment;
    }

    @Override
    public void preSetContentView() {
        if (details != null) {
            // Copies each image URL in order; the adapter later reads banners by pager position.
            for (int i = 0; i < details.getImgUrls().length; i++) {
                banners.add(details.getImgUrls()[i]);
            }
        }
    }

    @Override
    public int contentViewResourceId() {
        return R.layout.fragment_goods_detail_top;
    }

    @Override
    public void setViews() {
        sroll = get(R.id.nested_top);
        bannerVp = get(R.id.goods_detail_banner);
        indicator = get(R.id.goods_detail_banner_indicator);
        nameContainer = get(R.id.goods_info_container);
        name = get(R.id.goods_detail_name);
        price = get(R.id.goods_detail_price);
        oldPrice = get(R.id.goods_detail_old_price);
        deliveryPrice = get(R.id.goods_detail_deivery_price);
        sales = get(R.id.goods_detail_sales);
        activityContainer = get(R.id.goods_detail_activity_container);
        activityTile = get(R.id.goods_detail_activity_title);
        activityDetail = get(R.id.goods_detail_activity_detail);
        belowGoodsInfo = get(R.id.goods_detail_gap_00);
        belowActivity = get(R.id.goods_detail_gap_01);
        belowComment = get(R.id.goods_detail_gap_02);
        commentPrefix = get(R.id.goods_detail_comment_prefix);
        commentContainer = get(R.id.goods_detail_comment_container);
        commentAvator = get(R.id.comment_avator_img);
        commentName = get(R.id.comment_name);
        commentTime = get(R.id.comment_time);
        commentScore = get(R.id.comment_score);
        commentContent = get(R.id.comment_content);
        commentImgContainer = get(R.id.comment_imgs_container);
        toAllCommentsContainer = get(R.id.goods_detail_to_comments_container);
        toAllComments = get(R.id.goods_detail_to_comments);
        chooseAttributeContainer=get(R.id.choose_attributes_container);
        // Thumbnail slots in display order; comment image URLs are matched to them by index.
        commentImgs = new ImageView[]{get(R.id.comment_img_01),
                get(R.id.comment_img_02),
                get(R.id.comment_img_03),
                get(R.id.comment_img_04),
                get(R.id.comment_img_05)};
    }

    @Override
    public void setListeners() {
        bannerVp.addOnPageChangeListener(this);
        sroll.setOnScrollChangeListener(this);
        // These three views route their clicks to onClick, which tells them apart by view id.
        activityTile.setOnClickListener(this);
        toAllComments.setOnClickListener(this);
        chooseAttributeContainer.setOnClickListener(this);
    }

    @Override
    public void setAdapters() {
        // Built here because its constructor sizes its view cache from banners, which must already
        // be filled.
        bannerAdapter = new BannerAdapter();
        bannerVp.setAdapter(bannerAdapter);
    }

    @Override
    public void afterAll() {
        if (details != null) {
            iniViews();
        }
        bannerVp.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so the sizing runs on the first layout pass
                // only; the method was renamed at API 16, hence the version branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    bannerVp.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    bannerVp.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // Make the comment thumbnails square once their width is known
                for (int i = 0; i < commentImgs.length; i++) {
                    // Assumes each thumbnail sits in a LinearLayout; height copies the measured
                    // width, so a 200px-wide slot becomes 200px tall.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) commentImgs[i].getLayoutParams();
                    params.height = commentImgs[i].getMeasuredWidth();
                    commentImgs[i].setLayoutParams(params);
                }
            }
        });
    }

    @Override
    public void onSure(int action) {
    }

    @Override
    public void onCancel(int action) {
    }

    @Override
    public void update(Observable o, Object arg) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goods_detail_activity_title:
                onOpenActivity();
                break;
            case R.id.choose_attributes_container:
                // The goods id is passed as the "goodsId" extra to the attribute selection page.
                startActivity(new Intent(activity, GoodsAttrSelectionPage.class).putExtra("goodsId", details.getGoodsId()));
                break;
        }
    }

    private void iniViews() {
        // One indicator dot per banner URL, with the first page marked because the pager opens on
        // position 0.
        indicator.setIndicatorCount(banners.size());
        indicator.setCurrentIndicator(0);
        name.setText(details.getGoodsName());
        price.setText("￥" + details.getGoodsShopsMoney());
        oldPrice.setText("￥" + details.getGoodsStoreMoney());
        deliveryPrice.setText("快递：￥" + details.getPostage());
        sales.setText("已售：" + details.getGoodsSalesVolume() + "件");
        // Only the first activity is shown; its detail starts hidden, and onOpenActivity toggles
        // it when the title is clicked.
        if (details.getActivities().size() == 0) {
            activityContainer.setVisibility(View.GONE);
        } else {
            activityContainer.setVisibility(View.VISIBLE);
            activityTile.setText(details.getActivities().get(0).getActivityName());
            activityDetail.setText(details.getActivities().get(0).getActivityContent());
            activityDetail.setVisibility(View.GONE);
        }
        if (details.getComment() != null) {
            ImageLoader.downLoadAndDisplayImageInList(details.getComment().getAvatarUrl(), commentAvator);
            commentTime.setText(Utils.getTime(details.getComment().getTime()));
            commentName.setText(details.getComment().getName());
            commentContent.setText(details.getComment().getContent());
            // The score arrives as a string and is parsed to a double for the star view.
            commentScore.setScore(Double.valueOf(details.getComment().getScore()));
            commentScore.setBackColor(Color.WHITE);
            // The heading shows the total comment count, though only one comment is displayed.
            commentPrefix.setText("商品评价(" + details.getGoodsCommentNum() + ")");
            String[] urls=details.getComment().getUrls();
            // Thumbnails are filled by index, then the unused ones are hidden: with 3 URLs, slots
            // 0 to 2 load images and slots 3 and 4 are set to GONE.
            for(int i=0;i<urls.length;i++){
                ImageLoader.downLoadAndDisplayImageInList(urls[i],commentImgs[i]);
            }
            for(int i=urls.length;i<commentImgs.length;i++){
                commentImgs[i].setVisibility(View.GONE);
            }
        } else {
            // With no sample comment the whole block is hidden and the heading shows a count of
            // zero.
            commentContainer.setVisibility(View.GONE);
            commentPrefix.setText("商品评价(0)");
        }

        // The strike-through flag is added to the paint's flags, so anti-aliasing stays.
        oldPrice.getPaint().setFlags(oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the indicator on the page the user has swiped to.
        indicator.setCurrentIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
    }

    /**
     * Each banner page is a pre-inflated ImageView cached by position, so the object returned from
     * instantiateItem is the view itself and isViewFromObject can compare identity.
     */
    class BannerAdapter extends PagerAdapter {
        private ArrayList<ImageView> imgs = new ArrayList<>();

        public BannerAdapter() {
            for (int i = 0; i < banners.size(); i++) {
                // Inflating against bannerVp gives the view the pager's layout params, but it
                // stays detached until instantiateItem adds it.
                imgs.add((ImageView) getLayoutInflater().inflate(R.layout.child_banner_image, bannerVp, false));
            }
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView img = null;
            // With no URLs nothing is added and null is returned; getCount is 0 in that case, so
            // the pager should not ask for an item.
            if (banners.size() > 0) {
                img = imgs.get(position);
                // The image is loaded again each time a page is created, because destroyItem only
                // detaches the cached view.
                ImageLoader.downLoadAndDisplayImageInList(banners.get(position), img);
                container.addView(img);
            }
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the cached view but keeps it in imgs, so the same ImageView is reused if
            // the page comes back.
            container.removeView(imgs.get(position));
        }
    }

    /**
     * Toggles the first activity's detail text and swaps the title's right-hand arrow to up when
     * expanded and down when collapsed, keeping the left activity icon. Context.getDrawable exists
     * only from API 21, so older devices go through Resources.getDrawable.
     */
    private void onOpenActivity() {
        if (activityDetail.getVisibility() == View.GONE) {
            activityTile.setText(details.getActivities().get(0).getActivityName());
            activityDetail.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activityTile.setCompoundDrawablesWithIntrinsicBounds(activity.getDrawable(R.mipmap.activity_img), null, activity.getDrawable(R.mipmap.up_arrow), null);
            } else {
                activityTile.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.mipmap.activity_img), null, activity.getResources().getDrawable(R.mipmap.up_arrow), null);
            }
        } else {
            // Collapsing path, taken when the detail is already visible.
            activityTile.setText(details.getActivities().get(0).getActivityName());
            activityDetail.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activityTile.setCompoundDrawablesWithIntrinsicBounds(activity.getDrawable(R.mipmap.activity_img), null, activity.getDrawable(R.mipmap.arrow_down), null);
            } else {
                activityTile.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.mipmap.activity_img), null, activity.getResources().getDrawable(R.mipmap.arrow_down), null);
            }
        }
    }
}
