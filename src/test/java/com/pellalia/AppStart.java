/*
 * Walks the app in one test: the splash screen, login, Home, each tab, Settings and the Twitter
 * feed. Every screen's visible text is printed and a 480x800 PNG of it is saved. Each step
 * triggers the screen's action, uses next() to bring up the activity the app started, and uses
 * settle() to wait out progress dialogs before show() captures it. The order matters because
 * next() takes the activity that was started last.
 */
package com.pellalia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (mvn -B test -Dtest=AppStart): the stand-in backend, then the launcher on a
 * Robolectric phone, following the screens that open. Prints each screen and draws it under
 * target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	private int shot;

	@Test
	public void start() throws Exception {
		show(Robolectric.buildActivity(SplashScreen.class).setup().get());
		// Moves the main looper's clock on by 5 seconds, so delayed tasks posted by the splash
		// screen run before the login activity is expected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		UserLoginActivity login = next(UserLoginActivity.class);
		settle();
		show(login);
		((EditText) login.findViewById(R.id.txtUserNameFromLogin)).setText("Demo Driver");
		((EditText) login.findViewById(R.id.txtEmailIdFromLogin)).setText("demo@example.org");
		login.findViewById(R.id.btnSubmitUser).performClick();
		waitFor("Home", () -> shadowOf(app).peekNextStartedActivity() != null);
		HomeActivity home = next(HomeActivity.class);
		// Login also starts a service; runStartedService runs it as GCMIntentService before Home
		// is captured.
		waitFor("push registration", () -> shadowOf(app).peekNextStartedService() != null);
		runStartedService();
		settle();
		show(home);

		TabHostActivity tabs = tabs(home, R.id.btnViewReport);
		show(tabs);
		// Each tab button is clicked in turn, and the tab host is captured after its content
		// settles.
		for (int id : new int[] { R.id.imgReportTraffic, R.id.imgChat, R.id.imgMap, R.id.imgSearch }) {
			tabs.findViewById(id).performClick();
			settle();
			show(tabs);
		}
		home.findViewById(R.id.btnProfile).performClick();
		Activity settings = next(SettingsActivity.class);
		settle();
		show(settings);
		home.findViewById(R.id.btnTwitter).performClick();
		show(next(TwitterFeedActivity.class));
	}

	private void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		// shot numbers both the printed header and the file. The third capture, Home, is saved as
		// 03-HomeActivity.png.
		System.out.println("== Screen " + (++shot) + ": " + activity.getClass().getSimpleName() + texts);
		// An exact measure and layout give the view tree the same 480x800 size as the bitmap
		// before it is drawn.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", shot, activity.getClass().getSimpleName())))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// An invisible or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty EditText shows its hint in brackets instead, such as "[hint]". Text that is
			// empty or blank after this is dropped just below.
			String shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText().toString() : "[" + text.getHint() + "]";
			if (shown.trim().length() > 0)
				texts.append("\n   ").append(shown.replace('\n', ' '));
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}
}
