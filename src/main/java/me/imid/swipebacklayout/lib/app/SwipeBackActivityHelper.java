/*
 * Gives an activity a swipe-back container. onActivityCreate clears the window and decor
 * backgrounds and inflates the SwipeBackLayout. onPostCreate attaches that layout to the activity,
 * so the two calls must come in that order. The helper keeps the activity and layout between
 * calls, and its findViewById and getter expose the layout to the host, as SwipeBackActivity does
 * when its own lookup finds nothing.
 */
package me.imid.swipebacklayout.lib.app;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import me.imid.swipebacklayout.lib.R;
import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.Utils;

public class SwipeBackActivityHelper {
	private Activity activity;
	private SwipeBackLayout swipeBackLayout;
	
	public SwipeBackActivityHelper(Activity activity){
		this.activity=activity;
	}
	
	/**
	 * 初始化操作　同SwipeBackActivity#onCreate 先于setContentView(resLayoutRes);
	 */
	public void onActivityCreate(){
		// A transparent window background keeps the window from painting anything behind the
		// content that the layout moves.
		activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		activity.getWindow().getDecorView().setBackgroundDrawable(null);
		// Inflated with no parent; it is only placed into the activity later, by attachToActivity
		// in onPostCreate.
		swipeBackLayout=(SwipeBackLayout)LayoutInflater.from(activity).inflate(
				R.layout.swipeback_layout, null);
		swipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {
			
			@Override
			public void onScrollStateChange(int state, float scrollPercent) {
			}
			
			@Override
			public void onScrollOverThreshold() {
				
			}
			
			@Override
			public void onEdgeTouch(int edgeFlag) {
				
				// Only edge touches act: each one passes the activity to
				// Utils.convertActivityToTranslucent, while the other two callbacks are empty.
				Utils.convertActivityToTranslucent(activity);
			}
		});
	}
	
	/**
	 * 同SwipeBackActivity#onPostCreate
	 */
	public void onPostCreate(){
		// Requires onActivityCreate() to have run first, or swipeBackLayout is still null.
		swipeBackLayout.attachToActivity(activity);
	}
	
	public View findViewById(int id){
		// Returns null when called before onActivityCreate().
		if(swipeBackLayout!=null){
			return swipeBackLayout.findViewById(id);
		}
		return null;
	}
	
	/**
	 * @return the swipeback layout so that we can manager the SwipeBackLayout.
	 */
	public SwipeBackLayout getSwipeBackLayout()
	{
		// Null until onActivityCreate has run.
		return swipeBackLayout;
	}
}
