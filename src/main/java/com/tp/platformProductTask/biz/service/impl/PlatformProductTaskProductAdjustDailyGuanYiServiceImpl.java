/*
 * Pulls the products modified in roughly the last month from a remote product endpoint, one page
 * at a time, and passes each page to the injected GuanYi adjust service, which writes the
 * adjustment records. biz reads the endpoint url from the site's attribute settings. It posts one
 * request to learn the record count, then requests every page in turn. Each reply goes through
 * getJsonStr before fastjson parses it into ProductSearchResult. Any exception reaches the caller
 * as a RuntimeException, while a failed or empty reply ends the run quietly.
 */
package com.tp.platformProductTask.biz.service.impl;

import com.alibaba.fastjson.JSON;
import com.es.dal.product.ProductLibCategorySynMapper;
import com.es.org.unit.api.param.bean.SiteAttributeParamBean;
import com.es.org.unit.api.result.bean.SiteAttributeResultBean;
import com.es.org.unit.api.service.SiteAttributeService;
import com.es.platform.product.task.api.task.param.bean.Product;
import com.es.platform.product.task.api.task.param.bean.ProductLibCategoryBean;
import com.es.platform.product.task.api.task.param.bean.ProductSearchParam;
import com.es.platform.product.task.api.task.param.bean.ProductSearchResult;
import com.es.platform.product.task.biz.service.impl.base.ProductTaskBaseService;
import com.es.pojo.common.EsCommonConfig;
import com.es.retail.biz.config.param.bean.ConfigParamBean;
import com.es.retail.biz.config.service.SiteConfigService;
import com.tp.platform.product.task.api.task.service.PlatformProductTaskProductAdjustDailyGuanYiService;
import com.tp.platform.product.task.api.task.service.PlatformProductTaskProductAdjustGuanYiService;
import com.tp.pojo.utils.HttpUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("platformProductTaskProductAdjustDailyGuanYiService")
public class PlatformProductTaskProductAdjustDailyGuanYiServiceImpl extends ProductTaskBaseService implements PlatformProductTaskProductAdjustDailyGuanYiService{

	private Logger log = LoggerFactory.getLogger(PlatformProductTaskProductAdjustDailyGuanYiServiceImpl.class);
	
	@Autowired
	private ProductLibCategorySynMapper productLibCategorySynMapper;
	
	@Autowired
	private PlatformProductTaskProductAdjustGuanYiService platformProductTaskProductAdjustGuanYiService;

	@Resource
	SiteConfigService siteConfigService;

	@Autowired
	EsCommonConfig config;
	
	@Resource
	private SiteAttributeService siteAttributeService;
	
	
	public String getMethodName() {
		return "biz";
	}

	/**
	 * The full-sync job returns its own code, tpPlatformProductTaskProductAdjustGuanYi, so the two
	 * jobs are told apart by this value.
	 */
	public String getCronCode() {
		return "tpPlatformProductTaskProductAdjustDailyGuanYi";
	}
	
	/**
	 * args must hold a String under "siteCode"; a missing key gives null, which is passed as is to
	 * the attribute lookup and to the insert service.
	 */
	public void biz(Map<String, Object> args){
		log.info("******PlatformProductTaskProductAdjustDailyServiceImpl->begin");
		try{
			
			String siteCode = (String) args.get("siteCode");
			
			String url = this.getConfigField("productUrl",siteCode);
			String message = "";
			// The inner catch rethrows unchanged and the outer one wraps every exception in
			// RuntimeException, so callers only ever see unchecked failures; the end log line runs
			// only when the loop reaches its last page.
			try{
				int pageSize = 500;
				
				//获取当前时间
				Date now = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				
				Calendar c = Calendar.getInstance();
				// The window starts at midnight one calendar month back and ends at the last
				// second of today, so a run on the 15th covers from the 15th of the previous month
				// through today.
				c.add(Calendar.MONTH, -1);  
				String dateBegin = sdf.format(c.getTime()) + " 00:00:00";
				
				String dateEnd = sdf.format(now) + " 23:59:59";
				
				// This first request asks for page 1 only to read the record count; its data is
				// not written here, and page 1 is fetched again in the loop.
				ProductSearchParam param = new ProductSearchParam();
				param.setModifiedStarttime(dateBegin);
				param.setModifiedEndtime(dateEnd);
				param.setPagenum(1);
				param.setPagesize(pageSize);
				message = JSON.toJSONString(param);
				
				String msg = "";
	        	Map<String, String> map = new HashMap<String, String>();
	        	map.put("v", "1.0");
	    	    // Every request sends version "1.0", an empty sign and the search parameters as
	    	    // JSON in the message field, posted as UTF-8.
	    	    map.put("sign", "");
	    	    map.put("message", message);
	    	    msg = HttpUtils.doPost(url, map, "utf-8");
	    	    
	    	    msg = this.getJsonStr(msg);
				ProductSearchResult result = JSON.parseObject(msg, ProductSearchResult.class);
			    // A failed or unparseable reply ends the run without an exception and without the
			    // end log line.
			    if(result == null || !result.isResult() || result.getMessage() == null){
			    	return;
			    }
			    int pageNum = 1;
			    int total = result.getMessage().getRecordCount();
			    
			    // Pages are the ceiling of total / 500: 1200 gives 2 + 1 = 3, 1000 gives exactly
			    // 2, and any total up to 500, zero included, leaves one page.
			    if(total > pageSize){
			    	if(total%pageSize == 0){
			    		pageNum = total/pageSize;
			    	}else{
			    		pageNum = total/pageSize + 1;
			    	}
			    }
			    
			    for(int i = 1 ;i <= pageNum;i++){
			    	// Each page gets a fresh parameter object with the same window, so only the
			    	// page number changes between requests.
			    	param = new ProductSearchParam();
					param.setModifiedStarttime(dateBegin);
					param.setModifiedEndtime(dateEnd);
					param.setPagenum(i);
					param.setPagesize(pageSize);
					message = JSON.toJSONString(param);
			    	Map<String, String> map2 = new HashMap<String, String>();
		        	map2.put("v", "1.0");
		    	    map2.put("sign", "");
		    	    map2.put("message", message);
		    	    msg = HttpUtils.doPost(url, map2, "utf-8");
		    	    msg = this.getJsonStr(msg);
			    	ProductSearchResult result2 = JSON.parseObject(msg, ProductSearchResult.class);
				    // A failed reply or an empty page stops the whole loop, so later pages are not
				    // requested even if the record count promised them.
				    if(result2 == null || !result2.isResult() || result2.getMessage() == null){
				    	return;
				    }
				    List<Product> dataList = result2.getMessage().getData();
				    if(dataList == null || dataList.size() <= 0){
				    	return;
				    }
				    // Each call creates its own pair of record headers in the insert service, so a
				    // three-page run creates three pairs.
				    platformProductTaskProductAdjustGuanYiService.insertProductInfo(dataList,siteCode);
			    }
			}catch(Exception e){
				throw e;
			}
		}catch(Exception e){
			throw new RuntimeException(e);
		}
		log.info("******PlatformProductTaskProductAdjustDailyServiceImpl->end");
	}
	
