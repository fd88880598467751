package me.imid.swipebacklayout.lib.a;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import me.imid.swipebacklayout.lib.R;
import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivityHelper {
	private Activity activity;
	private SwipeBackLayout swipeBackLayout;
	
	public SwipeBackActivityHelper(Activity activity){
		this.activity=activity;
	}
	
	/**
	 * 初始化操作　同s#onCreate 先于setContentView(resLayoutRes);
	 */
	public void a(){
		// The window gets a fully transparent background and the decor view loses its own
		// background, both before the layout is inflated.
		activity.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		activity.getWindow().getDecorView().setBackgroundDrawable(null);
		swipeBackLayout=(SwipeBackLayout)LayoutInflater.from(activity).inflate(
				R.layout.swipeback_layout, null);
		swipeBackLayout.a(new SwipeBackLayout.SwipeListener() {
			
			@Override
			public void onScrollStateChange(int state, float scrollPercent) {
			}
			
			@Override
			public void onScrollOverThreshold() {
				
			}
			
			@Override
			public void onEdgeTouch(int edgeFlag) {
				
				// Only edge touches act, passing the activity on. The other two callbacks do
				// nothing.
				me.imid.swipebacklayout.lib.b.a(activity);
			}
		});
	}
	
	/**
	 * 同s#onPostCreate
	 */
	public void b(){
		// Requires a() to have run first, or swipeBackLayout is still null.
		swipeBackLayout.a(activity);
	}
	
	public View a(int findvierwId){
		// Returns null when called before a().
		if(swipeBackLayout!=null){
			return swipeBackLayout.findViewById(findvierwId);
		}
		return null;
	}
	
	/**
	 * @return the swipeback layout so that we can manager the SwipeBackLayout.
	 */
	public SwipeBackLayout c()
	{
		return swipeBackLayout;
	}
}
