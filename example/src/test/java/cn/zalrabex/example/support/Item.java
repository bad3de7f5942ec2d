package cn.zalrabex.example.support;

import cn.zalrabex.util.domain.EntityBase;

/** Test entity: ITEM of the test model. */
public class Item extends EntityBase {

    public String id;
    public String name;
    public String state;

    public Item(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
