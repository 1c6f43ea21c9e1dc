package crashreport;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the crash-report server (CrashReportEx.php), which is not part of this project. It
 * takes the form-encoded POST at /CrashReportEx.php on 127.0.0.1, prints each report and keeps it
 * in m_reports, and answers 200 "OK".
 */
public class CrashReportServer
{
	public static final String[] FIELDS = {"SYSTEM", "STACK", "VERSION", "APP", "THREAD"};

	public final BlockingQueue<Map<String, String>> m_reports = new LinkedBlockingQueue<>();
	private final HttpServer m_server;

	/** Port 0 takes a free one. */
	public CrashReportServer(int port) throws IOException
	{
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		m_server.createContext("/CrashReportEx.php", this::handle);
		m_server.start();
	}

	public String url()
	{
		return "http://127.0.0.1:" + m_server.getAddress().getPort() + "/CrashReportEx.php";
	}

	public void stop()
	{
		m_server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> report = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				report.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}

		StringBuilder text = new StringBuilder("crash report\n");
		for (String field : FIELDS)
			text.append(field).append(": ").append(report.get(field)).append('\n');
		System.out.print(text);
		m_reports.add(report);

		byte[] answer = "OK".getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(answer);
		}
	}

	public static void main(String[] args) throws IOException
	{
		CrashReportServer server = new CrashReportServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("crash reports at " + server.url());
	}
}
