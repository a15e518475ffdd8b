/*
 * Syncs the whole remote product list into adjustment records: biz pages through every product
 * modified since the epoch, and insertProductInfo turns each page into two record headers. Each
 * product on the page gets one goods row under each header. The header with info type 0 holds
 * product JSON with the name, the brand and three category names picked from keywords in the
 * product name. The header with info type 1 holds attribute JSON under fixed labels, plus the
 * category id looked up from the site's category table. The daily job calls insertProductInfo
 * through the service interface, so both jobs write the same row shapes. Replies are normalised by
 * getJsonStr before fastjson parses them, and failures reach the caller as RuntimeException.
 */
package com.tp.platformProductTask.biz.service.impl;

import com.alibaba.fastjson.JSON;
import com.es.dal.product.ProductAdjustSellerGoodsGoodsMapper;
import com.es.dal.product.ProductAdjustSellerGoodsRecordMapper;
import com.es.dal.product.ProductAdjustSellerGoodsRecordSynMapper;
import com.es.dal.product.ProductLibCategorySynMapper;
import com.es.platform.product.task.api.task.param.bean.Product;
import com.es.platform.product.task.api.task.param.bean.ProductJsonBean;
import com.es.platform.product.task.api.task.param.bean.ProductLibCategoryBean;
import com.es.platform.product.task.api.task.param.bean.ProductSearchParam;
import com.es.platform.product.task.api.task.param.bean.ProductSearchResult;
import com.es.platform.product.task.biz.service.impl.base.ProductTaskBaseService;
import com.es.pojo.common.EsCommonConfig;
import com.es.product.ProductAdjustSellerGoodsGoods;
import com.es.product.ProductAdjustSellerGoodsRecord;
import com.es.retail.biz.config.param.bean.ConfigParamBean;
import com.es.retail.biz.config.service.SiteConfigService;
import com.tp.platform.product.task.api.task.service.PlatformProductTaskProductAdjustGuanYiService;
import com.tp.pojo.utils.HttpUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("platformProductTaskProductAdjustGuanYiService")
public class PlatformProductTaskProductAdjustGuanYiServiceImpl extends ProductTaskBaseService implements PlatformProductTaskProductAdjustGuanYiService{

	private Logger log = LoggerFactory.getLogger(PlatformProductTaskProductAdjustGuanYiServiceImpl.class);
	
	@Autowired
	private ProductLibCategorySynMapper productLibCategorySynMapper;
	
	@Autowired
	private ProductAdjustSellerGoodsRecordMapper productAdjustSellerGoodsRecordMapper;
	
	@Autowired
	private ProductAdjustSellerGoodsGoodsMapper productAdjustSellerGoodsGoodsMapper;
	
	@Autowired
	private ProductAdjustSellerGoodsRecordSynMapper productAdjustSellerGoodsRecordSynMapper;
	
	@Resource
	SiteConfigService siteConfigService;

	@Autowired
	EsCommonConfig config;
	
	public String getMethodName() {
		return "biz";
	}

	/**
	 * The daily job uses its own code, tpPlatformProductTaskProductAdjustDailyGuanYi, so the two
	 * jobs are told apart by this value.
	 */
	public String getCronCode() {
		return "tpPlatformProductTaskProductAdjustGuanYi";
	}
	
