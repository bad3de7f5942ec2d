package net.norrano.central.util;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the host runtime: map-backed entity DTO. */
public class EntityDTO implements IEntityDTO {

    private final Map<String, Object> map = new LinkedHashMap<>();

    public Map<String, Object> any() { return map; }

    public Object get(String strName) { return map.get(strName); }

    public void set(String strName, Object value) { map.put(strName, value); }

    public boolean contains(String strName) { return map.containsKey(strName); }

    public void reset(String strName) { map.remove(strName); }

    @Override
    public String toString() { return map.toString(); }
}
