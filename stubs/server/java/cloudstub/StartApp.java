package cloudstub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brirolor.cocassistlib.ucs.UcsAssistService;
import com.brirolor.cocmuh.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command: runs the app under Robolectric (its host here) against the stand-in cloud.
 * It starts the server, points the JVM's HTTP at it, starts the app's service as the host would,
 * launches StartActivity, follows the screens it opens and prints the one it lands on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		CloudServer server = CloudServer.start();
		try {
			Robolectric.buildService(UcsAssistService.class).create();
			Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
			long end = System.currentTimeMillis() + 15000;
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next != null) {
					Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
							.asSubclass(Activity.class);
					screen = Robolectric.buildActivity(cls, next).setup().get();
					end = System.currentTimeMillis() + 3000;
				}
				Thread.sleep(20);
			}
			System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
			print(screen.getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() != null ? "(" + text.getHint() + ")" : "";
			if (!shown.isEmpty()) {
				String kind = view instanceof EditText ? "field" : view.isClickable() ? "button" : "text";
				System.out.println("[" + kind + "] " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
