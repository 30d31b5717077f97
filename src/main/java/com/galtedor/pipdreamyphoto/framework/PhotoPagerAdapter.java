/*
 * Supplies the frame dialog's pager with one centered ImageView per frame, showing that frame's
 * overlay drawable. The page view itself is returned as the key object, so isViewFromObject only
 * needs an identity check.
 */
package com.galtedor.pipdreamyphoto.framework;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

	private Context context;
	private List frames;

	public PhotoPagerAdapter(Context context, List frames) {
		this.context = context;
		this.frames = frames;
	}

	@Override
	public int getCount() {
		return frames.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		ImageView view = new ImageView(context);
		view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// Every list element is cast to FrameSpec, so the list must hold only FrameSpec objects.
		view.setImageResource(((FrameSpec) frames.get(position)).getImageRes());
		((ViewPager) container).addView(view);

		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((ImageView) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
