package melbebex;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Posts text to the paste API on its own thread, at the address in the system property pastebin.url
 * with the developer key in pastebin.key, and hands the outcome to a callback.
 */
public class PastebinPoster {
	public interface PasteCallback {
		void handleSuccess(String url);

		void handleError(String err);
	}

	public static void paste(final String code, final PasteCallback callback)
	{
		new Thread(() -> {
			try
			{
				HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("pastebin.url", "https://pastebin.com/api/api_post.php")).openConnection();
				conn.setDoOutput(true);
				try (OutputStream out = conn.getOutputStream())
				{
					out.write(("api_option=paste&api_dev_key=" + URLEncoder.encode(System.getProperty("pastebin.key", ""), StandardCharsets.UTF_8) + "&api_paste_code=" + URLEncoder.encode(code, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
				}
				String answer = new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
				// The API answers the paste's address, or an error such as "Bad API request, ...".
				if (answer.startsWith("http"))
				{
					callback.handleSuccess(answer);
				}
				else
				{
					callback.handleError(answer);
				}
			} catch (IOException ex) {
				callback.handleError(ex.toString());
			}
		}).start();
	}
}
