/*
 * Command-line entry point that builds a Spring context scanning com.tp and com.es for beans and
 * com.es.dal for MyBatis mappers, with settings from jdbc.properties and config.properties. It
 * wires a JDBC DataSource and a MyBatis session factory, then finds the ProductTaskBaseService
 * bean whose cron code matches the first argument and executes it with the site code. The exit
 * status is 0 when a task ran, 1 for an unknown cron code and 2 for a wrong argument count; an
 * exception from the task leaves main after the context is closed.
 */
package com.tp.platformProductTask;

import com.es.platform.product.task.biz.service.impl.base.ProductTaskBaseService;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * 启动类:建立 Spring 上下文,按定时任务编码运行任务。
 * 用法: java -jar platform-product-task.jar cronCode siteCode
 */
@Configuration
@ComponentScan({"com.tp", "com.es"})
@MapperScan("com.es.dal")
@PropertySource({"classpath:jdbc.properties", "classpath:config.properties"})
public class ProductTaskMain {

	// DriverManagerDataSource opens a new connection for each request and pools none.
	@Bean
	public DataSource dataSource(@Value("${jdbc.url}") String url, @Value("${jdbc.username}") String username,
			@Value("${jdbc.password}") String password) {
		return new DriverManagerDataSource(url, username, password);
	}

	@Bean
	public SqlSessionFactory sqlSessionFactory(DataSource dataSource) throws Exception {
		SqlSessionFactoryBean factory = new SqlSessionFactoryBean();
		factory.setDataSource(dataSource);
		// classpath*: collects matches from every classpath root and jar, so mapper XML under
		// com/es/dal in any module is loaded.
		factory.setMapperLocations(new PathMatchingResourcePatternResolver().getResources("classpath*:com/es/dal/**/*.xml"));
		org.apache.ibatis.session.Configuration configuration = new org.apache.ibatis.session.Configuration();
		// Maps snake_case columns such as record_id onto camelCase properties such as recordId, so
		// no per-column result maps are needed.
		configuration.setMapUnderscoreToCamelCase(true);
		factory.setConfiguration(configuration);
		return factory.getObject();
	}

	/**
	 * 运行 getCronCode() 为 cronCode 的任务,参数为 {siteCode};没有这个任务时返回 false
	 */
	public static boolean run(ApplicationContext context, String cronCode, String siteCode) throws Exception {
		// Collects the cron codes of the tasks passed over, so an unknown code can be reported
		// with the known ones.
		StringBuilder known = new StringBuilder();
		// The first matching bean runs and the loop stops, so if two tasks share a cron code, bean
		// order decides which one runs.
		for (ProductTaskBaseService task : context.getBeansOfType(ProductTaskBaseService.class).values()) {
			if (task.getCronCode().equals(cronCode)) {
				Map<String, Object> args = new HashMap<String, Object>();
				// siteCode is the only key a task receives; ProductTaskBaseService.execute passes
				// this map to the method named by getMethodName().
				args.put("siteCode", siteCode);
				task.execute(args);
				return true;
			}
			// With tasks A and B and an unknown code C, the message ends with known cron codes: A
			// B.
			known.append(' ').append(task.getCronCode());
		}
		System.err.println("Unknown cron code: " + cronCode + "; known cron codes:" + known);
		return false;
	}

	public static void main(String[] args) throws Exception {
		// Two arguments, cronCode and then siteCode; any other count exits with status 2 before
		// Spring starts.
		if (args.length != 2) {
			System.err.println("Usage: java -jar platform-product-task.jar <cronCode> <siteCode>");
			System.exit(2);
		}
		boolean found;
		// try-with-resources closes the context and its beans before System.exit, even when the
		// task throws.
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ProductTaskMain.class)) {
			found = run(context, args[0], args[1]);
		}
		System.exit(found ? 0 : 1);
	}
}
