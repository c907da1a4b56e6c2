// Stand-in for the paste service's API, on this machine: a post with a developer key stores the
// pasted text and answers the address it reads back from; one without a key is refused as the API does.
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;

public class PasteServer {
	/** Serves on the port given (0: any free one) until the process ends. */
	public static HttpServer start(int port) throws IOException
	{
		List<String> pastes = new CopyOnWriteArrayList<String>();
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", exchange -> {
			String answer;
			if (exchange.getRequestMethod().equals("POST"))
			{
				Map<String, String> form = new HashMap<String, String>();
				for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
				{
					String[] kv = pair.split("=", 2);
					form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
				}
				if (form.getOrDefault("api_dev_key", "").isEmpty())
				{
					answer = "Bad API request, invalid api_dev_key";
				}
				else if (!"paste".equals(form.get("api_option")))
				{
					answer = "Bad API request, invalid api_option";
				}
				else
				{
					pastes.add(form.getOrDefault("api_paste_code", ""));
					answer = "http://localhost:" + http.getAddress().getPort() + "/" + (pastes.size() - 1);
				}
			}
			else
			{
				answer = pastes.get(Integer.parseInt(exchange.getRequestURI().getPath().substring(1)));
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		return http;
	}

	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]));
	}
}
