package me.imid.swipebacklayout.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * Super class of Activity to make the Activity swipe back.
 */
public class SwipeBackActivity extends FragmentActivity {
	private SwipeBackActivityHelper swipeBackHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		swipeBackHelper=new SwipeBackActivityHelper(this);
		// Runs before the subclass calls setContentView, which the helper's setup requires.
		swipeBackHelper.onActivityCreate();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		swipeBackHelper.onPostCreate();
	}

	@Override
	public View findViewById(int id) {
		View v =super.findViewById(id);
		// Ids missing from the content view are looked up in the swipe-back layout. The null check
		// covers calls made before onCreate.
		if(v==null&&swipeBackHelper!=null){
			return swipeBackHelper.findViewById(id);
		}
		return v;
	}
	
	/**
	 * @return the swipeback layout so that we can manager the SwipeBackLayout.
	 */
	public SwipeBackLayout getSwipeBackLayout()
	{
		return swipeBackHelper.getSwipeBackLayout();
	}
}