	/**
	 * 将接口返回的字段名转为小写开头,以便解析
	 */
	public String getJsonStr(String msg){
		 // Only quoted keys followed by a colon are replaced, so values such as a product name
		 // with "Size" or "Data" stay as they are.
		 msg = msg.replace("\"Data\":", "\"data\":").replace("\"AttrDimDiameter\":", "\"attrDimDiameter\":")
				.replace("\"AttrPattrn\":", "\"attrPattrn\":").replace("\"AttrRft\":", "\"attrRft\":")
				.replace("\"BrandNameCN\":", "\"brandNameCN\":").replace("\"MfgrCode\":", "\"mfgrCode\":")
				.replace("\"MfgrNo\":", "\"mfgrNo\":").replace("\"NameCn\":", "\"nameCn\":").replace("\"PartType\":", "\"partType\":")
				.replace("\"SeriesNameCN\":", "\"seriesNameCN\":").replace("\"Size\":", "\"size\":").replace("\"VehicleType\":", "\"vehicleType\":")
				.replace("\"PageCount\":", "\"pageCount\":").replace("\"PageNum\":", "\"pageNum\":").replace("\"RecordCount\":", "\"recordCount\":");
		 msg = msg.replace("\"Pagesize\":", "\"pageSize\":");
		 return msg;
	}
	
	/**
	 * Never read in this class; the insert service builds its own on each call.
	 */
	Map<String,String> categoryMap = new HashMap<String,String>();
	
	/**
	 * 查询所有分类集合
	 */
	public List<ProductLibCategoryBean> selectAllCategory(String siteCode){
		return productLibCategorySynMapper.selectAllCategory(siteCode);
	}
	
	/**
	 * 根据site code获取 urlConfig
	 */
	protected String getUrlConfig(String key,String siteCode) {

		if("properties".equals(config.getConfigType())){
		}
		
		// Returns the config value stored under key for the site, unparsed.
		ConfigParamBean configParamBean = new ConfigParamBean();
		configParamBean.setKey(key);
		configParamBean.setSiteCode(siteCode);

		String json = siteConfigService.getConfigByKey(configParamBean);  
		
		return json;
	}
	
	/**
	 * 根据字段名称,站点Code,获取该字段值
	 * @param key
	 * @param siteCode
	 * @return
	 */
	private String getConfigField(String key,String siteCode){
		
		SiteAttributeParamBean siteAttributeParamBean = new SiteAttributeParamBean();
    	siteAttributeParamBean.setSiteCode(siteCode);
    	siteAttributeParamBean.setAttrKeyCode("urlConfig");
    	// The url comes from the site's "urlConfig" attribute as a JSON object; a missing
    	// attribute or key gives a null result or an exception, which biz passes on to its caller.
    	SiteAttributeResultBean siteAttributeResultBean = siteAttributeService.doFind(siteAttributeParamBean);
    	String config = siteAttributeResultBean.getAttrValue();
    	Map map = JSON.parseObject(config);
    	// A value that is not a JSON string makes this cast throw ClassCastException; an absent
    	// key yields null, which then becomes the post url.
    	String value = (String)map.get(key);
    	
		return value;
	}
}
