package com.melmetra.econference;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melmetra.econference.entities.SessionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestSupport {

    @Test
    public void appStartsAtTheSignInForm() {
        LoginActivity login = startApp().get();
        assertTrue(login.getApplication() instanceof OATIEventsApp);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        String copyright = ((TextView) login.findViewById(R.id.tv_copyright)).getText().toString();
        assertTrue(copyright, copyright.startsWith("©" + Calendar.getInstance().get(Calendar.YEAR) + " "));
    }

    @Test
    public void rightCredentialsOpenHomeWithTheSession() throws Exception {
        Intent home = signIn(startApp().get(), "ann.lee", "Welcome1");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        SessionInfo session = (SessionInfo) home.getSerializableExtra(SessionInfo.class.getName());
        assertEquals("7", session.getEventId());
        assertTrue(session.isAdmin());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        assertNull(signIn(startApp().get(), "ann.lee", "Wrong-pass"));
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
    }
}
