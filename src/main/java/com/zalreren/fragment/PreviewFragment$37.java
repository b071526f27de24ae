package com.zalreren.fragment;

import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dallatec.manager.EcgDataManager;
import com.lib.common.util.log.KLog;
import com.main.R;

import java.util.ArrayList;

/**
 * Builds the HRV chart bitmaps. Each one is drawn in a post() on its own view so that getWidth and
 * getHeight hold measured sizes.
 */
class PreviewFragment$37 implements Runnable {
    final PreviewFragment fragment;

    PreviewFragment$37(final PreviewFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {

        // Replaces the list, so bitmaps from an earlier run are no longer held here.
        this.fragment.mBitmaps = new ArrayList();
        final ImageView imageviewRRInterval = (ImageView) this.fragment
                .findViewById(R.id.image_RRInterval);
        final ImageView imageviewRRIntervalDifference = (ImageView) this.fragment
                .findViewById(R.id.image_RRIntervalDifference);
        final ImageView imageviewRRIntervalScatter = (ImageView) this.fragment
                .findViewById(R.id.image_RRInterval_scatter);
        final ImageView imageviewRRIntervalDifferenceScatter = (ImageView) this.fragment
                .findViewById(R.id.image_RRIntervalDifference_scatter);
        final ImageView imageviewRRFrequencyDomain = (ImageView) this.fragment
                .findViewById(R.id.image_RRFrequencyDomain);
        final ImageView imageviewHeartRateTrend = (ImageView) this.fragment
                .findViewById(R.id.image_heartRateTrend);
        // Only the two scatter views and the trend view are made visible here; the other three
        // keep their layout visibility.
        imageviewRRIntervalScatter.setVisibility(View.VISIBLE);
        imageviewRRIntervalDifferenceScatter.setVisibility(View.VISIBLE);
        imageviewHeartRateTrend.setVisibility(View.VISIBLE);

        this.fragment.secondImageView.setBackgroundColor(ContextCompat.getColor(this.fragment.getActivity(), R.color.color_white));

        imageviewHeartRateTrend.post(new Runnable() {
            public void run() {
                // Logs the size before and after the layout params change to compare the view
                // against the bitmap.
                KLog.d("image_heartRateTrend", imageviewHeartRateTrend.getHeight(), imageviewHeartRateTrend.getWidth());
                // Each bitmap is drawn at two thirds of the view height, with integer division
                // first: a view 300 high gives 200.
                Bitmap bitmap = EcgDataManager.getInstance().getHeartRateTrendImage(
                        fragment.getActivity(),
                        fragment.mEcgDataAllHeartRate,
                        imageviewHeartRateTrend
                                .getWidth(),
                        imageviewHeartRateTrend
                                .getHeight() / 3 * 2,
                        false, false);
                imageviewHeartRateTrend.setImageBitmap(bitmap);
                imageviewHeartRateTrend.setScaleType(ImageView.ScaleType.FIT_START);
                ViewGroup.LayoutParams params = imageviewHeartRateTrend.getLayoutParams();
                // The view is resized to the bitmap; a null bitmap throws here, since only the
                // scatter charts check for null.
                params.height = bitmap.getHeight();
                params.width = bitmap.getWidth();
                imageviewHeartRateTrend.setLayoutParams(params);
                KLog.d("image_heartRateTrend", imageviewHeartRateTrend.getHeight(), imageviewHeartRateTrend.getWidth());
                // The trend bitmap is kept in mBitmaps and not recycled, unlike the RR charts
                // below.
                fragment.mBitmaps.add(bitmap);
            }
        });
        imageviewRRInterval.post(new Runnable() {
            public void run() {
                Bitmap bitmap = EcgDataManager.getInstance().getRRIntervalImage(
                        fragment.getActivity(),
                        fragment.macureResultBean == null ? null : fragment.macureResultBean
                                .getRrAnalysisResultBean(),
                        imageviewRRInterval.getWidth(),
                        imageviewRRInterval.getHeight() / 3 * 2,
                        false, false);

                imageviewRRInterval.setImageBitmap(bitmap);
                imageviewRRInterval.setScaleType(ImageView.ScaleType.FIT_START);
                ViewGroup.LayoutParams params = imageviewRRInterval.getLayoutParams();
                params.height = bitmap.getHeight();
                params.width = bitmap.getWidth();
                imageviewRRInterval.setLayoutParams(params);
                fragment.mBitmaps.add(bitmap);
                // Recycled straight after being set on the view and added to mBitmaps, so both the
                // view and the list hold a recycled bitmap.
                bitmap.recycle();
            }
        });
        imageviewRRIntervalDifference.post(new Runnable() {
            public void run() {
                Bitmap bitmap = EcgDataManager.getInstance().getRRIntervalDifferenceImage(
                        fragment.getActivity(),
                        fragment.macureResultBean == null ? null : fragment.macureResultBean
                                .getRrAnalysisResultBean(),
                        imageviewRRIntervalDifference
                                .getWidth(),
                        imageviewRRIntervalDifference
                                .getHeight() / 3 * 2,
                        false, false);
                imageviewRRIntervalDifference.setImageBitmap(bitmap);
                imageviewRRIntervalDifference
                        .setScaleType(ImageView.ScaleType.FIT_START);
                ViewGroup.LayoutParams params = imageviewRRIntervalDifference
                        .getLayoutParams();
                params.height = bitmap.getHeight();
                params.width = bitmap.getWidth();
                imageviewRRIntervalDifference.setLayoutParams(params);
                fragment.mBitmaps.add(bitmap);
                bitmap.recycle();
            }
        });
        imageviewRRIntervalScatter.post(new Runnable() {
            public void run() {
                int width = imageviewRRIntervalScatter.getWidth();
                int height = imageviewRRIntervalScatter.getHeight() / 3 * 2;
                Bitmap bitmap = EcgDataManager.getInstance()
                        .getRRIntervalScatterImage(
                                fragment.getActivity(),
                                fragment.macureResultBean == null ? null
                                        : fragment.macureResultBean
                                        .getRrAnalysisResultBean(),
                                width, height, false, false);

                // The scatter images may be null, for example with no RR result; then the view
                // keeps its previous content.
                if (bitmap != null) {
                    imageviewRRIntervalScatter.setImageBitmap(bitmap);
                    imageviewRRIntervalScatter
                            .setScaleType(ImageView.ScaleType.FIT_START);
                    ViewGroup.LayoutParams params = imageviewRRIntervalScatter
                            .getLayoutParams();
                    params.height = bitmap.getHeight();
                    params.width = bitmap.getWidth();
                    imageviewRRIntervalScatter.setLayoutParams(params);
                    fragment.mBitmaps.add(bitmap);
                    bitmap.recycle();
                }
            }
        });
        imageviewRRIntervalDifferenceScatter.post(new Runnable() {
            public void run() {
                int width = imageviewRRIntervalDifferenceScatter.getWidth();
                int height = imageviewRRIntervalDifferenceScatter.getHeight() / 3 * 2;
                Bitmap bitmap = EcgDataManager
                        .getInstance()
                        .getRRIntervalDifferenceScatterImage(
                                fragment.getActivity(),
                                fragment.macureResultBean == null ? null
                                        : fragment.macureResultBean
                                        .getRrAnalysisResultBean(),
                                width, height, false, false);
                if (bitmap != null) {
                    imageviewRRIntervalDifferenceScatter
                            .setImageBitmap(bitmap);
                    imageviewRRIntervalDifferenceScatter
                            .setScaleType(ImageView.ScaleType.FIT_START);
                    ViewGroup.LayoutParams params = imageviewRRIntervalDifferenceScatter
                            .getLayoutParams();
                    params.height = bitmap.getHeight();
                    params.width = bitmap.getWidth();
                    imageviewRRIntervalDifferenceScatter
                            .setLayoutParams(params);
                    fragment.mBitmaps.add(bitmap);
                    bitmap.recycle();
                }
            }
        });
        // Same pattern as the RR interval chart: draw at two thirds height, size the view to it,
        // store it, recycle it.
        imageviewRRFrequencyDomain.post(new Runnable() {
            public void run() {
                Bitmap bitmap = EcgDataManager.getInstance().getRRFrequencyDomainImage(
                        fragment.getActivity(),
                        fragment.macureResultBean == null ? null : fragment.macureResultBean
                                .getRrAnalysisResultBean(),
                        imageviewRRFrequencyDomain
                                .getWidth(),
                        imageviewRRFrequencyDomain
                                .getHeight() / 3 * 2,
                        false, false);
                imageviewRRFrequencyDomain.setImageBitmap(bitmap);
                imageviewRRFrequencyDomain
                        .setScaleType(ImageView.ScaleType.FIT_START);
                ViewGroup.LayoutParams params = imageviewRRFrequencyDomain
                        .getLayoutParams();
                params.height = bitmap.getHeight();
                params.width = bitmap.getWidth();
                imageviewRRFrequencyDomain.setLayoutParams(params);
                fragment.mBitmaps.add(bitmap);
                bitmap.recycle();
            }
        });
    }
}