	/**
	 * args must hold a String under "siteCode"; it selects the url config and, in
	 * insertProductInfo, the categories and the site written on the headers.
	 */
	public void biz(Map<String, Object> args){
		log.info("******PlatformProductTaskProductAdjustServiceImpl->begin");
		try{
			
			String siteCode = (String) args.get("siteCode");
			
			String url = this.getConfigField("productUrl",siteCode);
			String message = "";
			// The inner catch rethrows unchanged and the outer one wraps every exception in
			// RuntimeException, so the end log line runs only when every page has been written.
			try{
				int pageSize = 500;
				
				//获取当前时间
				Date now = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Starting at the epoch makes the window cover every product modified up to now,
				// to the second, where the daily job narrows it to one month.
				String dateBegin = "1970-01-01 00:00:00";
				String dateEnd = sdf.format(now);
				
				ProductSearchParam param = new ProductSearchParam();
				param.setModifiedStarttime(dateBegin);
				param.setModifiedEndtime(dateEnd);
				param.setPagenum(1);
				param.setPagesize(pageSize);
				// This first request reads only the record count; page 1 is requested again in the
				// loop and written there.
				message = JSON.toJSONString(param);
				
				String msg = "";
	        	Map<String, String> map = new HashMap<String, String>();
	        	map.put("v", "1.0");
	    	    map.put("sign", "");
	    	    map.put("message", message);
	    	    // Each post carries version "1.0", an empty sign and the JSON search parameters in
	    	    // the message field, encoded as UTF-8.
	    	    msg = HttpUtils.doPost(url, map, "utf-8");
	    	    
	    	    msg = this.getJsonStr(msg);
				ProductSearchResult result = JSON.parseObject(msg, ProductSearchResult.class);
			    if(result == null || !result.isResult() || result.getMessage() == null){
			    	return;
			    }
			    int pageNum = 1;
			    int total = result.getMessage().getRecordCount();
			    log.info("*********ProductJob->total:" + total);
			    // Pages are the ceiling of total / 500: 1501 gives 3 + 1 = 4, 1500 gives exactly
			    // 3, and any total up to 500, zero included, leaves one page.
			    if(total > pageSize){
			    	if(total%pageSize == 0){
			    		pageNum = total/pageSize;
			    	}else{
			    		pageNum = total/pageSize + 1;
			    	}
			    }
			    
			    for(int i = 1 ;i <= pageNum;i++){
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
				    // A failed reply or an empty page ends the run at once, so the remaining pages
				    // are not requested.
				    if(result2 == null || !result2.isResult() || result2.getMessage() == null){
				    	return;
				    }
				    List<Product> dataList = result2.getMessage().getData();
					if (dataList == null || dataList.size() <= 0) {
						return;
					}
					// Each page is written with its own pair of headers before the next page is
					// requested, so a four-page run creates four pairs.
					insertProductInfo(dataList,siteCode);
			    }
			}catch(Exception e){
				throw e;
			}
		}catch(Exception e){
			throw new RuntimeException(e);
		}
		log.info("******PlatformProductTaskProductAdjustServiceImpl->end");
	}
	
