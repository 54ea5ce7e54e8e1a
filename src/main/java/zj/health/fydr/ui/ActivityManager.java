/*
 * Keeps one process-wide list of activities so that exit() can finish every activity registered
 * through addActivity.
 */
package zj.health.fydr.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的 Activity，退出时全部关闭
 */
public class ActivityManager {

	private static ActivityManager instance;
	private List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	// 关闭所有记录的 Activity，不结束进程
	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// Emptying the list after finishing means the next exit only affects activities registered
		// after this one.
		activities.clear();
	}
}
