package com.tp.platformProductTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.es.platform.product.task.api.task.param.bean.Product;
import com.tp.platform.product.task.api.task.service.PlatformProductTaskProductAdjustGuanYiService;

import java.util.Arrays;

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

	private static AnnotationConfigApplicationContext context;
	private static JdbcTemplate jdbc;

	@BeforeClass
	public static void start() {
		context = new AnnotationConfigApplicationContext(ProductTaskMain.class);
		jdbc = new JdbcTemplate(context.getBean(DataSource.class));
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	@Before
	public void clearTables() {
		for (String table : new String[] {"product_adjust_seller_goods_record", "product_adjust_seller_goods_goods",
				"product_lib_category", "site_config", "site_attribute"}) {
			jdbc.update("delete from " + table);
		}
	}

	private static Product product(String mfgrCode, String nameCn, String partType) {
		Product product = new Product();
		product.setMfgrCode(mfgrCode);
		product.setNameCn(nameCn);
		product.setBrandNameCN("B-" + mfgrCode);
		product.setSize("S-" + mfgrCode);
		product.setPartType(partType);
		return product;
	}

	private static String category(Object parentId, String name) {
		jdbc.update("insert into product_lib_category (parent_id, category_name, site_code) values (?, ?, 'T1')", parentId, name);
		return jdbc.queryForObject("select max(category_id) from product_lib_category", String.class);
	}

	private static JSONObject newValue(int infoTypeId, String productSysCode) {
		return JSON.parseObject(jdbc.queryForObject("select g.new_value from product_adjust_seller_goods_goods g"
				+ " join product_adjust_seller_goods_record r on r.record_id = g.record_id"
				+ " where r.info_type_id = ? and g.product_sys_code = ?", String.class, infoTypeId, productSysCode));
	}

	private static int count(String table) {
		return jdbc.queryForObject("select count(*) from " + table, Integer.class);
	}

	@Test
	public void insertProductInfoWritesProductAndAttributeRecords() throws Exception {
		String car = category(0, "汽车用户");
		String upkeep = category(car, "维修保养");
		String[][] expected = {
				{"P1", "米其林轮胎", "Part", "维修保养", "轮胎", category(upkeep, "轮胎"), "physical"},
				{"P2", "美孚机油", "Service", "维修保养", "机油", category(upkeep, "机油"), "service"},
				{"P3", "3M龙膜", null, "汽车服务", "汽车贴膜", category(category(car, "汽车服务"), "汽车贴膜"), "null"},
				{"P4", "洗车", "Service", "汽车服务", "洗车", "0", "service"}};
		PlatformProductTaskProductAdjustGuanYiService service = context.getBean(PlatformProductTaskProductAdjustGuanYiService.class);
		assertTrue(service.insertProductInfo(Arrays.asList(product("P1", "米其林轮胎", "Part"), product("P2", "美孚机油", "Service"),
				product("P3", "3M龙膜", null), product("P4", "洗车", "Service")), "T1"));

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
		assertEquals(8, count("product_adjust_seller_goods_goods"));
	}

	@Test
	public void pageWithProductWithoutManufacturerCodeWritesNoGoods() throws Exception {
		PlatformProductTaskProductAdjustGuanYiService service = context.getBean(PlatformProductTaskProductAdjustGuanYiService.class);
		assertFalse(service.insertProductInfo(Arrays.asList(product("P1", "米其林轮胎", "Part"), product("", "美孚机油", "Part")), "T1"));
		assertEquals(0, count("product_adjust_seller_goods_goods"));
	}
}
