// Stand-in for the P2P platform's server, written for local runs and tests: not the real service.
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The other version's account screens where the program has no endpoint: the first of its two
 * register steps (the phone and its SMS code, checked before a name is chosen), the profile photo
 * (upload, and GET of the photo at the address the upload answers), and how a code is delivered
 * (codeType 2 of /smsg/send and /smsg/resend: read out by a voice call).
 */
final class V2AccountEndpoints {

    private V2AccountEndpoints() {
    }

    static void register(Map<String, Endpoint> routes, StubState state) {
        routes.put("/user/register", V2AccountEndpoints::registerStep);
        routes.put("/user/saveAvatar", V2AccountEndpoints::saveAvatar);
    }

    // phone, sendId, validCode (type 1) → {}: the phone is free and the code is right; the code
    // stays usable for /user/regist
    private static JSONObject registerStep(StubRequest r) throws StubError, JSONException {
        String phone = r.require("phone");
        String code = r.require("validCode");
        if (r.state.userByPhone(phone) != null) {
            throw new StubError(StubError.PHONE_USED, "This phone number is already registered");
        }
        r.state.checkSms(r.opt("sendId"), phone, 1, code);
        return new JSONObject();
    }

    // multipart: os, token, userName, file part filePath (a picture) → USER, whose avatarUrl is the
    // photo's address here
    private static JSONObject saveAvatar(StubRequest r) throws StubError, JSONException {
        StubState.User u = r.user();
        StubRequest.UploadedFile file = r.file("filePath");
        if (file == null) {
            throw new StubError(StubError.BAD_PARAM, "Missing the picture part: filePath");
        }
        try {
            if (ImageIO.read(file.savedAs.toFile()) == null) {
                throw new StubError(StubError.BAD_PARAM, "The picture is not a readable image");
            }
        } catch (IOException e) {
            throw new StubError(StubError.BAD_PARAM, "The picture could not be read");
        }
        u.avatar = file.savedAs;
        System.out.println("[stub] profile photo of " + u.userName + " stored at " + file.savedAs);
        return r.state.userJson(u, r.str("token"));
    }

    /** GET /avatar/FILE: a user's profile photo as uploaded; any other path is 404. */
    static void avatar(HttpExchange exchange, StubState state) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Path photo = null;
        synchronized (state) {
            for (StubState.User u : state.users()) {
                if (u.avatar != null && u.avatar.getFileName().toString().equals(name)) {
                    photo = u.avatar;
                }
            }
        }
        byte[] body = photo == null ? null : Files.readAllBytes(photo);
        System.out.println("[stub] " + exchange.getRequestMethod() + " " + path + " -> "
                + (body == null ? "HTTP 404" : body.length + " bytes"));
        try (OutputStream out = exchange.getResponseBody()) {
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", (body[0] & 0xff) == 0x89 ? "image/png" : "image/jpeg");
                exchange.sendResponseHeaders(200, body.length);
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    /** Says on the console that the code just printed goes out by a voice call (codeType 2). */
    static void announceVoice(StubRequest r, StubState.Sms sms) {
        if ("2".equals(r.opt("codeType"))) {
            System.out.println("[stub] (the code for " + sms.phone + " is read out by a voice call)");
        }
    }
}
