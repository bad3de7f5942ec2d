/*
 * Models one node of a search condition tree received as JSON with lowercase keys, and turns the
 * tree into a QueryFilter. getFilter starts at this node and caches the result; getCondition
 * dispatches on condType, with GROUP and ITEMS nodes recursing into their searchconds children and
 * DEFIELD nodes becoming a single field comparison through getFieldCondition. Children that yield
 * null are dropped, and a node whose condType is empty or unrecognised yields null. Nodes can also
 * be built in code with the chained setters and addCondition.
 */
package cn.zalrabex.util.filter;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import org.springframework.data.annotation.Transient;
import org.springframework.util.StringUtils;

/**
 * 查询参数对象
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SearchCondition {
	/**
	 * 条件类型
	 * DEFIELD,GROUP,ITEMS
	 */
	@JsonProperty("condtype")
	@JSONField(name = "condtype")
	private String condType;
	/**
	 * 条件名称
	 */
	@JsonProperty("name")
	@JSONField(name = "name")
    private String name;
	/**
	 * 属性名
	 */
	@JsonProperty("fieldname")
	@JSONField(name = "fieldname")
    private String fieldname;
	/**
	 * 条件操作
	 * EQ,IN,LIKE,USERLIKE,AND,OR
	 */
	@JsonProperty("condop")
	@JSONField(name = "condop")
    private String condOp;
	/**
	 * 条件值
	 */
	@JsonProperty("value")
	@JSONField(name = "value")
    private Object value;
	/**
	 * 是否为参数模式
	 */
	@JsonProperty("parammode")
	@JSONField(name = "parammode")
    private boolean paramMode;
	/**
	 * 属性数据类型
	 * 
	 * 引用类型省略
	 */
	@JsonProperty("datatype")
	@JSONField(name = "datatype")
    private int dataType;
	/**
	 * 值模式函数
	 * YEAR,DATETIMETONUMBER,NOW,WEEK,SYSDATECOMPARE
	 */
	@JsonProperty("valuefunc")
	@JSONField(name = "valuefunc")
    private String valueFunc;
	/**
	 * 特殊参数(带分组的日期比较参数等)
	 *[0,7,0,m]
	 */
	@JsonProperty("option")
	@JSONField(name = "option")
    private String option;
	/**
	 * 子查询集合
	 * 组，集合条件
	 */
	@JsonProperty("searchconds")
	@JSONField(name = "searchconds")
    private List<SearchCondition> searchConds;
	/**
	 * 是否取非
	 */
	@JsonProperty("notmode")
	@JSONField(name = "notmode")
    private boolean notMode;
	@JsonProperty("cat")
	@JSONField(name = "cat")
    private String cat;
	/**
	 * 自定义条件
	 */
	@JsonProperty("customcond")
	@JSONField(name = "customcond")
    private String customCond;
	/**
	 * 自定义名称
	 */
	@JsonProperty("tag")
	@JSONField(name = "tag")
    private String tag;
	/**
	 * 预定义代码
	 */
	@JsonProperty("predefinedcode")
	@JSONField(name = "predefinedcode")
    private String predefinedCode;
	/**
	 * 预定义类型
	 */
	@JsonProperty("predefinedtype")
	@JSONField(name = "predefinedtype")
    private String predefinedType;
	
    /**
     * The parsed filter cache; excluded from both JSON libraries and marked transient for Spring
     * Data, so only the condition fields travel.
     */
    @JsonIgnore
    @JSONField(serialize = false)
    @Transient
    private QueryFilter filter;
	
	/**
	 * Appends a DEFIELD child with the operator upper-cased, e.g. addCondition("name", "like",
	 * "abc") adds name LIKE abc; a null op throws NullPointerException. The list is created on
	 * first use, and a filter already cached by getFilter is not rebuilt, so add conditions before
	 * reading it. The child is only read when this node's condType is GROUP or ITEMS.
	 */
	public synchronized SearchCondition addCondition(String field, String op, Object value) {
		if(searchConds == null) {
			searchConds = new ArrayList<SearchCondition>();
		}
		searchConds.add(new SearchCondition().setFieldname(field).setCondType("DEFIELD").setValue(value).setCondOp(op.toUpperCase()));
		return this;
	}
    
    
    /**
     * Builds the filter once and caches it; a null result is not cached, so a node that yields no
     * filter is parsed again on every call, and setFilter can replace the cache.
     */
    @JsonIgnore
    @JSONField(serialize = false)
    public QueryFilter getFilter() {
		if(filter == null) {
			filter = getCondition(this);
		}
		return filter;
	}

    /**
     * 解析传输参数，获取解析后的查询对象
     * @return
     */
    protected QueryFilter getCondition(SearchCondition searchCondition){
    	
    	
    	// Stays null when condType is missing, empty or not one of DEFIELD, GROUP and ITEMS.
    	QueryFilter cond = null;
    	
    	String condType = searchCondition.getCondType();
    	if(StringUtils.hasLength(condType)){
	    	switch(condType){
		        case "DEFIELD": //处理属性条件
		        	cond = getFieldCondition(searchCondition);
		            break;
		        case "GROUP": //处理条件分组
			        cond = getGroupCondition(searchCondition);
			        break;
		        case "ITEMS":
			        String fieldName = searchCondition.getFieldname();
			        List<SearchCondition> items = searchCondition.getSearchConds();
			        // ITEMS needs a non-empty fieldname and at least one child; the fieldname acts
			        // only as this guard, and the surviving children are always combined with AND.
			        if(StringUtils.hasLength(fieldName) && items != null && items.size() > 0){
			        	List<QueryFilter> condItems = new ArrayList<>();
				        for(SearchCondition item :items){
				        	// Children may be of any condType, so ITEMS can nest groups as well as
				        	// fields.
				        	QueryFilter condItem = getCondition(item);
				        	if(condItem != null)
				            	condItems.add(condItem);
				        }
				        // If every child yields null, the node yields null rather than an empty
				        // AND.
				        if(condItems.size() > 0){
				        	cond = QueryFilter.createQuery().and(condItems);
				        }
			        }
			        break;
	    	}
    	}
        return cond;
    	
    }
    
    /**
     * Unlike getCondition, always returns a QueryFilter, empty when there are no children, when
     * all children yield null, or when condOp is neither AND nor OR; a null condOp with usable
     * children makes the string switch throw NullPointerException.
     */
    protected QueryFilter getGroupCondition(SearchCondition group){
    	
    	QueryFilter groupCond = QueryFilter.createQuery();
        List<SearchCondition> children = group.getSearchConds();
        if(children != null && children.size() > 0){
        	List<QueryFilter> condition = new ArrayList<>(); 
	        for(SearchCondition child :children){
	        	QueryFilter cond = getCondition(child);
	            if(cond != null)
	            	condition.add(cond);
	        }
	        if(condition.size() > 0){
	        	switch(group.getCondOp()){
		            case "AND":
		            	groupCond.and(condition);
			            break;
		            case "OR":
		            	groupCond.or(condition);
			            break;
	        	}
	            
	        }
        }
        return groupCond;
    }
    
    /**
     * Always returns a filter; an operator outside the listed cases leaves it empty, and a null
     * condOp throws NullPointerException at the switch.
     */
    protected QueryFilter getFieldCondition(SearchCondition field){
    	
    	
    	QueryFilter fieldCond = QueryFilter.createQuery();
        String column = field.getFieldname();
        Object val = field.getValue();
        // In parameter mode a String value is turned into a path reference, e.g. "orgid" becomes
        // "$.orgid"; non-String values pass through unchanged.
        if(field.paramMode && (val instanceof String)){
            val = "$."+val;
        }
        
        switch (field.getCondOp()){
            case "EQ":
            	fieldCond.eq(column, val);
                break;
            case "NOTEQ":
            	fieldCond.ne(column, val);
                break;
            case "GT":
            	fieldCond.gt(column, val);
                break;
            case "GTANDEQ":
            	fieldCond.ge(column, val);
                break;
            case "LT":
            	fieldCond.lt(column, val);
                break;
            case "LTANDEQ":
            	fieldCond.le(column, val);
                break;
            case "ISNULL":
            	fieldCond.isnull(column);
                break;
            case "ISNOTNULL":
            	fieldCond.isnotnull(column);
                break;
            // LIKE and USERLIKE build the same filter; for these and for LEFTLIKE and RIGHTLIKE a
            // non-String value throws ClassCastException.
            case "LIKE":
            case "USERLIKE":
            	fieldCond.like(column, (String)val);
                break;
            case "IN":
            	fieldCond.in(column, val);
                break;
            case "NOTIN":
            	fieldCond.notin(column, val);
                break;
            case "LEFTLIKE":
            	fieldCond.startsWith(column, (String)val);
                break;
            case "RIGHTLIKE":
            	fieldCond.endsWith(column, (String)val);
                break;
        }
        
        return fieldCond;
    }

	public String getCondType() {
		return condType;
	}



	public String getName() {
		return name;
	}



	public String getFieldname() {
		return fieldname;
	}



	public String getCondOp() {
		return condOp;
	}



	public Object getValue() {
		return value;
	}



	public boolean isParamMode() {
		return paramMode;
	}



	public int getDataType() {
		return dataType;
	}



	public String getValueFunc() {
		return valueFunc;
	}



	public String getOption() {
		return option;
	}



	public List<SearchCondition> getSearchConds() {
		return searchConds;
	}



	public boolean isNotMode() {
		return notMode;
	}



	public String getCat() {
		return cat;
	}



	public String getCustomCond() {
		return customCond;
	}



	public String getTag() {
		return tag;
	}



	public String getPredefinedCode() {
		return predefinedCode;
	}



	public String getPredefinedType() {
		return predefinedType;
	}



	/**
	 * Each setter returns this for chaining, as addCondition relies on, and carries the same
	 * lowercase JSON name as its field so Jackson binds incoming keys through it.
	 */
	@JsonProperty("condtype")
	public SearchCondition setCondType(String condType) {
		this.condType = condType;
		return this;
	}


	@JsonProperty("name")
	public SearchCondition setName(String name) {
		this.name = name;
		return this;
	}


	@JsonProperty("fieldname")
	public SearchCondition setFieldname(String fieldname) {
		this.fieldname = fieldname;
		return this;
	}


	@JsonProperty("condop")
	public SearchCondition setCondOp(String condOp) {
		this.condOp = condOp;
		return this;
	}


	@JsonProperty("value")
	public SearchCondition setValue(Object value) {
		this.value = value;
		return this;
	}


	@JsonProperty("parammode")
	public SearchCondition setParamMode(boolean paramMode) {
		this.paramMode = paramMode;
		return this;
	}


	@JsonProperty("datatype")
	public SearchCondition setDataType(int dataType) {
		this.dataType = dataType;
		return this;
	}


	@JsonProperty("valuefunc")
	public SearchCondition setValueFunc(String valueFunc) {
		this.valueFunc = valueFunc;
		return this;
	}


	@JsonProperty("option")
	public SearchCondition setOption(String option) {
		this.option = option;
		return this;
	}


	@JsonProperty("searchconds")
	public SearchCondition setSearchConds(List<SearchCondition> searchConds) {
		this.searchConds = searchConds;
		return this;
	}


	@JsonProperty("notmode")
	public SearchCondition setNotMode(boolean notMode) {
		this.notMode = notMode;
		return this;
	}


	@JsonProperty("cat")
	public SearchCondition setCat(String cat) {
		this.cat = cat;
		return this;
	}


	@JsonProperty("customcond")
	public SearchCondition setCustomCond(String customCond) {
		this.customCond = customCond;
		return this;
	}


	@JsonProperty("tag")
	public SearchCondition setTag(String tag) {
		this.tag = tag;
		return this;
	}


	@JsonProperty("predefinedcode")
	public SearchCondition setPredefinedCode(String predefinedCode) {
		this.predefinedCode = predefinedCode;
		return this;
	}


	@JsonProperty("predefinedtype")
	public SearchCondition setPredefinedType(String predefinedType) {
		this.predefinedType = predefinedType;
		return this;
	}


	/**
	 * Ignored by Jackson; lets a caller supply a ready filter that getFilter then returns without
	 * parsing.
	 */
	@JsonIgnore
	public SearchCondition setFilter(QueryFilter filter) {
		this.filter = filter;
		return this;
	}
    
}
