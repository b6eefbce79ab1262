/*
 * Supplies pages for a looping RollPagerView, one full-size, center-cropped ImageView per banner
 * entry. getRealCount reports the list size. getView returns the view at once and hands the image
 * download to the shared five-thread pool, so a page stays empty until its bitmap arrives. The
 * decoded bitmap is set through view.post, so the ImageView is only touched on the UI thread.
 */
package com.gallazo.lance.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallazo.lance.bean.BannerBean;
import com.gallazo.lance.utils.LogUtil;
import com.gallazo.lance.utils.netutils.ThreadPoolManager;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * 轮播图适配器：每张banner一页，图片从 imgUrl 后台加载
 */
public class RollPagerLoopPagerAdapter extends LoopPagerAdapter {
    private Context context;
    /**
     * Held by reference, not copied; getView and getRealCount read the live list, so changes to it
     * show up in later calls.
     */
    private List<BannerBean> mDatas;

    public RollPagerLoopPagerAdapter(Context context, RollPagerView viewPager, List<BannerBean> mDatas) {
        super(viewPager);
        this.context = context;
        this.mDatas = mDatas;
    }

    @Override
    public View getView(ViewGroup container, int position) {
        final ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final String imgUrl = mDatas.get(position).imgUrl;
        ThreadPoolManager.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(imgUrl).openStream()) {
                    // decodeStream returns null for data it cannot decode, in which case
                    // setImageBitmap just leaves the view without an image.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    // Covers unreadable and malformed URLs alike, since MalformedURLException is
                    // an IOException; the page then stays blank.
                    LogUtil.e("banner图加载失败：" + e);
                }
            }
        });
        return view;
    }

    @Override
    public int getRealCount() {
        // Count of distinct banner pages, read from the current list size each time.
        return mDatas.size();
    }
}
