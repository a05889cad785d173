/*
 * Drives the account screens under Robolectric against TestServer. Each test reads what the server
 * recorded (SERVER.otps, SERVER.users) or what the app stored in TestServer.prefs(), and follows
 * started screens through nextActivity. Validation toasts are asserted right after a click because
 * they come before any request, while server outcomes are waited for with waitFor.
 */
package peldera.beautifuldpstatus.videostatus2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static peldera.beautifuldpstatus.videostatus2020.TestServer.SERVER;
import static peldera.beautifuldpstatus.videostatus2020.TestServer.nextActivity;
import static peldera.beautifuldpstatus.videostatus2020.TestServer.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.goodiebag.pinview.Pinview;
import com.onesignal.OneSignal;
import com.yalantis.ucrop.UCrop;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import peldera.beautifuldpstatus.videostatus2020.view.ForgetPassword;
import peldera.beautifuldpstatus.videostatus2020.view.TermAndPolicy;

/** The start, sign-up, sign-in and password reset. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends StandInTest {
    /**
     * Sets the text directly; no key events are sent.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Types into the pin box as a person would, digit by digit in its field. */
    private static void typePin(Pinview pin, String digits) {
        ((EditText) pin.getChildAt(0)).setText(digits);
    }

    /**
     * The splash screen moves on after a delay, so the main looper is advanced three seconds
     * before the started intent is taken.
     */
    private static Intent startFromSplash() {
        Robolectric.buildActivity(Spalsh.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return nextActivity();
    }

    @Test
    public void theStartStoresTheLanguageDataAndOpensRegisterOrMain() throws Exception {
        // With no stored login the start leads to Register, having saved the language labels,
        // three categories and the ad and download settings.
        assertEquals(Register.class.getName(), startFromSplash().getComponent().getClassName());
        JSONObject labels = new JSONObject(TestServer.prefs().getString("arraylang", "{}"));
        assertEquals("Loading", labels.getString("loading"));
        assertEquals(3, new org.json.JSONArray(TestServer.prefs().getString("categories", "[]")).length());
        assertTrue(TestServer.prefs().contains("ad_setting") && TestServer.prefs().contains("download"));

        // Once a login is stored, the same start leads to MainActivity instead.
        TestServer.signIn("9876543210", "secret1");
        assertEquals(MainActivity.class.getName(), startFromSplash().getComponent().getClassName());
    }

    @Test
    public void aFailedStartReplyShowsItsMessageAndStays() {
        // A language id the server does not know makes the start reply fail.
        TestServer.prefs().edit().putInt("langvage", 9).commit();
        Robolectric.buildActivity(Spalsh.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> "No language with id 9".equals(ShadowToast.getTextOfLatestToast()));
        // Null here means no screen was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void signUpWithPictureAndOtpRegistersAndSignsIn() throws Exception {
        Register screen = Robolectric.buildActivity(Register.class).setup().get();
        screen.findViewById(R.id.b_register).performClick();
        // The blank check runs first, so empty fields give this toast before any other.
        assertEquals("No Blank data will acceptable", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.name, "Kiran Das");
        type(screen, R.id.email, "kiran@example.com");
        type(screen, R.id.phonme, "90000");
        type(screen, R.id.password, "kiran123");
        screen.findViewById(R.id.b_register).performClick();
        // A five-digit number is refused before the password is looked at.
        assertEquals("Enter Valid number", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.phonme, "9000000001");
        type(screen, R.id.password, "kiran");
        screen.findViewById(R.id.b_register).performClick();
        // A five-character password is below the six-character minimum.
        assertEquals("Password length should 6 or more", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.password, "kiran123");

        // The picture: picked, cropped (the crop screen's part: it writes the output), uploaded.
        screen.findViewById(R.id.profile_image).performClick();
        // Clicking the picture starts a picker for a result, which the test answers with a file it
        // wrote itself.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        File picked = new File(Environment.getExternalStorageDirectory(), "me.png");
        Files.write(picked.toPath(), TestServer.png(8));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The crop screen does not run here, so the test writes the output file the crop intent
        // names and returns that URI.
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Files.write(new File(output.getPath()).toPath(), TestServer.png(6));
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        // The upload is done once the screen reports a file name.
        waitFor(() -> !screen.getProfileFileName().isEmpty());
        // Clears the recorded starts so the next nextActivity sees the screen opened after
        // registration.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        screen.findViewById(R.id.b_register).performClick();
        // Waits until the server has issued an OTP for the number and the screen's OTP is no
        // longer "jklm".
        waitFor(() -> SERVER.otps.containsKey("9000000001") && !"jklm".equals(screen.getOtp()));
        Dialog otpDialog = ShadowDialog.getLatestDialog();
        Pinview pin = otpDialog.findViewById(R.id.pinview);
        String otp = SERVER.otps.get("9000000001");
        // Types a code that differs from the real one: if the server sent "1111" the test types
        // "2222", otherwise "1111".
        typePin(pin, otp.equals("1111") ? "2222" : "1111");
        assertEquals("Enter OTP wrong", ShadowToast.getTextOfLatestToast());
        assertNotNull(pin.getAnimation());
        typePin(pin, otp);

        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        JSONObject login = new JSONObject(TestServer.prefs().getString("login", "{}"));
        Map<String, Object> user = SERVER.users.get(login.getString("user_id"));
        assertEquals("Kiran Das", user.get("fullname"));
        // The stored profile picture is the name the upload returned.
        assertEquals(screen.getProfileFileName(), user.get("profile"));
        assertEquals(login.getString("user_id"), OneSignal.getExternalUserId());
    }

    @Test
    public void aNumberAlreadyRegisteredIsRefused() {
        Register screen = Robolectric.buildActivity(Register.class).setup().get();
        type(screen, R.id.name, "Asha Again");
        type(screen, R.id.email, "asha2@example.com");
        type(screen, R.id.phonme, "9876543210");
        type(screen, R.id.password, "another1");
        screen.findViewById(R.id.b_register).performClick();
        // For a taken number the OTP still goes out and matches; the refusal comes only with the
        // registration reply.
        waitFor(() -> SERVER.otps.containsKey("9876543210") && !"jklm".equals(screen.getOtp()));
        typePin(ShadowDialog.getLatestDialog().findViewById(R.id.pinview), screen.getOtp());
        waitFor(() -> "This mobile number is already registered".equals(ShadowToast.getTextOfLatestToast()));
        // With a single-space default, this holds only when nothing other than that space is
        // stored under "login".
        assertEquals(" ", TestServer.prefs().getString("login", " "));
    }

    @Test
    public void registerLinksToTermsPolicyAndLogin() {
        Register screen = Robolectric.buildActivity(Register.class).setup().get();
        screen.findViewById(R.id.tv_term).performClick();
        // The started intent is replayed into a built TermAndPolicy, so its extras pick the text
        // shown.
        TermAndPolicy terms = Robolectric.buildActivity(TermAndPolicy.class, nextActivity()).setup().get();
        assertEquals(terms.getString(R.string.terms_text), ((TextView) terms.findViewById(R.id.content)).getText().toString());
        screen.findViewById(R.id.tv_policy).performClick();
        TermAndPolicy policy = Robolectric.buildActivity(TermAndPolicy.class, nextActivity()).setup().get();
        assertEquals(policy.getString(R.string.policy_text), ((TextView) policy.findViewById(R.id.content)).getText().toString());
        screen.findViewById(R.id.b_login).performClick();
        assertEquals(Login.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void signInStoresTheLoginOrShowsTheRefusal() throws Exception {
        Login screen = Robolectric.buildActivity(Login.class).setup().get();
        type(screen, R.id.phonme, "9123456780");
        type(screen, R.id.password, "wrong-one");
        screen.findViewById(R.id.b_login).performClick();
        waitFor(() -> "Wrong mobile number or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        type(screen, R.id.password, "secret2");
        screen.findViewById(R.id.b_login).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        // The account signed in with this number has id "2" in TestServer.
        assertEquals("2", new JSONObject(TestServer.prefs().getString("login", "{}")).getString("user_id"));

        // A fresh Login is built because the first one finished after signing in.
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        again.findViewById(R.id.b_register).performClick();
        assertEquals(Register.class.getName(), nextActivity().getComponent().getClassName());
        again.findViewById(R.id.tv_forgot).performClick();
        assertEquals(ForgetPassword.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void passwordResetThroughOtp() throws Exception {
        ForgetPassword screen = Robolectric.buildActivity(ForgetPassword.class).setup().get();
        // The field named email takes the number here, and five digits are refused locally.
        type(screen, R.id.email, "99887");
        screen.findViewById(R.id.button).performClick();
        assertEquals("Valid number add", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.email, "9988776655");
        screen.findViewById(R.id.button).performClick();
        TextView button = screen.findViewById(R.id.button);
        // The button's label moves to "Verify OTP" once the OTP request succeeds.
        waitFor(() -> "Verify OTP".contentEquals(button.getText()));
        typePin(screen.findViewById(R.id.enterOTP), SERVER.otps.get("9988776655"));
        // A matching code changes the label at once, with no request to wait for.
        assertEquals("Register New Password", button.getText().toString());
        type(screen, R.id.password, "short");
        button.performClick();
        // Too short a password is refused and the button comes back, so the next click can be
        // made.
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        type(screen, R.id.password, "newsecret3");
        button.performClick();
        assertEquals(Login.class.getName(), nextActivity().getComponent().getClassName());

        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.phonme, "9988776655");
        type(login, R.id.password, "secret3");
        login.findViewById(R.id.b_login).performClick();
        // After the reset the old password is refused, and only the new one signs in.
        waitFor(() -> "Wrong mobile number or password".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.password, "newsecret3");
        login.findViewById(R.id.b_login).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
    }
}
