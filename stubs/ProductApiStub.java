// A stand-in for the supplier ERP's product search API, to try the jobs on this machine; not the real service.
// Run: java -cp 'target/lib/*' stubs/ProductApiStub.java PORT DATAFILE
// It answers the products of DATAFILE whose "Modified" time lies in the asked window, a page at a time.

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ProductApiStub {

	public static void main(String[] args) throws Exception {
		JSONArray products = JSON.parseArray(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			// form fields v, sign and message
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] field = pair.split("=", 2);
				if (field.length == 2) {
					form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8), URLDecoder.decode(field[1], StandardCharsets.UTF_8));
				}
			}
			String answer;
			try {
				JSONObject message = JSON.parseObject(form.get("message"));
				String start = message.getString("modifiedStarttime");
				String end = message.getString("modifiedEndtime");
				int pagesize = message.getIntValue("pagesize");
				List<Object> kept = products.stream().filter(product -> {
					String modified = ((JSONObject) product).getString("Modified");
					return modified.compareTo(start) >= 0 && modified.compareTo(end) <= 0;
				}).collect(Collectors.toList());
				int from = Math.min(kept.size(), (message.getIntValue("pagenum") - 1) * pagesize);
				JSONObject page = new JSONObject(true);
				page.put("RecordCount", kept.size());
				page.put("Data", kept.subList(from, Math.min(kept.size(), from + pagesize)));
				answer = "{\"result\":true,\"message\":" + page.toJSONString() + "}";
			} catch (RuntimeException e) {
				answer = "{\"result\":false}";
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("Product API stand-in on http://localhost:" + args[0] + "/ with " + products.size() + " products");
	}
}
