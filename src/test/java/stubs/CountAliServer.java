// Stand-in for the payment gateway's count_ali endpoint, which can't be had here: records each
// out_order_no reported to /count_ali/count_ali and answers with how many it has counted.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class CountAliServer {
	/**
	 * Filled from the server's handler thread; being a BlockingQueue lets tests wait on it with
	 * poll.
	 */
	public final BlockingQueue<String> orders = new LinkedBlockingQueue<>();
	private final HttpServer server;
	private int count;

	public CountAliServer() throws IOException {
		// Port 0 lets the OS pick a free port, which url() reads back; backlog 0 means the system
		// default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/count_ali/count_ali", exchange -> {
			String order = null;
			String query = exchange.getRequestURI().getRawQuery();
			// A missing query leaves order null; if out_order_no repeats, the last value wins.
			for (String param : query == null ? new String[0] : query.split("&")) {
				if (param.startsWith("out_order_no=")) {
					// 13 is the length of "out_order_no=".
					order = URLDecoder.decode(param.substring(13), "UTF-8");
				}
			}
			// The count rises only for requests that carry an order; for example, after two
			// reports, a request without one gets 400 with body 2.
			byte[] body = String.valueOf(order == null ? count : ++count).getBytes("UTF-8");
			exchange.sendResponseHeaders(order == null ? 400 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
			// The order is queued only after the reply has been written, so a poller wakes after
			// the response is sent.
			if (order != null) {
				orders.add(order);
			}
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/count_ali/count_ali";
	}

	public void stop() {
		// Delay 0 stops at once without waiting for open exchanges.
		server.stop(0);
	}
}
