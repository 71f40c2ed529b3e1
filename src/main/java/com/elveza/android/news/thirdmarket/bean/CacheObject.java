package com.elveza.android.news.thirdmarket.bean;

import com.elveza.android.util.JsonUtil;
import com.google.gson.reflect.TypeToken;
import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

import java.io.Serializable;

/**
 * 为数据缓存(cache)而设计的实体对象类<br>
 * 具有两项主要功能：<br>
 * 1、提供基本的实体对象功能；<br>
 * 2、通过自动提取cached data，提供了将数据解析成实际对象的多种方法；<br>
 * <br>
 * 实体类中的cache字段约定：<br>
 * key1~4 - 数据的标识信息，通过这些字段来区分是哪一项数据的cache一共可用4个key分级保存不同层次的数据标识；<br>
 * data - 数据本身，长度可能很长所以类型是String，保存时将存入的数据对象使用json转换为String；<br>
 * timestamp - 时间戳记，写cache数据到数据库的时候需要更新时间戳记字段；<br>
 * expiration_time - 过期时间，记录当前这一项数据的最长缓存时间，单位是ms；<br>
 * version - 数据版本，如数据迭代时，反馈数据格式的版本号码，根据实际需要使用，可以为NULL；<br>
 */
@Table(name = "CacheObject")
public class CacheObject extends SugarRecord implements Serializable{

	@Column(name = "id")
    public Long id;
	@Column(name = "key1")
	private String key1;
	@Column(name = "key2")
	private String key2;
	@Column(name = "key3")
	private String key3;
	@Column(name = "key4")
	private String key4;
	@Column(name = "data")
	private String data;
	@Column(name = "timestamp")
	private long timestamp;
	@Column(name = "version")
	private Integer version;
	@Column(name = "expiration_time")
	private long expiration_time;
	
	public String getKey1() {
		return key1;
	}
	
	/**
	 * Setters are package-private, so code outside this package can only read the fields.
	 */
	void setKey1(String key1) {
		this.key1 = key1;
	}
	
	public String getKey2() {
		return key2;
	}
	
	void setKey2(String key2) {
		this.key2 = key2;
	}
	
	public String getKey3() {
		return key3;
	}
	
	void setKey3(String key3) {
		this.key3 = key3;
	}
	
	public String getKey4() {
		return key4;
	}
	
	void setKey4(String key4) {
		this.key4 = key4;
	}
	
	public String getData() {
		return data;
	}
	
	void setData(String data) {
		this.data = data;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public long getExpirationTime() {
		return expiration_time;
	}
	
	void setExpirationTime(long expiration_time) {
		this.expiration_time = expiration_time;
	}
	
	public Integer getVersion() {
		return version;
	}
	
	void setVersion(Integer version) {
		this.version = version;
	}
	
	/**
	 * 检查缓存是否已经过期
	 * @return true - 已过期；false - 仍在有效期内；
	 */
	public boolean hasExpired() {
		// Expiry is inclusive: with timestamp 1000 and expiration_time 500, the entry counts as
		// expired from time 1500 on. CommonCache.maintain() deletes using the same sum, so both
		// must change together.
		return (timestamp + expiration_time) <= System.currentTimeMillis();
	}
	
	/**
	 * 判断本缓存数据的版本号是否与输入的版本号一致
	 * @param version 外部期望的版本号
	 * @return true - 版本号一致；false - 版本号不一致；
	 */
	public boolean isSameVersion(final int version) {
		// A stored null version never matches, and the null check keeps the unboxing from
		// throwing.
		return this.version != null && version == this.version;
	}

	/**
	 * 将缓存数据字段转换为指定的对象类型<br>
	 * 转换过程中会使用gson，将原始String格式的转换为传入的class类型；<br>
	 * 这里会省去gson的<font color=#0000ff>TypeToken</font>类，适合没有泛型的简单class对象；<br> 
	 * @param classOfT "T" 返回类型
	 * @param defaultValue 缺省值
	 * @return 当缓存数据不为null时，返回其转换后的对象实体，否则返回缺省值
	 */
	public <T> T parseTo(final Class<T> classOfT, final T defaultValue) {
		// Suits non-generic classes only. For a type like List<Foo>, pass a TypeToken so the
		// element type is kept.
		final TypeToken<T> typeOfT = TypeToken.get(classOfT);
		return parseTo(typeOfT, defaultValue);
	}
	
	/**
	 * 将缓存数据字段转换为指定的对象类型，缺省返回值为null<br>
	 * 这里会省去gson的<font color=#0000ff>TypeToken</font>类，适合没有泛型的简单class对象；<br> 
	 * @param classOfT "T" 返回类型
	 * @return 当缓存数据不为null时，返回其转换后的对象实体，否则返回null
	 */
	public <T> T parseTo(final Class<T> classOfT) {
		final TypeToken<T> typeOfT = TypeToken.get(classOfT);
		return parseTo(typeOfT, null);
	}
	
	/**
	 * 将缓存数据字段转换为指定的对象类型<br>
	 * 转换过程中会使用gson，将原始String格式的转换为传入的TypeToken类型；<br>
	 * 通过gson中的<font color=#0000ff>TypeToken</font>类能够支持带泛型的复杂对象；<br> 
	 * @param typeOfT "T" 泛型的TypeToken
	 * @param defaultValue 缺省值
	 * @return 当缓存数据不为null时，返回其转换后的对象实体，否则返回缺省值
	 */
	public <T> T parseTo(final TypeToken<T> typeOfT, final T defaultValue) {
		final Object result = JsonUtil.fromJson(data, typeOfT);
		// If JsonUtil yields null, defaultValue is returned instead.
		return result != null ? ((T)result) : defaultValue;
	}
	
	/**
	 * 将缓存数据字段转换为指定的对象类型，缺省返回值为null<br>
	 * 通过gson中的<font color=#0000ff>TypeToken</font>类能够支持带泛型的复杂对象；<br> 
	 * @param typeOfT "T" 泛型的TypeToken
	 * @return 当缓存数据不为null时，返回其转换后的对象实体，否则返回null
	 */
	public <T> T parseTo(final TypeToken<T> typeOfT) {
		return parseTo(typeOfT, null);
	}
}
