/*
 * Content server: settings, contact form and the push token (api/Service/...):
 *   POST ChangeNotification {Activity, UserId}   stores the choice: Status 0, or 1 for an unknown user
 *   GET  GetCaptcha                              {Code, CaptchaImg (image URL)}, a new code each time;
 *                                                the image shows the code's digits
 *   POST SendEmail {UserId, Email, Message, Captcha}   Result 0 sent, 1 limit (3 a user) reached,
 *                                                2 not the last captcha's code (each is used once),
 *                                                unknown user, bad address or empty message
 *   POST SaveToken {Token, DeviceId}              stores the push token of the device: Status 0
 */
package server;

import static server.ContentServer.obj;
import static server.ContentServer.status;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

class Settings {

    static void register(ContentServer s) {
        Data d = s.data;
        s.on("api/Service/ChangeNotification", body -> {
            Data.User u = d.user(body.optString("UserId"));
            if (u == null) return status(1);
            u.notifications = body.optBoolean("Activity");
            return status(0);
        });
        s.on("api/Service/GetCaptcha", body -> {
            d.captchas.add(d.newCode("captcha"));
            return obj("Code", d.captchas.get(d.captchas.size() - 1), "CaptchaImg", s.image("captcha" + d.captchas.size()));
        });
        s.on("api/Service/SendEmail", body -> {
            Data.User u = d.user(body.optString("UserId"));
            if (!body.optString("Captcha").equals(d.codes.remove("captcha"))) return obj("Result", 2);
            if (u == null || body.optString("Message").trim().isEmpty()
                    || !Data.validEmail(body.optString("Email").trim())) return obj("Result", 2);
            if (u.contactMessages >= d.maxContactMessages) return obj("Result", 1);
            u.contactMessages++;
            return obj("Result", 0);
        });
        s.on("api/Service/SaveToken", body -> {
            d.tokens.put(body.optString("DeviceId"), body.optString("Token"));
            return status(0);
        });
    }

    /** A PNG of the captcha code in dark digits on white, drawn with AWT (headless). */
    static byte[] captchaImage(String code) throws IOException {
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
        g.drawString(code, 10, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
