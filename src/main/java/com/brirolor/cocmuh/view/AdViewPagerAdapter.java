/*
 * Feeds a ViewPager with ad images that loop without end. getCount gives a very large page count,
 * and each position maps to an ad by taking it modulo the list size. Image views removed by
 * destroyItem go into a pool that instantiateItem takes from before creating new ones. Each view's
 * tag holds its ad index, which the shared click listener uses to open that ad's link.
 */
package com.brirolor.cocmuh.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brirolor.cocmuh.R;
import com.brirolor.cocmuh.model.AdInfo;
import com.brirolor.cocmuh.util.ImageLoader;
import com.brirolor.cocmuh.util.TCUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 广告图片展示适配器
 */
public class AdViewPagerAdapter extends PagerAdapter {
	
	private Context mContext;
	
	/** 已有AdInfo列表 */
	private List<AdInfo> mLists;
	/** 空闲的View */
	private LinkedList<Object> mLinkLists = new LinkedList<Object>();
	
	/** 网络缓存 */
	private ImageLoader mImageLoader;
	
	
	/**
	 * 广告图片展示适配器
	 * @param context
	 * @param lists
	 */
	public AdViewPagerAdapter(Context context, List<AdInfo> lists){
		mContext = context;
		mLists = lists;
		
		// One loader serves every page, loading each ad path into its view with the placeholder
		// image shown while loading and on error.
		mImageLoader = new ImageLoader(mContext);
	}

	@Override
	public int getCount() {
		// No ads give 0 and one ad 1, so there is no swiping. Otherwise the count is the largest
		// multiple of the list size not above Integer.MAX_VALUE. For example, 3 ads give
		// 2147483646, so positions wrap evenly.
		return mLists.size() <= 1  ? mLists.size() : Integer.MAX_VALUE - Integer.MAX_VALUE % mLists.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// The removed view is kept for reuse, so the number of ImageViews created stays near the
		// number the pager keeps alive at once.
		mLinkLists.add(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv;
		// Pooled views are reused first, which means a view can still show its old image until the
		// new load finishes.
		if( mLinkLists.isEmpty() ){
			iv = new ImageView(mContext);
		}else{
			iv = (ImageView) mLinkLists.remove();
		}
		//网络缓存
		ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(iv, R.drawable.img_home_advertisement, R.drawable.img_home_advertisement);
		// The position is folded onto the list: with 3 ads, position 7 gives 7 % 3 = 1, the second
		// ad. getCount returns 0 for an empty list, so this division is never reached then.
		mImageLoader.get(mLists.get(position % mLists.size()).getADpath(), imageListener);
		container.addView(iv);
		// The tag stores the list index, not the page position, so the click listener can index
		// the list directly.
		iv.setTag(position % mLists.size());
		
		iv.setOnClickListener(mOnClickListener);
		
		return iv;
	}

	
	
	/**
	 * One listener is shared by all pages; it tells them apart only by the tag set in
	 * instantiateItem.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			AdInfo adInfo = mLists.get(position);
			// An ad without a link ignores the tap.
			if(TCUtils.isEmpty(adInfo.getADRLink())){
				return;
			}
			Uri uri = Uri.parse(adInfo.getADRLink());
			// ACTION_VIEW hands the link to whatever app handles that URI.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(intent);
		}
	};
	
	

}
