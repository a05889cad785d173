package stubserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/** Stand-in server part: accounts and sessions. */
final class Accounts {
    private Accounts() {
    }

    private static final Random RANDOM = new Random();
    static void register(StubServer server) {
        server.endpoint("user_login", request -> login(server, request));
        server.endpoint("send_otp", request -> sendOtp(server, String.valueOf(request.get("mobile_no"))));
        server.endpoint("userprofile", request -> uploadPicture(server, request));
        server.endpoint("user_register_new", request -> registerUser(server, request));
        server.endpoint("forgot_password", request -> forgotPassword(server, request));
        server.endpoint("update_password_user", request -> updatePassword(server, request));
    }

    static Map<String, Object> userByMobile(StubServer server, String mobile) {
        for (Map<String, Object> user : server.users.values()) {
            if (String.valueOf(user.get("mobile")).equals(mobile)) return user;
        }
        return null;
    }

    /** A new 4-digit OTP for the number, "sent" by SMS (logged) and returned as otp. */
    static Map<String, Object> sendOtp(StubServer server, String mobile) {
        String otp = String.valueOf(1000 + RANDOM.nextInt(9000));
        server.otps.put(mobile, otp);
        System.out.println("SMS to " + mobile + ": your OTP is " + otp);
        Map<String, Object> reply = StubServer.ok();
        reply.put("otp", otp);
        return reply;
    }

    /** A profile picture (base64 PNG in image), stored under upload/profile/; its path is filename. */
    static Map<String, Object> uploadPicture(StubServer server, Map<String, Object> request) {
        String image = String.valueOf(request.get("image")).replaceAll("\\s", "");
        if (image.isEmpty() || "null".equals(image)) return StubServer.fail("No picture");
        String path = "upload/profile/" + server.newId() + ".png";
        server.media.put(path, Base64.getDecoder().decode(image));
        Map<String, Object> reply = StubServer.ok();
        reply.put("filename", path);
        return reply;
    }

    static Map<String, Object> registerUser(StubServer server, Map<String, Object> request) {
        String mobile = String.valueOf(request.get("mobile"));
        if (userByMobile(server, mobile) != null) return StubServer.fail("This mobile number is already registered");
        Map<String, Object> user = new LinkedHashMap<>();
        String id = server.newId();
        user.put("id", id);
        user.put("fullname", String.valueOf(request.get("fullname")));
        String email = String.valueOf(request.get("email"));
        user.put("username", email.contains("@") ? email.substring(0, email.indexOf('@')) : "user" + id);
        user.put("email", email);
        user.put("mobile", mobile);
        user.put("password", String.valueOf(request.get("password")));
        user.put("profile", String.valueOf(request.getOrDefault("profile", "")));
        user.put("user_bio", "");
        user.put("tokens", new ArrayList<String>());
        server.users.put(id, user);
        Map<String, Object> reply = StubServer.ok();
        reply.put("message", "User registered");
        return reply;
    }

    /** An OTP for a registered number, with the user's id, for the reset that follows. */
    static Map<String, Object> forgotPassword(StubServer server, Map<String, Object> request) {
        String mobile = String.valueOf(request.get("mobile_no"));
        Map<String, Object> user = userByMobile(server, mobile);
        if (user == null) return StubServer.fail("No account with this mobile number");
        Map<String, Object> reply = sendOtp(server, mobile);
        reply.put("user_id", Integer.parseInt(String.valueOf(user.get("id"))));
        return reply;
    }

    /** A new password for a user who asked for a reset; the old tokens end with it. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> updatePassword(StubServer server, Map<String, Object> request) {
        String password = String.valueOf(request.get("password"));
        if (password.length() < 6) return StubServer.fail("Password length should 6 or more");
        Map<String, Object> user = server.users.get(String.valueOf(request.get("user_id")));
        if (user == null || server.otps.remove(String.valueOf(user.get("mobile"))) == null) return StubServer.fail("No password reset was asked for");
        user.put("password", password);
        ((List<String>) user.get("tokens")).clear();
        Map<String, Object> reply = StubServer.ok();
        reply.put("message", "Password changed");
        return reply;
    }

    /** mobile and password: a new token for the user, or a refusal. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> login(StubServer server, Map<String, Object> request) {
        for (Map<String, Object> user : server.users.values()) {
            if (String.valueOf(user.get("mobile")).equals(String.valueOf(request.get("mobile")))
                    && String.valueOf(user.get("password")).equals(String.valueOf(request.get("password")))) {
                String token = UUID.randomUUID().toString();
                ((List<String>) user.get("tokens")).add(token);
                Map<String, Object> reply = StubServer.ok();
                reply.put("message", "Login successful");
                reply.put("user_id", String.valueOf(user.get("id")));
                reply.put("token", token);
                reply.put("fullname", user.get("fullname"));
                reply.put("username", user.get("username"));
                reply.put("profile", user.get("profile"));
                return reply;
            }
        }
        return StubServer.fail("Wrong mobile number or password");
    }
}
