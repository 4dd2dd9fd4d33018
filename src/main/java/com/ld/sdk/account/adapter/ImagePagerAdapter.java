/*
 * PagerAdapter that builds one ImageView per MsgDataBean, loading the bean's content as an image
 * URL through Picasso. Each image is scaled to fit inside the given maximum size, and every page
 * shares one click listener. The page view itself is the key object, so isViewFromObject compares
 * identity and destroyItem removes that same view.
 */
package com.ld.sdk.account.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ld.sdk.account.api.result.MsgDataBean;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 每条消息一页图片: 图片地址在 content, 缩放到 maxWidth x maxHeight 以内
 */
public class ImagePagerAdapter extends PagerAdapter {
    private final Context mContext;
    private final List<MsgDataBean> mBeans;
    private final int mMaxWidth;
    private final int mMaxHeight;
    private final View.OnClickListener mClickListener;

    public ImagePagerAdapter(Context context, List<MsgDataBean> beans, int maxWidth, int maxHeight, View.OnClickListener clickListener) {
        mContext = context;
        // The list is kept by reference; getCount reads its size on every call.
        mBeans = beans;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        mClickListener = clickListener;
    }

    @Override
    public int getCount() {
        return mBeans.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(mContext);
        image.setOnClickListener(mClickListener);
        // centerInside keeps the aspect ratio within the bounds, so an 800x400 image with 400x400
        // limits loads as 400x200.
        Picasso.with(mContext).load(mBeans.get(position).content).resize(mMaxWidth, mMaxHeight).centerInside().into(image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
