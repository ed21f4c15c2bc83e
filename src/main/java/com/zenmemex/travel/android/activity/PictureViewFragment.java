/*
 * Pages through bitmaps supplied by the host activity, which onAttach casts to PictureActivity and
 * uses as a PictureProvider. onViewCreated reads the list and starting index, builds the pager and
 * writes a 1-based "position/total" label that onPageSelected keeps in sync. The back button
 * finishes the host activity.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.ZoomImageView;

import java.util.List;

public class PictureViewFragment extends Fragment implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	
	private MyTextView backButton;
	
	private TextView pageIndicator;
	
	private PicturePagerAdapter adapter;
	
	private PictureProvider provider;
	
	private List<Bitmap> pictures;
	
	private int currentIndex;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_picture_view, container,false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewPager = (ViewPager) view.findViewById(R.id.fragment_picture_view_viewpager);
		backButton = (MyTextView)view.findViewById(R.id.fragment_picture_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		pageIndicator = (TextView)view.findViewById(R.id.fragment_picture_page);
		// Relies on provider having been set in onAttach, which the fragment lifecycle runs before
		// the view is created.
		pictures = provider.getPictures();
		currentIndex = provider.getCurrentIndex();
		adapter = new PicturePagerAdapter(pictures);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentIndex);
		viewPager.setOnPageChangeListener(this);
		viewPager.setEnabled(false);
		
		// The label is 1-based, e.g. index 0 of 5 pictures shows "1/5".
		pageIndicator.setText((currentIndex + 1) + "/" + pictures.size());
	}
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Any other host type throws a ClassCastException here.
		provider = (PictureActivity)activity;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		pageIndicator.setText((position + 1) + "/" + pictures.size());
	}
	
	public class PicturePagerAdapter extends PagerAdapter {

		/**
		 * Same list reference the fragment holds, so the page count and the label's total come
		 * from one list.
		 */
		private List<Bitmap> pictures;
		
		public PicturePagerAdapter(List<Bitmap> pictures) {
			this.pictures = pictures;
		}
		
		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its root FrameLayout, as returned by instantiateItem.
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without attaching so it can be added to the pager explicitly on the next
			// line.
			FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_picture, container, false);
			ZoomImageView imageView = (ZoomImageView)frameLayout.findViewById(R.id.item_picture_imageview);
			imageView.setImageBitmap(pictures.get(position));
			((ViewPager)container).addView(frameLayout);
			return frameLayout;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}
	}
	
	/**
	 * Implemented by the host activity to hand the fragment its pictures and the index to open at.
	 */
	public interface PictureProvider {
		public List<Bitmap> getPictures();
		
		public int getCurrentIndex();
	}

}
