/*
 * Part of the device stand-in (AppHost): Robolectric replaces TabHost and its TabSpec with shadows
 * that only record tabs, and its ActivityThread can't launch the activities an ActivityGroup embeds.
 * The two empty shadows here let the real TabHost run as on a device; the LocalActivityManager
 * shadow launches each embedded activity (a tab's or a page's) as the system would, through
 * Robolectric, and hands back its window, so the group shows it.
 */
package standin;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class EmbeddedActivities {

		private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<String, ActivityController<? extends Activity>>();
		private final Set<String> paused = new HashSet<String>();
		private String currentId;

		/**
		 * As the platform: the running activity is kept for the same intent, else started afresh;
		 * the one shown before is paused.
		 */
		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			if (currentId != null && !currentId.equals(id)) {
				pause(currentId);
			}
			ActivityController<? extends Activity> c = started.get(id);
			boolean keep = c != null && intent.filterEquals(c.getIntent())
					&& (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0;
			if (keep) {
				resume(id);
			} else {
				if (c != null) {
					end(id);
				}
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				c = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
				started.put(id, c);
			}
			currentId = id;
			return c.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return currentId == null ? null : started.get(currentId).get();
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> c = started.get(id);
			return c == null ? null : c.get();
		}

		/** The group comes back to the front: so does its current activity. */
		@Implementation
		protected void dispatchResume() {
			if (currentId != null) {
				resume(currentId);
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			if (currentId != null) {
				pause(currentId);
			}
		}

		/**
		 * The platform's LocalActivityManager stops every embedded activity it holds when its
		 * group stops, but this stub's body is empty. Here the embedded activities stay paused and
		 * never receive onStop until dispatchDestroy or a restart in startActivity ends them.
		 */
		@Implementation
		protected void dispatchStop() {
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (String id : started.keySet()) {
				end(id);
			}
			started.clear();
			currentId = null;
		}

		private void pause(String id) {
			if (paused.add(id)) {
				started.get(id).pause();
			}
		}

		private void resume(String id) {
			if (paused.remove(id)) {
				started.get(id).resume();
			}
		}

		private void end(String id) {
			pause(id);
			started.get(id).stop().destroy();
			paused.remove(id);
		}
	}
}
