package cn.zalrabex.util.domain;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 已保存文件的描述
 */
@Data
@Accessors(chain = true)
public class FileItem implements Serializable {

    /**
     * 文件标识
     */
    @JsonProperty("id")
    @JSONField(name = "id")
    private String id;

    /**
     * 文件名
     */
    @JsonProperty("name")
    @JSONField(name = "name")
    private String name;

    /**
     * 文件路径
     */
    @JsonProperty("path")
    @JSONField(name = "path")
    private String path;

    /**
     * 扩展名
     */
    @JsonProperty("ext")
    @JSONField(name = "ext")
    private String ext;

    /**
     * 文件大小（字节）
     */
    @JsonProperty("size")
    @JSONField(name = "size")
    private long size;
}
