/*
 * Customer entity of the example app, on top of EntityBase, with an id and a name that are
 * serialized under the JSON keys id and name.
 */
package cn.zalrabex.example.domain;

import cn.zalrabex.util.domain.EntityBase;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 客户
 */
public class Customer extends EntityBase {

    @JsonProperty("id")
    private String id;

    @JsonProperty("name")
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
