/*
 * Integration tests that start the full Spring context of ProductTaskMain on the database in
 * jdbc.properties, next to a local HTTP server that acts as the product API. The server records
 * the decoded message JSON of each request and replies with queued answers in order. A test seeds
 * config rows, queues answers, runs a task through ProductTaskMain.run or calls the writer service
 * directly, then checks the requests and the rows written. Tables and queues are emptied before
 * each test, while the context and the server are shared by the whole class.
 */
package com.tp.platformProductTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.es.platform.product.task.api.task.param.bean.Product;
import com.tp.platform.product.task.api.task.service.PlatformProductTaskProductAdjustGuanYiService;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The jobs through the Spring context of the start, against the database of db/setup.sh.
 */
public class ProductTaskTest {

	/**
	 * Shared by all tests; created once in start() and closed in stop().
	 */
	private static AnnotationConfigApplicationContext context;
	private static JdbcTemplate jdbc;
	/** the product API of the test: the messages it was asked, the answers it gives in turn */
	private static HttpServer productApi;
	/**
	 * One parsed message per request, in arrival order.
	 */
	private static final List<JSONObject> requests = new ArrayList<JSONObject>();
	/**
	 * Each request takes the head answer, and remove() throws inside the handler when none is
	 * left, so a test must queue at least as many answers as the task makes requests.
	 */
	private static final Deque<String> answers = new ArrayDeque<String>();

