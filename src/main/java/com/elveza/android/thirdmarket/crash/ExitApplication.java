/*
 * Keeps a list of open activities so they can all be finished together or one at a time. Callers
 * register each activity with addActivity; finishAll and removeActivity then finish them.
 */
package com.elveza.android.thirdmarket.crash;

import android.app.Activity;
import android.app.Application;
import android.view.WindowManager;

import java.util.LinkedList;
import java.util.List;

/*
 * 全局－整个应用程序的状态
 */
public class ExitApplication extends Application {

	private String tag = ExitApplication.class.getName();

	private static ExitApplication instance;
	private List<Activity> activities = new LinkedList<Activity>();
	private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

	public void onCreate() {
		super.onCreate();
	}

	public static ExitApplication getInstance() {
		if (instance == null) {
			// The instance is built with new, not by the framework, and onCreate never sets it, so
			// it is separate from the Application object the system creates.
			instance = new ExitApplication();
		}
		return instance;
	}

	// add the activity
	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void finishAll() {
		// Activities are finished but stay in the list.
		for (Activity activity : activities) {
			activity.finish();
		}
	}
	
	
	public void removeActivity(Activity act) {
		int size = activities.size();
		for (int i = 0; i < size; i++) {
			Activity activt = activities.get(i);
			// Only the first equal entry is finished and removed; break leaves the loop right
			// after removal, so the shortened list is not indexed past its end.
			if (activt.equals(act)) {
				activt.finish();
				activities.remove(activt);
				break;
			}
		}
	}
}
