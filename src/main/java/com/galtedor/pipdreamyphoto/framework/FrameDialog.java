package com.galtedor.pipdreamyphoto.framework;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;

import com.galtedor.pipdreamyphoto.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

/**
 * This class provides a dialog to select frame using a
 * swipe-gallery like interaction.Note creating an instance of this class
 * displays the dialog automatically. User has to implement listener interface
 * to know which frame has been selected and what is the position of selection
 * 
 */
public class FrameDialog {

	/**
	 * Listener, pager and frames stay package-visible because DoneClickListener reads them.
	 */
	public Dialog dialog;
	FrameSelectListener listener;
	ViewPager pager;
	List frames;
	private Context context;
	private int startIndex = 0;
	private CirclePageIndicator indicator;

	public FrameDialog(Context context, FrameSelectListener listener,
			int startIndex) {
		this.startIndex = startIndex;
		this.context = context;
		this.listener = listener;
		// Building the dialog shows it at once, so constructing an instance is enough to display
		// it.
		this.showDialog();
	}

	private void showDialog() {
		dialog = new Dialog(context);
		dialog.getWindow().setGravity(Gravity.CENTER);

		// requestWindowFeature has to come before setContentView, or it throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		dialog.setContentView(R.layout.frame_dialog);
		dialog.setCancelable(true);
		pager = (ViewPager) dialog.findViewById(R.id.pager);
		// The pager index lines up with FrameCatalog order, so the selected position also indexes
		// loadFrames().
		frames = FrameCatalog.loadFrames();
		PhotoPagerAdapter adapter = new PhotoPagerAdapter(context, frames);
		pager.setAdapter(adapter);

		indicator = (CirclePageIndicator) dialog
				.findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		// Setting the start page through the indicator also moves the pager.
		indicator.setCurrentItem(startIndex);
		Button btndone = (Button) dialog.findViewById(R.id.buttonBackgroundDone);
		btndone.setOnClickListener(new DoneClickListener(this));
		dialog.show();
	}
}