	@BeforeClass
	public static void start() throws Exception {
		context = new AnnotationConfigApplicationContext(ProductTaskMain.class);
		jdbc = new JdbcTemplate(context.getBean(DataSource.class));
		// Port 0 lets the OS pick a free port; urlConfig() reads it back.
		productApi = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		productApi.createContext("/", exchange -> {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The regex keeps only the message field's value, e.g. a=1&message=X&b=2 gives X,
			// which is then URL-decoded and parsed as JSON.
			requests.add(JSON.parseObject(URLDecoder.decode(form.replaceAll(".*message=([^&]*).*", "$1"), StandardCharsets.UTF_8)));
			byte[] answer = answers.remove().getBytes(StandardCharsets.UTF_8);
			// The length is the UTF-8 byte count, not the character count, because the Chinese
			// text takes several bytes per character.
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		productApi.start();
	}

	@AfterClass
	public static void stop() {
		productApi.stop(0);
		context.close();
	}

	@Before
	public void clearTables() {
		// Clears every table the tests write or seed, so counts and lookups see only this test's
		// rows.
		for (String table : new String[] {"product_adjust_seller_goods_record", "product_adjust_seller_goods_goods",
				"product_lib_category", "site_config", "site_attribute"}) {
			jdbc.update("delete from " + table);
		}
		requests.clear();
		answers.clear();
	}

	private static String urlConfig() {
		// The JSON stored as the urlConfig value, with productUrl pointing at the port the server
		// was given.
		return "{\"productUrl\":\"http://localhost:" + productApi.getAddress().getPort() + "/\"}";
	}

	/**
	 * Builds an API answer with the given RecordCount and one fixed tyre product per code:
	 * answer(2, "P1", "P2") reports two records and carries both, while answer(501) reports 501
	 * and carries none.
	 */
	private static String answer(int recordCount, String... mfgrCodes) {
		StringBuilder data = new StringBuilder();
		for (String mfgrCode : mfgrCodes) {
			data.append(data.length() > 0 ? "," : "").append("{\"MfgrCode\":\"").append(mfgrCode)
					.append("\",\"NameCn\":\"米其林轮胎\",\"BrandNameCN\":\"米其林\",\"Size\":\"205/55R16\",\"PartType\":\"Part\"}");
		}
		return "{\"result\":true,\"message\":{\"RecordCount\":" + recordCount + ",\"Data\":[" + data + "]}}";
	}

	/** the number of goods rows of each record, in record order */
	private static List<Integer> goodsPerRecord() {
		// The correlated count gives 0 for a record with no goods rows instead of dropping it.
		return jdbc.queryForList("select (select count(*) from product_adjust_seller_goods_goods g where g.record_id = r.record_id)"
				+ " from product_adjust_seller_goods_record r order by r.record_id", Integer.class);
	}

	private static Product product(String mfgrCode, String nameCn, String partType) {
		Product product = new Product();
		product.setMfgrCode(mfgrCode);
		product.setNameCn(nameCn);
		// Brand and size are derived from the code, e.g. P1 gets B-P1 and S-P1, so assertions can
		// tell products apart.
		product.setBrandNameCN("B-" + mfgrCode);
		product.setSize("S-" + mfgrCode);
		product.setPartType(partType);
		return product;
	}

	private static String category(Object parentId, String name) {
		// max(category_id) reads back the id just generated, which holds while tests insert one
		// category at a time.
		jdbc.update("insert into product_lib_category (parent_id, category_name, site_code) values (?, ?, 'T1')", parentId, name);
		return jdbc.queryForObject("select max(category_id) from product_lib_category", String.class);
	}

	private static JSONObject newValue(int infoTypeId, String productSysCode) {
		// queryForObject fails unless exactly one row matches, so each product code must appear
		// once per info type.
		return JSON.parseObject(jdbc.queryForObject("select g.new_value from product_adjust_seller_goods_goods g"
				+ " join product_adjust_seller_goods_record r on r.record_id = g.record_id"
				+ " where r.info_type_id = ? and g.product_sys_code = ?", String.class, infoTypeId, productSysCode));
	}

	private static int count(String table) {
		return jdbc.queryForObject("select count(*) from " + table, Integer.class);
	}

	@Test
	public void insertProductInfoWritesProductAndAttributeRecords() throws Exception {
		// Seeds the tree 汽车用户 > 维修保养 > {轮胎, 机油} and 汽车用户 > 汽车服务 > 汽车贴膜; no 洗车 category is seeded.
		String car = category(0, "汽车用户");
		String upkeep = category(car, "维修保养");
		// Columns: code, name, part type, expected level-2 and level-3 names, expected categoryId
		// and expected 服务类型; part type Part maps to physical, Service to service, and null to an
		// empty string, and P4 expects categoryId 0 while still carrying its name path.
		String[][] expected = {
				{"P1", "米其林轮胎", "Part", "维修保养", "轮胎", category(upkeep, "轮胎"), "physical"},
				{"P2", "美孚机油", "Service", "维修保养", "机油", category(upkeep, "机油"), "service"},
				{"P3", "3M龙膜", null, "汽车服务", "汽车贴膜", category(category(car, "汽车服务"), "汽车贴膜"), ""},
				{"P4", "洗车", "Service", "汽车服务", "洗车", "0", "service"}};
		PlatformProductTaskProductAdjustGuanYiService service = context.getBean(PlatformProductTaskProductAdjustGuanYiService.class);
		assertTrue(service.insertProductInfo(Arrays.asList(product("P1", "米其林轮胎", "Part"), product("P2", "美孚机油", "Service"),
				product("P3", "3M龙膜", null), product("P4", "洗车", "Service")), "T1"));

		// One call writes exactly two records for T1, info types 0 and 1.
		assertEquals(Arrays.asList(0, 1), jdbc.queryForList("select info_type_id from product_adjust_seller_goods_record"
				+ " where site_code = 'T1' order by info_type_id", Integer.class));
		for (String[] row : expected) {
			JSONObject info = newValue(0, row[0]);
			assertEquals(row[1], info.getString("productName"));
			assertEquals("B-" + row[0], info.getString("brandName"));
			assertEquals(Arrays.asList("汽车用户", row[3], row[4]),
					Arrays.asList(info.getString("cateName1"), info.getString("cateName2"), info.getString("cateName3")));
			JSONObject attr = newValue(1, row[0]);
			assertEquals("S-" + row[0], attr.getString("尺寸"));
			assertEquals(row[5], attr.getString("categoryId"));
			assertEquals(row[6], attr.getString("服务类型"));
		}
		// Four products in two records give eight goods rows, one per product in each record.
		assertEquals(8, count("product_adjust_seller_goods_goods"));
	}

	@Test
	public void pageWithProductWithoutManufacturerCodeWritesTheOthers() throws Exception {
		PlatformProductTaskProductAdjustGuanYiService service = context.getBean(PlatformProductTaskProductAdjustGuanYiService.class);
		// The product with an empty MfgrCode is left out while P1 is still written, leaving one
		// goods row in each record.
		assertTrue(service.insertProductInfo(Arrays.asList(product("", "美孚机油", "Part"), product("P1", "米其林轮胎", "Part")), "T1"));
		assertEquals(Arrays.asList(1, 1), goodsPerRecord());
		assertEquals("S-P1", newValue(1, "P1").getString("尺寸"));
	}

	@Test
	public void fullSyncAsksEveryPageSinceTheEpochAndWritesEachPage() throws Exception {
		jdbc.update("insert into site_config (site_code, config_key, config_value) values ('T1', 'urlConfig', ?)", urlConfig());
		// The first answer carries no data and serves as a count probe: 501 records at page size
		// 500 means two pages, fetched as pagenum 1 and 2.
		answers.addAll(Arrays.asList(answer(501), answer(501, "P1", "P2"), answer(501, "P3")));
		assertTrue(ProductTaskMain.run(context, "tpPlatformProductTaskProductAdjustGuanYi", "T1"));

		assertEquals(3, requests.size());
		for (int i = 0; i < 3; i++) {
			assertEquals("1970-01-01 00:00:00", requests.get(i).getString("modifiedStarttime"));
			assertEquals(500, requests.get(i).getIntValue("pagesize"));
			// Expected pagenum values are 1, 1, 2: the probe, then pages 1 and 2.
			assertEquals(Math.max(i, 1), requests.get(i).getIntValue("pagenum"));
		}
		// Each page becomes an info and attribute record pair: two goods rows each for page 1, one
		// each for page 2.
		assertEquals(Arrays.asList(2, 2, 1, 1), goodsPerRecord());
		assertEquals("205/55R16", newValue(1, "P3").getString("尺寸"));
	}

	@Test
	public void fullSyncWritesNothingWhenTheAnswerFails() throws Exception {
		jdbc.update("insert into site_config (site_code, config_key, config_value) values ('T1', 'urlConfig', ?)", urlConfig());
		// A failed first answer stops the sync with no further requests and no records, yet run
		// still reports that the task was found.
		answers.add("{\"result\":false}");
		assertTrue(ProductTaskMain.run(context, "tpPlatformProductTaskProductAdjustGuanYi", "T1"));
		assertEquals(1, requests.size());
		assertEquals(0, count("product_adjust_seller_goods_record"));
	}

	@Test
	public void dailySyncAsksTheLastMonthAndWritesThroughInsertProductInfo() throws Exception {
		// The daily sync reads urlConfig from site_attribute, not from site_config as the full
		// sync does.
		jdbc.update("insert into site_attribute (site_code, attr_key_code, attr_value) values ('T1', 'urlConfig', ?)", urlConfig());
		answers.addAll(Arrays.asList(answer(2), answer(2, "P1", "P2")));
		assertTrue(ProductTaskMain.run(context, "tpPlatformProductTaskProductAdjustDailyGuanYi", "T1"));

		assertEquals(2, requests.size());
		// Checked on the second request, the page fetch after the count probe.
		assertEquals(LocalDate.now().minusMonths(1) + " 00:00:00", requests.get(1).getString("modifiedStarttime"));
		assertEquals(LocalDate.now() + " 23:59:59", requests.get(1).getString("modifiedEndtime"));
		// Two products on one page give one info record and one attribute record with two goods
		// rows each.
		assertEquals(Arrays.asList(2, 2), goodsPerRecord());
	}

	@Test
	public void dailySyncWithoutUrlConfigFailsAndWritesNothing() throws Exception {
		// With no urlConfig attribute for T1, the task throws before sending any request, and run
		// passes the exception on.
		assertThrows(Exception.class, () -> ProductTaskMain.run(context, "tpPlatformProductTaskProductAdjustDailyGuanYi", "T1"));
		assertEquals(0, requests.size());
		assertEquals(0, count("product_adjust_seller_goods_record"));
	}
}