	/**
	 * Returns true whenever it finishes; every failure, whether from a mapper or from a product
	 * with a null name, propagates as an exception instead.
	 */
	@Override
	public boolean insertProductInfo(List<Product> dataList,String siteCode)throws Exception{
		
		// The map is built anew on each call from the site's categories, so no site or run sees
		// another's entries.
		Map<String,String> categoryMap = new HashMap<String,String>();
		List<ProductLibCategoryBean> categoryList = this.selectAllCategory(siteCode);
		if(categoryList != null && categoryList.size() > 0){
			for(ProductLibCategoryBean category:categoryList){
				// Keys join the three category names with underscores, so names A, B and C give
				// "A_B_C"; a later category with the same three names overwrites the earlier id.
				categoryMap.put(category.getCateName1()+"_"+category.getCateName2()+"_"+category.getCateName3(), String.valueOf(category.getCategoryId()));
			}
		}
		
		
		//products
		ProductAdjustSellerGoodsRecord recordProduct = new ProductAdjustSellerGoodsRecord();
		recordProduct.setSiteCode(siteCode);
		// The record code is the current millisecond time, and the record id is read back by this
		// code and the info type, since two records made in the same millisecond share a code.
		String recordCodeProduct = Long.toString((new Date()).getTime());
		recordProduct.setRecordCode(recordCodeProduct);
		// Info type 0 marks the product header and the attribute header below uses 1; both headers
		// start with status 1 and execute status 2.
		recordProduct.setInfoTypeId(Byte.valueOf("0"));
		recordProduct.setStatus(Byte.valueOf("1"));
		recordProduct.setExecuteStatus(Byte.valueOf("2"));
		recordProduct.setCreateUser("JOB");
		recordProduct.setCreateDate(new Date());
		recordProduct.setLastUpdateUser("JOB");
		recordProduct.setLastUpdateDate(new Date());
		
		// The header is inserted first and then read back, so that its id can be stamped on every
		// goods row; selectRecordByCode relies on the code and the info type set above.
		productAdjustSellerGoodsRecordMapper.insertSelective(recordProduct);
		ProductAdjustSellerGoodsRecord productAdjustSellerGoodsRecordProduct = productAdjustSellerGoodsRecordSynMapper.selectRecordByCode(recordProduct);
		int recordIdProduct = productAdjustSellerGoodsRecordProduct.getRecordId();
		
		//productsAttr
		ProductAdjustSellerGoodsRecord recordAttr = new ProductAdjustSellerGoodsRecord();
		recordAttr.setSiteCode(siteCode);
		String recordCodeAttr = Long.toString((new Date()).getTime());
		recordAttr.setRecordCode(recordCodeAttr);
		recordAttr.setInfoTypeId(Byte.valueOf("1"));
		recordAttr.setStatus(Byte.valueOf("1"));
		recordAttr.setExecuteStatus(Byte.valueOf("2"));
		recordAttr.setCreateUser("JOB");
		recordAttr.setCreateDate(new Date());
		recordAttr.setLastUpdateUser("JOB");
		recordAttr.setLastUpdateDate(new Date());
		
		productAdjustSellerGoodsRecordMapper.insertSelective(recordAttr);
		ProductAdjustSellerGoodsRecord productAdjustSellerGoodsRecordAttr = productAdjustSellerGoodsRecordSynMapper.selectRecordByCode(recordAttr);
		int recordIdAttr = productAdjustSellerGoodsRecordAttr.getRecordId();
		
		List<ProductAdjustSellerGoodsGoods> goodsListProduct = new ArrayList<ProductAdjustSellerGoodsGoods>();
		List<ProductAdjustSellerGoodsGoods> goodsListAttr = new ArrayList<ProductAdjustSellerGoodsGoods>();
		for(Product product:dataList){
			if(StringUtils.isEmpty(product.getMfgrCode())) {
				log.info("*********product.getMfgrCode() is null :" + product.getMfgrCode());
				// A product without a manufacturer code is skipped; the rest of the page is written.
				continue;
			}
			
			/**
			 * productSysCode
			 * newValue
			 */
			String productSysCode = product.getMfgrCode();
			String cateName1 = "";
			String cateName2 = "";
			String cateName3 = "";
			String categoryId = "";
			
			ProductJsonBean productJsonBean = new ProductJsonBean();
			
			
			productJsonBean.setProductName(product.getNameCn());
			productJsonBean.setBrandName(product.getBrandNameCN());
			// Keywords are checked in this order and the first match wins, so a name holding both
			// the tyre and the oil keyword is filed under tyres. A null name throws
			// NullPointerException here, after both headers were inserted, and then no goods rows
			// of the page are written.
			if(product.getNameCn().indexOf("轮胎") >= 0){
				cateName1 = "汽车用户";
				cateName2 = "维修保养";
				cateName3 = "轮胎";
			}else if(product.getNameCn().indexOf("机油") >= 0){
				cateName1 = "汽车用户";
				cateName2 = "维修保养";
				cateName3 = "机油";
			}else if(product.getNameCn().indexOf("龙膜") >= 0){
				cateName1 = "汽车用户";
				cateName2 = "汽车服务";
				cateName3 = "汽车贴膜";
			}else{
				// With no keyword, the full product name becomes the third category name, so a
				// category id is found only if some category's third name equals that name.
				cateName1 = "汽车用户";
				cateName2 = "汽车服务";
				cateName3 = product.getNameCn();
			}
			productJsonBean.setCateName1(cateName1);
			productJsonBean.setCateName2(cateName2);
			productJsonBean.setCateName3(cateName3);
			String jsonStr = JSON.toJSONString(productJsonBean);
			
			ProductAdjustSellerGoodsGoods goods = new ProductAdjustSellerGoodsGoods();
			goods.setRecordId(recordIdProduct);
			goods.setProductSysCode(productSysCode);
			goods.setNewValue(jsonStr);
			// Goods rows under both headers are created with status 2.
			goods.setStatus(Byte.valueOf("2"));
			goodsListProduct.add(goods);
			
			String category = cateName1 + "_" + cateName2 + "_" + cateName3;
			
			// A name combination that is not in the site's categories gives null, so the attribute
			// JSON carries categoryId "0" instead.
			categoryId = categoryMap.get(category);
			if(StringUtils.isEmpty(categoryId)) {
				categoryId = "0";
			}
			
			/**
			 * productSysCode
			 * newValue
			 */
			String attrJson = "";
			String size = product.getSize();
			String attrDimDiameter = product.getAttrDimDiameter();
			String partType = product.getPartType();
			// Only the exact value "Service" maps to "service"; any other non-blank value, such as
			// "Part" or "service", becomes "physical", and a blank or null value passes through
			// unchanged.
			if(StringUtils.isNotBlank(partType)){
				if(partType.equals("Service")){
					partType = "service";
				}else{
					partType = "physical";
				}
			}
			
			String serviceCode = product.getServiceCode();
			String serviceName = product.getServiceName();
			String attrRft = product.getAttrRft();
			/*`{
   "尺寸":"150/70-8",
    "服务类型":"physical",
    "规格":"TL",
    "是否防爆":"否",
    "服务项代码":"",
    "服务项名称":"",
    "categoryId":"4"}`*/
			Map<String, String> attrMap = new LinkedHashMap<String, String>();
			attrMap.put("尺寸", StringUtils.defaultString(size));
			attrMap.put("服务类型", StringUtils.defaultString(partType));
			attrMap.put("规格", StringUtils.defaultString(attrDimDiameter));
			attrMap.put("是否防爆", StringUtils.defaultString(attrRft));
			attrMap.put("服务项代码", StringUtils.defaultString(serviceCode));
			attrMap.put("服务项名称", StringUtils.defaultString(serviceName));
			attrMap.put("categoryId", categoryId);
			attrJson = JSON.toJSONString(attrMap);
			ProductAdjustSellerGoodsGoods attr = new ProductAdjustSellerGoodsGoods();
			attr.setRecordId(recordIdAttr);
			attr.setProductSysCode(productSysCode);
			attr.setNewValue(attrJson);
			attr.setRecordId(recordIdAttr);
			attr.setStatus(Byte.valueOf("2"));
			goodsListAttr.add(attr);
		}
		
		// Rows go in as one batch per header and only when there is at least one; if every product
		// on the page lacked a manufacturer code, both headers stay without rows.
		if(goodsListProduct != null && goodsListProduct.size() > 0) {
			productAdjustSellerGoodsGoodsMapper.insertByList(goodsListProduct);
		}
		if(goodsListAttr != null && goodsListAttr.size() > 0) {
			productAdjustSellerGoodsGoodsMapper.insertByList(goodsListAttr);
		}
		
		return true;
	}
	
	/**
	 * 将接口返回的字段名转为小写开头,以便解析
	 */
	public String getJsonStr(String msg){
		 // Only quoted keys followed by a colon are rewritten, so a value that contains one of
		 // these words is left alone; "Pagesize" becomes "pageSize" with a capital S, and keys not
		 // listed here keep their case.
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
		
		// Returns the config value stored under key for the site, unparsed; getConfigField calls
		// this with "urlConfig" and parses the JSON itself.
		ConfigParamBean configParamBean = new ConfigParamBean();
		configParamBean.setKey(key);
		configParamBean.setSiteCode(siteCode);

		String json = siteConfigService.getConfigByKey(configParamBean);  
		
		return json;
	}

	private String getConfigField(String key,String siteCode){
		
		// The url config is fetched from the site config service under the fixed key "urlConfig"
		// and read as JSON; a null or non-object value throws, and biz passes it on to its caller.
		String config = this.getUrlConfig("urlConfig",siteCode);
	    
	    Map map = JSON.parseObject(config);
	    
	    // A value that is not a JSON string makes this cast throw ClassCastException; an absent
	    // key yields null, which then becomes the post url.
	    String value = (String)map.get(key);
	    
		return value;
	}
}
