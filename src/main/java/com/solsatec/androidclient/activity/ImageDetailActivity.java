/*
 * Shows a swipeable, zoomable gallery of server images for either a bid or a debt transfer, chosen
 * by the intent extra type_image. initViewState and the refresh button both use that type to pick
 * loadBidImages or loadDebtImages. Each of these posts an id to its own endpoint through its own
 * CallbackBridge and shows a loading indicator. A JSON response goes to showImages, which rebuilds
 * the URL list and one PhotoView page per URL, installs a new adapter and sets the page counter.
 * imageUrls is shared with onPageSelected, which reads its size for the "n/total" counter, so it
 * must match the pager's pages.
 */
package com.solsatec.androidclient.activity;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.adapter.ViewPagerAdapter;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.Logger;
import com.solsatec.androidclient.util.Utils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.HackyViewPager;
import uk.co.senab.photoview.PhotoView;

public class ImageDetailActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener {
    private View emptyView;
    private TextView refreshButton;
    HackyViewPager viewPager;// 用户可以左右滑动的图片框
    private TextView numberIndicator;
    private ViewPagerAdapter imageAdapter;
    /**
     * Absolute URLs of the images now shown, in page order. Each showImages call that reaches the
     * src array empties and refills it, and onPageSelected reads its size as the total.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();
    /**
     * One inflated page per entry of imageUrls, in the same order; this list is handed to the
     * adapter as its pages.
     */
    private ArrayList<View> pageViews = new ArrayList<View>();
    private View imageLayout;
    /**
     * One bridge per endpoint. Both send JSON to showImages, so either image type ends in the same
     * display code.
     */
    private CallbackBridge bidRequest, debtRequest;
    private String borrowId = "";
    private String debtId = "";
    /**
     * Holds the type_image extra once initEvents runs. Any value other than bid_image or
     * debt_image, including a missing extra (null), makes both the first load and the refresh
     * button do nothing.
     */
    private String imageType = "";
    /**
     * A single progress bar shared by every page. Each page's image load writes to it, so it shows
     * whichever load reported last.
     */
    private ProgressBar progressBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_detail;
    }

    @Override
    public void initData() {
        numberIndicator = (TextView) findViewById(R.id.numberindicator);
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        emptyView = findViewById(R.id.empty);
        refreshButton = (TextView) findViewById(R.id.refresh);
        imageLayout = findViewById(R.id.img_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    @Override
    public void initEvents() {
        // The extras replace the empty-string defaults; a missing extra leaves the field null.
        borrowId = getIntent().getStringExtra("borrow_id");
        debtId = getIntent().getStringExtra("debt_id");
        imageType = getIntent().getStringExtra("type_image");
        // Both bridges must exist before initViewState or the refresh button runs, because the
        // load methods call sendRequest on them.
        bidRequest = new CallbackBridge(this, new ResponseCallback() {
            @Override
            public void onStringLoaded(String paramString) {
            }

            @Override
            public void onJsonLoaded(JSONObject paramJSONObject) {
                showImages(paramJSONObject);
            }

            @Override
            public void onError(String paramString) {
                // On failure the indicator is hidden and the message is shown; the existing pages
                // and counter stay as they were.
                hideLoading();
                showToast(paramString);
            }
        });
        debtRequest = new CallbackBridge(this, new ResponseCallback() {
            @Override
            public void onStringLoaded(String paramString) {
            }

            @Override
            public void onJsonLoaded(JSONObject paramJSONObject) {
                showImages(paramJSONObject);
            }

            @Override
            public void onError(String paramString) {
                hideLoading();
                showToast(paramString);
            }
        });
        // Refresh uses the same type dispatch as initViewState, so it can retry after an empty or
        // failed load.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("bid_image".equals(imageType)) {
                    loadBidImages();
                } else if ("debt_image".equals(imageType)) {
                    loadDebtImages();
                }
            }
        });

    }

    /**
     * Expects a response shaped {data:{content2:{src:[...]}}} and rebuilds the gallery. The
     * loading indicator is hidden first, whatever the outcome. If data or content2 is absent,
     * nothing on screen changes. A non-OK response shows a tip dialog instead.
     */
    private void showImages(JSONObject paramJSONObject) {
        hideLoading();
        ApiResponse response = new ApiResponse(paramJSONObject);
        if (response.isOK()) {
            JSONObject data = paramJSONObject.optJSONObject("data");
            if (data != null) {
                JSONObject content = data.optJSONObject("content2");
                if (content != null) {
                    JSONArray array = content.optJSONArray("src");
                    // Emptying the list before refilling keeps a refresh from appending to the
                    // previous results.
                    if ((imageUrls != null) && (imageUrls.size() > 0)) {
                        imageUrls.clear();
                    }
                    // A missing src array counts as zero images, which leads to the empty view
                    // below.
                    int size = array == null ? 0 : array.length();
                    for (int i = 0; i < size; i++) {
                        String image = array.optString(i);
                        // Blank entries are dropped, so page indices follow the non-empty URLs,
                        // not the raw array positions. For example, src ["/a.jpg", "",
                        // "http…/b.jpg"] gives two URLs: the first gets the fixed host prepended,
                        // and the second is kept as is.
                        if (!TextUtils.isEmpty(image)) {
                            // 有些图片没有域名
                            imageUrls.add(image.startsWith("http") ? image : "https://old.lender.example" + image);
                        }
                    }
                    // Pages are rebuilt from scratch so they stay in step with the refilled
                    // imageUrls.
                    if ((pageViews != null) && (pageViews.size() > 0)) {
                        pageViews.clear();
                    }
                    int length = imageUrls.size();
                    for (int j = 0; j < length; j++) {
                        // Inflated without a parent; the view is added to pageViews, which the
                        // adapter receives below.
                        View view = getLayoutInflater().inflate(
                                R.layout.layout_of_image_detail, null);
                        PhotoView photoView = (PhotoView) view.findViewById(R.id.iv_photo);
                        // The same placeholder drawable is used while loading, for an empty URI
                        // and on failure. Results are cached in memory and on disk, so a refresh
                        // can reuse earlier downloads.
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.drawable.load_image)
                                .showImageForEmptyUri(R.drawable.load_image)
                                .showImageOnFail(R.drawable.load_image)
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .build();
                        // Loads asynchronously. The callbacks below run later, once per image, and
                        // all of them drive the one shared progressBar.
                        ImageLoader
                                .getInstance()
                                .displayImage(imageUrls.get(j), photoView,
                                        options, new ImageLoadingListener() {
                                            // 图片加载前设置
                                            @Override
                                            public void onLoadingStarted(
                                                    String imageUri,
                                                    View view) {
                                                // Reset to zero so a new load does not start from
                                                // the previous image's progress.
                                                progressBar.setProgress(0);
                                                progressBar
                                                        .setVisibility(View.VISIBLE);
                                            }

                                            // 图片加载完成
                                            @Override
                                            public void onLoadingComplete(
                                                    String imageUri,
                                                    View view,
                                                    Bitmap loadedImage) {
                                                progressBar
                                                        .setVisibility(View.INVISIBLE);
                                            }

                                            // 图片加载失败
                                            @Override
                                            public void onLoadingFailed(
                                                    String imageUri,
                                                    View view,
                                                    FailReason failReason) {
                                                // The toast is shown once per failed image, so
                                                // several failures give several toasts.
                                                Utils.showToast(
                                                        ImageDetailActivity.this,
                                                        "网络不给力,请检查网络状态", Toast.LENGTH_SHORT);
                                                progressBar
                                                        .setVisibility(View.INVISIBLE);
                                            }

                                            // 图片加载取消
                                            @Override
                                            public void onLoadingCancelled(
                                                    String imageUri,
                                                    View view) {
                                                progressBar
                                                        .setVisibility(View.INVISIBLE);
                                            }
                                        },
                                        new ImageLoadingProgressListener() {
                                            // 显示图片加载进度
                                            @Override
                                            public void onProgressUpdate(
                                                    String imageUri,
                                                    View view, int current,
                                                    int total) {
                                                // The maximum is reset on every update because each
                                                // image reports its own total. For example, current
                                                // 50 of total 200 fills a quarter of the bar; when
                                                // current reaches 200 the bar is hidden rather than
                                                // filled.
                                                progressBar.setMax(total);
                                                progressBar
                                                        .setVisibility(View.VISIBLE);
                                                Logger.log("onProgressUpdate进度",
                                                        total + "总共");
                                                if (current == total) {
                                                    progressBar
                                                            .setVisibility(View.INVISIBLE);
                                                } else {
                                                    progressBar
                                                            .setProgress(current);
                                                }
                                                Logger.log("onProgressUpdate加载进度",
                                                        current + "");
                                            }
                                        });
                        Logger.log("getInstance",
                                imageUrls.get(j) + "");

                        pageViews.add(view);
                    }
                    // A new adapter is built on each successful load and replaces the previous
                    // one, using the rebuilt page list.
                    imageAdapter = new ViewPagerAdapter(pageViews);
                    viewPager.setAdapter(imageAdapter);
                    viewPager.addOnPageChangeListener(this);
                    // With no usable URLs the empty view replaces the image area, and the
                    // indicator is left untouched; a load with URLs shows the image area again.
                    if (imageAdapter.getCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        imageLayout.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        imageLayout.setVisibility(View.VISIBLE);
                        // The counter starts at 1 because a new adapter shows the first page;
                        // later pages update it through onPageSelected.
                        if (imageUrls.size() > 0) {
                            numberIndicator.setText("1" + "/" + imageUrls.size());
                        }
                    }
                }
            }
        } else {
            showTipDialog(response.getMessage(), response.getCode());
        }
    }

    /**
     * Relies on initEvents having run first, since imageType and both bridges are set there.
     */
    @Override
    public void initViewState() {
        if ("bid_image".equals(imageType)) {
            loadBidImages();
        } else if ("debt_image".equals(imageType)) {
            loadDebtImages();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        Logger.log("onPage11", position + "");
    }

    /**
     * Turns the zero-based position into a one-based counter; for example, position 2 of 5 images
     * shows 3/5.
     */
    @Override
    public void onPageSelected(int position) {
        numberIndicator.setText((position + 1) + "/" + imageUrls.size());
        Logger.log("onPage22", position + "" + "  " + imageUrls.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Logger.log("onPage33", "2131624257");
    }

    /**
     * 获取标图图片
     */
    private void loadBidImages() {
        Map<String, String> params = ApiParams.getDefaultParams();
        params.put("borrow_id", borrowId);
        bidRequest.sendRequest(ApiParams
                .buildUrl("port/get_bid_pic.php"), Request.Method.POST, params);
        // The indicator is shown after the request is queued, and either callback hides it again.
        showLoading();
    }

    /**
     * 获取债转图片
     */
    private void loadDebtImages() {
        Map<String, String> params = ApiParams.getDefaultParams();
        // The debt endpoint takes its id under the key debtinfoid, not debt_id.
        params.put("debtinfoid", debtId);
        debtRequest.sendRequest(ApiParams.buildUrl("port/get_debt_pic.php"),
                Request.Method.POST, params);
        showLoading();
    }
}
