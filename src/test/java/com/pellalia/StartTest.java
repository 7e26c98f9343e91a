package com.pellalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.pellalia.utility.Constant;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {

	@Test
	public void newUserSignsUpAndReachesHome() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(splash.isFinishing());
		UserLoginActivity login = next(UserLoginActivity.class);
		waitFor("the user check", () -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		((EditText) login.findViewById(R.id.txtUserNameFromLogin)).setText("Ann Driver");
		((EditText) login.findViewById(R.id.txtEmailIdFromLogin)).setText("ann@example.org");
		login.findViewById(R.id.btnSubmitUser).performClick();
		waitFor("Home", () -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("Ann Driver", Constant.USER_NAME);
		HomeActivity home = next(HomeActivity.class);
		waitFor("roads", () -> Constant.DB.getRoadName().size() == 3);
	}
}
