/*
 * Holds either a single object or a list behind one type, so callers can read a single value
 * whatever shape was stored. The array flag records which setter ran last and decides what get
 * returns. set picks the setter from the runtime type of its argument, turning Java arrays into
 * lists first. All three fields are hidden from Jackson and fastjson, and Jackson output goes
 * through ResponseWrapperSerializer.
 */
package cn.zalrabex.util.domain;

import cn.zalrabex.util.helper.ResponseWrapperSerializer;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * To simplify the conversion between JSONArray and JSONObject
 * Use this low weight wrapper
 *
 * @param <T>
 */
@JsonIgnoreProperties({"handler"})
@JsonSerialize(using= ResponseWrapperSerializer.class)
public class ResponseWrapper<T> {
	@JsonIgnore
    @JSONField(serialize = false)
	private List<T> list;
	@JsonIgnore
    @JSONField(serialize = false)
	private T dto;
	@JsonIgnore
	@JSONField(serialize = false)
	private boolean array = false;
	
	// Marks the wrapper as a list; a one-element list also becomes the dto, while any other size
	// leaves dto as it was.
	public ResponseWrapper<T> setList(List<T> list) {
		array = true;
		if(list!=null&&list.size()==1)
			this.dto = list.get(0);
		this.list = list;
		return this;
	}
	public ResponseWrapper<T> setDto(T dto) {
		array = false;
		// Keeps list in step with the single value by wrapping it in a new one-element mutable
		// list.
		this.list = new ArrayList<>(Arrays.asList(dto));
		this.dto = dto;
		return this;
	}
	
    @JsonIgnore
    @JSONField(serialize = false)
	public T get() {
		if(array&&!ObjectUtils.isEmpty(list))
			return this.list.get(0);
		return this.dto;
	}
	
	@SuppressWarnings("unchecked")
	public ResponseWrapper<T> set(Object content) {
		if(content!=null&&content.getClass().isArray()){
			content = new ArrayList<>(CollectionUtils.arrayToList(content));
		}
		if(content instanceof List){
			return this.setList((List<T>)content);
		}
		return this.setDto((T)content);
	}

	public ResponseWrapper<T> add(T content) {
		if(list==null){
			list = new ArrayList<>();
		}
		array = true;
		list.add(content);
		return this;
	}
	
	public List<T> getList(){
		return list;
	}
	public T getDto(){
		return dto;
	}
	public boolean isArray(){
		return this.array;
	}
    @JsonIgnore
	public ResponseWrapper<T> setArray(boolean array){
		this.array = array;
		return this;
	}
}
