/*
 * Shows a first-run guide of three full-screen images in a ViewPager with a depth transition. Each
 * image is inflated from the same layout, and only the last page responds to a tap. That tap
 * records the current app version code in preferences under "version_code", opens MainActivity and
 * closes the guide. The page-change callbacks exist only to satisfy the listener interface and do
 * nothing.
 */
package com.solsatec.androidclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.adapter.ViewPagerAdapter;
import com.solsatec.androidclient.util.Logger;
import com.solsatec.androidclient.util.PrefsManager;
import com.solsatec.androidclient.util.Utils;
import com.solsatec.androidclient.view.DepthPageTransformer;

import java.util.ArrayList;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {
    private ViewPager pager;
    private ViewPagerAdapter adapter;
    /**
     * Filled by setupPages with one inflated view per guide image before the adapter is attached
     * to the pager.
     */
    private ArrayList<View> pages = new ArrayList<View>();

    /**
     * Page order and count follow this array, and its last entry is the page that gets the tap
     * handler.
     */
    private final int[] GUIDE_IMAGES = {
            R.drawable.guidance_item_1, R.drawable.guidance_item_2, R.drawable.guidance_item_3
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_layout);
        setupPages();
    }

    private void setupPages() {
        pager = (ViewPager) findViewById(R.id.viewpager);
        // The true flag reverses the pages' drawing order for the transformer.
        pager.setPageTransformer(true, new DepthPageTransformer());

        adapter = new ViewPagerAdapter(pages);
        for (int i = 0; i < GUIDE_IMAGES.length; i++) {
            final View guideView = getLayoutInflater().inflate(R.layout.layout_guide_view, null);
            ImageView guideImage = (ImageView) guideView.findViewById(R.id.guide_img);
            guideImage.setBackgroundResource(GUIDE_IMAGES[i]);
            guideImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // With three images this is i == 2, so only the third page gets a click listener.
            if (i == (GUIDE_IMAGES.length - 1)) {
                Logger.log("oooKKK", i + "");
                guideView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The version code is saved before leaving, so it is already in
                        // preferences when MainActivity starts.
                        int versionCode = Utils.getVersionCode(GuideActivity.this);
                        PrefsManager.getInstance().putInt("version_code", versionCode);
                        Intent intent = new Intent();
                        intent.setClass(GuideActivity.this, MainActivity.class);
                        startActivity(intent);
                        // finish removes the guide from the back stack, so pressing Back in
                        // MainActivity does not return to it.
                        finish();
                    }
                });
            }
            pages.add(guideView);
        }

        // All pages are added before the adapter is set, so the pager sees the full set of three
        // on its first layout.
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
