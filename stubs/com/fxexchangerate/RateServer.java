// Not part of the app: a stand-in for the two outside addresses Helpers/ExchangeRateHelper reaches,
// which don't answer here: the connectivity probe (http://www.google.com, a 200 is all it wants) and
// the rate feed https://<src>.fxexchangerate.com/<dst>.xml (an RSS document whose last <description>
// starts "1 USD = 0.9188 EUR", lines split by an escaped <br/>). It listens on 127.0.0.1 and answers
//   /<src>.fxexchangerate.com/<dst>.xml   the feed for that pair (404 for a code it doesn't know)
//   anything else                         200 "OK" (the probe)
// Rates come from one table of units per US dollar; any pair is the cross rate dst/src.
// The app is pointed at it with the system properties ExchangeRateHelper reads:
//   -Dexchangerate.probe=http://127.0.0.1:<port>/
//   -Dexchangerate.url=http://127.0.0.1:<port>/@source.fxexchangerate.com/@dest.xml
package com.fxexchangerate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RateServer {

	/** Units of each currency one US dollar buys. */
	public static final Map<String, Double> PER_USD = new HashMap<String, Double>();

	static {
		PER_USD.put("USD", 1.0);
		PER_USD.put("EUR", 0.9188);
		PER_USD.put("GBP", 0.7862);
		PER_USD.put("CHF", 0.8815);
		PER_USD.put("JPY", 149.52);
		PER_USD.put("CAD", 1.3604);
		PER_USD.put("AUD", 1.5236);
		PER_USD.put("CNY", 7.2431);
		PER_USD.put("PLN", 3.9872);
		PER_USD.put("CZK", 23.114);
		PER_USD.put("SEK", 10.612);
		PER_USD.put("NOK", 10.874);
		PER_USD.put("DKK", 6.8541);
		PER_USD.put("UAH", 41.215);
		PER_USD.put("RUB", 92.48);
		PER_USD.put("BYR", 32740.0);
		PER_USD.put("KZT", 478.3);
		PER_USD.put("TRY", 32.41);
		PER_USD.put("INR", 83.31);
		PER_USD.put("ILS", 3.7125);
	}

	private static final Pattern FEED = Pattern.compile("^/([a-z]{3})\\.fxexchangerate\\.com/([a-z]{3})\\.xml$");

	private final HttpServer server;

	private RateServer(HttpServer server) {
		this.server = server;
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free one (see getPort). */
	public static RateServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", RateServer::handle);
		server.start();
		return new RateServer(server);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The base address: probe it as is; the feed pattern is base + "@source.fxexchangerate.com/@dest.xml". */
	public String getBase() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	/** Points ExchangeRateHelper of this process at the server. */
	public void setProperties() {
		System.setProperty("exchangerate.probe", getBase());
		System.setProperty("exchangerate.url", getBase() + "@source.fxexchangerate.com/@dest.xml");
	}

	public void stop() {
		server.stop(0);
	}

	/** Units of dst one src buys, or null when a code is unknown. */
	public static Double rate(String src, String dst) {
		Double s = PER_USD.get(src), d = PER_USD.get(dst);
		return s == null || d == null ? null : d / s;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Matcher m = FEED.matcher(exchange.getRequestURI().getPath());
		int status = 200;
		String body = "OK";
		String type = "text/plain";
		if (m.matches()) {
			String src = m.group(1).toUpperCase(Locale.ROOT), dst = m.group(2).toUpperCase(Locale.ROOT);
			Double r = rate(src, dst);
			if (r == null) {
				status = 404;
				body = "unknown currency";
			} else {
				body = feed(src, dst, r);
				type = "application/rss+xml; charset=utf-8";
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String feed(String src, String dst, double r) {
		String desc = "1 " + src + " = " + format(r) + " " + dst + "&lt;br/&gt;"
				+ "1 " + dst + " = " + format(1 / r) + " " + src + "&lt;br/&gt;";
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<rss version=\"2.0\"><channel>\n"
				+ "<title>" + src + "/" + dst + " exchange rate</title>\n"
				+ "<description>Latest " + src + "/" + dst + " exchange rate</description>\n"
				+ "<item><title>" + src + "/" + dst + "</title>\n"
				+ "<description>" + desc + "</description></item>\n"
				+ "</channel></rss>\n";
	}

	/** Plain decimal with 4 places ("0.9188"), never grouped, whatever the default locale. */
	private static String format(double v) {
		return String.format(Locale.ROOT, "%.4f", v);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		RateServer s = start(port);
		System.out.println("Rate server on " + s.getBase());
		System.out.println("  -Dexchangerate.probe=" + s.getBase());
		System.out.println("  -Dexchangerate.url=" + s.getBase() + "@source.fxexchangerate.com/@dest.xml");
	}
}
